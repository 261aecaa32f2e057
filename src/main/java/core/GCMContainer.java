/*
 * Buffers incoming GCM messages in three lists, split by the message's action code: pushMessage
 * files action 1 as a like, 2 as a comment and anything else as other. Callers can read each
 * list's size, pop its newest entry, drop every like or comment for one object id, or get the like
 * and comment object ids as one comma-separated string. A single instance, created on first use of
 * getInstance through the holder class, owns all three lists.
 */
package core;

import java.util.ArrayList;

import localdata.GCMMessage;

public class GCMContainer {
	
	private ArrayList<GCMMessage> likesList = new ArrayList<GCMMessage>();
	private ArrayList<GCMMessage> cmntsList = new ArrayList<GCMMessage>();
	private ArrayList<GCMMessage> otherList = new ArrayList<GCMMessage>();

	/**
	 * The nested holder class is loaded on the first getInstance call, so the instance is built
	 * lazily and only once.
	 */
	private static class SingletonHolder {
	        private final static GCMContainer instance = new GCMContainer();
	}
	
	private GCMContainer(){
		
	}
	
   /**
    * Appends every object id followed by a comma, then cuts the last character, so ids 5 and 7
    * give "5,7," and then "5,7". A single id 5 gives "5," (length 2) and then "5". An empty list
    * returns "".
    */
   public String getLikesList(){
        String likes = "";
        for(int i=0;i<likesList.size();i++){
            likes+=Integer.toString(likesList.get(i).object);
            likes+=",";
        }
        if(likes.length()>1){
            likes = likes.substring(0, likes.length() - 1);
            
        }
        
		return likes;
		
	}

    public String getCmntsList(){
        String cmnts = "";
        for(int i=0;i<cmntsList.size();i++){
            cmnts+=Integer.toString(cmntsList.get(i).object);
            cmnts+=",";
        }
        if(cmnts.length()>1){
            cmnts = cmnts.substring(0, cmnts.length() - 1);
            
        }
        
		return cmnts;
		
	}
	
	public static GCMContainer getInstance() {
		return SingletonHolder.instance;
	}
	
	/**
	 * Takes from the end of the list, so the newest like comes out first. Returns null when the
	 * list is empty.
	 */
	public GCMMessage getLastLike(){
		if(likesList.size()>0){
			GCMMessage message = likesList.get(likesList.size()-1);
			likesList.remove(likesList.size()-1);
			return message;
		}	
		else return null;
	}
	
	public GCMMessage getLastCmnt(){
		if(cmntsList.size()>0){
			GCMMessage message = cmntsList.get(cmntsList.size()-1);
			cmntsList.remove(cmntsList.size()-1);
			return message;
		}	
		else return null;
	}
	
	public GCMMessage getLastOther(){
		if(otherList.size()>0){
			GCMMessage message = otherList.get(otherList.size()-1);
			otherList.remove(otherList.size()-1);
			return message;
		}	
		else return null;
	}
	
	/**
	 * Matches are collected first and removed afterwards, so removing items does not shift the
	 * indexes of the loop that is still scanning. Each match is then removed with remove(Object).
	 */
	public void remLike(int fileId){
		ArrayList<GCMMessage> list = new ArrayList<GCMMessage>();
		for(int i=0;i<likesList.size();i++){
			if(likesList.get(i).object == fileId)
				list.add(likesList.get(i));
		}
		for(int i=0;i<list.size();i++)
			likesList.remove(list.get(i));
	}
	
	public void remCmnt(int fileId){
		ArrayList<GCMMessage> list = new ArrayList<GCMMessage>();
		for(int i=0;i<cmntsList.size();i++){
			if(cmntsList.get(i).object == fileId)
				list.add(cmntsList.get(i));
		}
		for(int i=0;i<list.size();i++)
			cmntsList.remove(list.get(i));
	}
	
	public void clearLikes(){
		likesList.clear();
	}
	
	public void clearCmnts(){
		cmntsList.clear();
	}
	
	public void clearOthers(){
		otherList.clear();
	}
	
	
	public void clear(){
		likesList.clear();
		cmntsList.clear();
		otherList.clear();
	}
	
	public int getLikesCnt(){
		return likesList.size();
	}
	
	public int getCommentsCnt(){
		return cmntsList.size();
	}
	
	public int getOtherCnt(){
		return otherList.size();
	}
	
	/**
	 * The switch reads only message.action; any value other than 1 or 2 goes to the other list.
	 */
	public void pushMessage(GCMMessage message){
		switch(message.action){
			case 1 : // like
				likesList.add(message);
				break;
				
			case 2 : // comment
				cmntsList.add(message);
				break;
			default :
				otherList.add(message);
		}
	}
	
}

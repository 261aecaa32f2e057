/*
 * Holds a social-network user's type, name, id, photo URLs and email. The constructors are
 * private, so instances come from the factory methods. CreateFBUser derives the photo URL from the
 * id and starts an empty fbIDs list. CreateVKUser takes the photo as given and leaves fbIDs null.
 * getIDSJson turns fbIDs into a JSON array of objects with "app" and "uid" keys.
 */
package data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CSocUserInfo {

    public enum CSUserType {
        CSUSER_FB,
        CSUSER_VK,
        CSUSER_WEIBO
    }
    
    public CSUserType type;
    public String name;
    public String id;
    public String photo;
    /**
     * The copy of the photo URL meant for storage. The five-argument constructor makes it equal to
     * photo.
     */
    public String photoToDB;
    public String email;
    
    /**
     * Set only by CreateFBUser. getIDSJson iterates it, so it must be non-null before that call.
     */
    public ArrayList<FBAccInfo> fbIDs = null;

    public class FBAccInfo {

        public String uid;
        public String app;
        
        public FBAccInfo(String app, String uid){
            this.uid = uid;
            this.app = app;
        }
    }

    private CSocUserInfo(CSUserType _type,String _name,String _id,String _photo,String email){
        super();
        this.type = _type;
        this.name = _name;
        this.id = _id;
        this.photo = _photo;
        this.photoToDB = _photo;
        this.email = email;
    }
    
    private CSocUserInfo(CSUserType _type,String _name,String _id,String _photo,String _photoToDB,String email){
        super();
        this.type = _type;
        this.name = _name;
        this.id = _id;
        this.photo = _photo;
        this.photoToDB = _photoToDB;
        this.email = email;
    }
    
    public String getIDSJson(){
        JSONArray jsonArray = new JSONArray();
        
        for(FBAccInfo inf:fbIDs){
        
            JSONObject jsonItem = new JSONObject();
            // A JSONException is only printed, and the item is still added to the array with
            // whatever keys were set.
            try {  
                jsonItem.put("app", inf.app);
                jsonItem.put("uid",inf.uid);
                
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            
            jsonArray.put(jsonItem);
        }
            
        return jsonArray.toString();
    }
    
	public String getFBJson() {
		return "";
	}

	    
	public static CSocUserInfo CreateFBUser(String _name,String _id,String email){
	    
	    // Builds the Graph API picture address from the user id, asking for a 100 by 100 image.
	    String photo = "https://graph.facebook.com/" + _id + "/picture?width=100&height=100";
	    
	    CSocUserInfo user = new CSocUserInfo(CSUserType.CSUSER_FB,_name,_id, photo,email);
	    user.fbIDs = new ArrayList<FBAccInfo>();
	    return user;
	    
	}
	
	public static CSocUserInfo CreateVKUser(String _name,String _id,String _photo,String email){
	    
	    // The copy sent to storage is the original URL too: the request encodes it.
	    String photoToDB = _photo;
	    CSocUserInfo user = new CSocUserInfo(CSUserType.CSUSER_VK,_name,_id, _photo,photoToDB,email);
	    return user;
	    
	}

}

/*
 * Holds one comment on an image: comment id, author uid, image id, text, time, author name and
 * picture.
 */
package data;

import interfaces.BaseRequestData;

public class PComment extends BaseRequestData{
	
	public int id =0;
	public int uid =0;
	public long imgId = 0;
	public long time = 0;
	public String text = new String("");
	public String authName = "";
	public String authPic = "";

	/**
	 * The text argument comes before the time argument. _anme is stored as authName.
	 */
	public PComment(int _requestType,int _id,int _uid,long _imgId,String _text,long _time,String _anme,String _pic) {
		this.requestType = _requestType;
		this.id = _id;
		this.uid = _uid;
		this.imgId = _imgId;
		this.text = _text;
		this.time = _time;
		this.authName = _anme;
		this.authPic = _pic;
	}
	
}

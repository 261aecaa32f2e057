/*
 * One like record, linking a like id to a picture id and the liker's id.
 */
package data;

import interfaces.BaseRequestData;

public class PLikesInfo extends BaseRequestData {

	public int id;
	public long picID;
	public int liker;
	
	public PLikesInfo(int _requestType,int _id,long _picID,int _liker) {
		this.id = _id;
		this.requestType = _requestType;
		this.picID = _picID;
		this.liker  = _liker;
	}

}

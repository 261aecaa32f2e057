/*
 * Like state for one picture: number of likers and whether the current user liked it.
 */
package data;

import interfaces.BaseRequestData;

public class PLike extends BaseRequestData {
	
	public long picID;
	public int likersCnt;
	public boolean my;
	
	public PLike(int _requestType,long _picID,int _likersCnt,int _my) {
		this.requestType = _requestType;
		this.picID = _picID;
		this.likersCnt = _likersCnt;
		// A nonzero _my counts as liked.
		this.my = _my!=0;
	}

}

/*
 * Holds one purchase record: id, user, good, platform, reference string, time and an expiry flag.
 */
package data;

import interfaces.BaseRequestData;

public class PPurchase extends BaseRequestData{
	
	public int id = 0;
	public int uid = 0;
	public int good = 0;
	public int platform = 0;
	public long time = 0;
	public String reference = new String("");
	public boolean expired = false;

	/**
	 * The reference argument comes before the time argument in the parameter order.
	 */
	public PPurchase(int _requestType,int _id,int _uid,int _good,int _platform,String _reference,long _time,boolean _expired) {
		this.requestType = _requestType;
		this.id = _id;
		this.uid = _uid;
		this.good = _good;
		this.time = _time;
		this.reference = _reference;
		this.expired = _expired;
		this.platform = _platform;
	}

}

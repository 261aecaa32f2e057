/*
 * Result of an existence check, as a boolean.
 */
package data;

import interfaces.BaseRequestData;

public class PExist extends BaseRequestData {
	
	public boolean isExist = false;
	
	public PExist(int _requestType, boolean _isExist) {
		this.requestType = _requestType;
		this.isExist = _isExist;
	}
	
	/**
	 * Any nonzero int means the item exists, for example 3 gives true.
	 */
	public PExist(int _requestType, int _isExist) {
		this.requestType = _requestType;
		this.isExist = _isExist!=0;
	}

}

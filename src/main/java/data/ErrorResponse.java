/*
 * Describes a failed request by its request type, numeric error code and message text; UIHelper
 * receives it in onRequestFail.
 */
package data;

public class ErrorResponse {
	
	public int requestType = 0;
	public int code =0;
	public String msg = null;
	
	public ErrorResponse(int _requestType,int _msgId,String _msgDesc){
		this.requestType = _requestType;
		this.code = _msgId;
		this.msg = _msgDesc;
	}

}

/*
 * A result that carries only its request type, for replies with no payload.
 */
package data;

import interfaces.BaseRequestData;

public class EmptyResponse extends BaseRequestData{

	public EmptyResponse(int _requestType) {
		this.requestType = _requestType;
	}

}

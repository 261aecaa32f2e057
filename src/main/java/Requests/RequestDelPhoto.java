/*
 * Deletes a picture by sending its id with the session token in a GET request, and reduces the
 * reply to an empty response.
 */
package Requests;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.EmptyResponse;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

public class RequestDelPhoto extends BaseXmlRequest {
	public void Request(Context ctx, long pid){
		requestType = Core.REQUEST_DEL_PHOTO;
		// The token ties the delete to the current session. Both overloads build the same URL.
		String request_str = Core.HOST + "xml/delphoto.php?pic="+String.valueOf(pid)+"&token="+Core.getSid();
		StringRequest request = new StringRequest(Request.Method.GET, request_str, this, this);
		Core.addRequest(request);
	}

	public void Request(long pid){
		requestType = Core.REQUEST_DEL_PHOTO;
		String request_str = Core.HOST + "xml/delphoto.php?pic="+String.valueOf(pid)+"&token="+Core.getSid();
		StringRequest request = new StringRequest(Request.Method.GET, request_str, this, this);
		Core.addRequest(request);
	}

	@Override
	public BaseRequestData parseResponse(XmlResponse rsp){
		// The reply body is not read; only the request type is kept, so the result still shows
		// which request completed.
		return new EmptyResponse(rsp.requestType);
	}
}

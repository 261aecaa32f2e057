/*
 * Sends an abuse report for a picture as a GET request carrying the session token, the picture id
 * and a reason code, and reduces the reply to an empty response. Both Request overloads build the
 * same URL and queue it through Core.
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

public class RequestAddAbuse extends BaseXmlRequest {
	public void Request(Context ctx, long pic, int reason){
		requestType = Core.REQUEST_ADD_ABUSE;
		// pic and reason are numbers, so they need no URL encoding, and the token is appended as
		// Core.getSid returns it.
		String request_str = Core.HOST + "xml/add_abuse.php?token="+Core.getSid()+"&pic="+String.valueOf(pic)+"&reason="+String.valueOf(reason);
		StringRequest request = new StringRequest(Request.Method.GET, request_str, this, this);
		Core.addRequest(request);
	}

	public void Request(long pic, int reason){
		requestType = Core.REQUEST_ADD_ABUSE;
		String request_str = Core.HOST + "xml/add_abuse.php?token="+Core.getSid()+"&pic="+String.valueOf(pic)+"&reason="+String.valueOf(reason);
		StringRequest request = new StringRequest(Request.Method.GET, request_str, this, this);
		Core.addRequest(request);
	}

	/**
	 * The reply body is not read; only the request type is carried forward.
	 */
	@Override
	public BaseRequestData parseResponse(XmlResponse rsp){
		return new EmptyResponse(rsp.requestType);
	}
}

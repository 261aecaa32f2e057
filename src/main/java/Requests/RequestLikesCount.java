/*
 * Fetches the like count for a picture and returns the picture id, the count and the my value read
 * from the reply's root attributes. The session token is sent only when signed in.
 */
package Requests;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.PLike;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

import org.w3c.dom.Element;

public class RequestLikesCount extends BaseXmlRequest {
	public void Request(Context ctx, long pid){
		requestType = Core.REQUEST_LIKE_INFO;
		String request_str = Core.HOST + "xml/getlikescount.php?pic="+String.valueOf(pid);
		// The token is appended only for a signed-in session, so a signed-out caller still gets a
		// request without it.
		if (Core.getInstance().isSigned()){
			request_str += "&token="+Core.getSid();
		}
		StringRequest request = new StringRequest(Request.Method.GET, request_str, this, this);
		Core.addRequest(request);
	}

	public void Request(long pid){
		requestType = Core.REQUEST_LIKE_INFO;
		String request_str = Core.HOST + "xml/getlikescount.php?pic="+String.valueOf(pid);
		if (Core.getInstance().isSigned()){
			request_str += "&token="+Core.getSid();
		}
		StringRequest request = new StringRequest(Request.Method.GET, request_str, this, this);
		Core.addRequest(request);
	}

	@Override
	public BaseRequestData parseResponse(XmlResponse rsp){
		Element response = rsp.answerData;

		// All three attributes must be numeric, or parsing throws NumberFormatException. my is
		// passed through as an integer without interpretation.
		int pic = Integer.parseInt(response.getAttribute("pic"));
		int cnt = Integer.parseInt(response.getAttribute("cnt"));
		int my = Integer.parseInt(response.getAttribute("my"));

		return new PLike(rsp.requestType, pic, cnt, my);
	}

}

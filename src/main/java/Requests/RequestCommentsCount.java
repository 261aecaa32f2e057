/*
 * Asks the server how many comments a picture has and returns the picture id and the count in a
 * key-value container. Both values are attributes of the reply's root element, not child nodes.
 */
package Requests;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.CVarContainer;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

import org.w3c.dom.Element;

public class RequestCommentsCount extends BaseXmlRequest {
	public void Request(Context ctx, long pid){
		requestType = Core.REQUEST_CMNT_COUNT;
		// No token is sent; the count is requested by picture id alone.
		String request_str = Core.HOST + "xml/getcommentscount.php?pic="+String.valueOf(pid);
		StringRequest request = new StringRequest(Request.Method.GET, request_str, this, this);
		Core.addRequest(request);
	}

	public void Request(long pid){
		requestType = Core.REQUEST_CMNT_COUNT;
		String request_str = Core.HOST + "xml/getcommentscount.php?pic="+String.valueOf(pid);
		StringRequest request = new StringRequest(Request.Method.GET, request_str, this, this);
		Core.addRequest(request);
	}

	@Override
	public BaseRequestData parseResponse(XmlResponse rsp){
		Element response = rsp.answerData;

		// pic is parsed as a long and stored under the key "id". Both attributes must be numeric,
		// or parsing throws NumberFormatException.
		long pid = Long.parseLong(response.getAttribute("pic"));
		int cnt = Integer.parseInt(response.getAttribute("cnt"));

		CVarContainer rez = new CVarContainer(rsp.requestType);
		rez.push("id", pid);
		rez.push("cnt", cnt);

		return rez;
	}

}

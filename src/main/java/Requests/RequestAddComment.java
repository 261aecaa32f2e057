/*
 * Posts a comment on a picture through a GET request and parses the comment the server sends back
 * into a comment object. The text is URL-encoded before it goes into the query, while the numeric
 * picture id and the session token are appended directly.
 */
package Requests;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.PComment;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.w3c.dom.Element;

public class RequestAddComment extends BaseXmlRequest {
	public void Request(Context ctx, long pid, String text){
		requestType = Core.REQUEST_ADD_CMNT;
		try {
			// Encoding keeps characters such as & and spaces in the text from breaking the query.
			// If UTF-8 were unsupported, the stack trace is printed and the raw text is sent.
			text = URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String request_str = Core.HOST + "xml/add_cmnt.php?pic="+String.valueOf(pid)+"&token="+Core.getSid()+"&text="+text;
		StringRequest request = new StringRequest(Request.Method.GET, request_str, this, this);
		Core.addRequest(request);
	}

	public void Request(long pid, String text){
		requestType = Core.REQUEST_ADD_CMNT;
		try {
			text = URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String request_str = Core.HOST + "xml/add_cmnt.php?pic="+String.valueOf(pid)+"&token="+Core.getSid()+"&text="+text;
		StringRequest request = new StringRequest(Request.Method.GET, request_str, this, this);
		Core.addRequest(request);
	}

	@Override
	public BaseRequestData parseResponse(XmlResponse rsp){
		// Only the first cmnt element is read. getAttribute returns an empty string for a missing
		// attribute, so a missing or non-numeric id, uid, pic or time throws
		// NumberFormatException.
		Element cmnt = (Element)rsp.answerData.getElementsByTagName("cmnt").item(0);
		int id = Integer.parseInt(cmnt.getAttribute("id"));
		int uid = Integer.parseInt(cmnt.getAttribute("uid"));
		long pic = Long.parseLong(cmnt.getAttribute("pic"));
		long time = Long.parseLong(cmnt.getAttribute("time"));
		String text = cmnt.getAttribute("text");
		String authname = cmnt.getAttribute("authname");
		String authava = cmnt.getAttribute("authava");
		// The constructor takes text before time, which is the reverse of the order in which they
		// were read.
		return new PComment(rsp.requestType, id, uid, pic, text, time, authname, authava);
	}
}

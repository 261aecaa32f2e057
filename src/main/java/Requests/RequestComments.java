/*
 * Fetches all comments of a picture in one GET request. Every cmnt element in the reply is parsed
 * into a comment object, and the list is returned sorted oldest first.
 */
package Requests;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.PComment;
import data.PhotonArray;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RequestComments extends BaseXmlRequest {
	public void Request(Context ctx, long pid){
		requestType = Core.REQUEST_PAGEDCOMMENT;
		String request_str = Core.HOST + "xml/getcomments.php?pic="+String.valueOf(pid);
		StringRequest request = new StringRequest(Request.Method.GET, request_str, this, this);
		Core.addRequest(request);
	}

	@Override
	public BaseRequestData parseResponse(XmlResponse rsp){
		ArrayList<PComment> comments = new ArrayList<>();
		// getElementsByTagName searches the whole subtree of the reply, so cmnt elements at any
		// depth are included.
		NodeList cmnts = rsp.answerData.getElementsByTagName("cmnt");
		for (int i=0; i<cmnts.getLength(); i++){
			Element cmnt = (Element)cmnts.item(i);
			int id = Integer.parseInt(cmnt.getAttribute("id"));
			int uid = Integer.parseInt(cmnt.getAttribute("uid"));
			long pic = Long.parseLong(cmnt.getAttribute("pic"));
			long time = Long.parseLong(cmnt.getAttribute("time"));
			String text = cmnt.getAttribute("text");
			String authname = cmnt.getAttribute("authname");
			String authava = cmnt.getAttribute("authava");
			comments.add(new PComment(rsp.requestType, id, uid, pic, text, time, authname, authava));
		}
		// Sorting ascending by time puts the oldest comment first, whatever order the server used.
		Collections.sort(comments, new CustomComparator());
		return new PhotonArray<PComment>(rsp.requestType, comments);
	}

	public class CustomComparator implements Comparator<PComment> {
		@Override
		public int compare(PComment o1, PComment o2) {
			// Returns a negative value when o1 is earlier. For example, times 100 and 250 give
			// -150, so o1 sorts first.
			return (int)(o1.time - o2.time);
		}
	}
}

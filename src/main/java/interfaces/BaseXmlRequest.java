/*
 * Handles a single XML reply without paging. onResponse applies the same result-code rules as the
 * paged request and passes parseResponse's result to every ok callback. Volley errors become an
 * ErrorResponse with code -500. Nothing here builds or sends a request.
 */
package interfaces;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import core.Core;

import data.ErrorResponse;
import data.XmlResponse;

import java.util.ArrayList;

import tools.ResponseHelper;

public abstract class BaseXmlRequest implements
		Response.Listener<String>, Response.ErrorListener {

	public int requestType;

	ArrayList<IRequestCallback> onRequestOk = new ArrayList<IRequestCallback>();
	ArrayList<IRequestCallback> onRequestFail = new ArrayList<IRequestCallback>();

	public void addOnOkCallback(IRequestCallback newCallback) {
		onRequestOk.add(newCallback);
	}

	public void addOnFailCallback(IRequestCallback newCallback) {
		onRequestFail.add(newCallback);
	}

	private void riseOnOk(BaseRequestData data) {
		for ( int i = 0; i < onRequestOk.size(); ++i) {
			onRequestOk.get(i).onRequestOk(data);
		}
	}

	private void riseOnFail(ErrorResponse data) {
		for ( int i = 0; i < onRequestFail.size(); ++i) {
			onRequestFail.get(i).onRequestFail(data);
		}
	}

	abstract public BaseRequestData parseResponse(XmlResponse xmlResp);

	@Override
	public void onErrorResponse(VolleyError arg0) {
		riseOnFail(new ErrorResponse(requestType, -500, arg0.toString()));
	}

	@Override
	public void onResponse(String response) {

		XmlResponse xmlResp = ResponseHelper.getDefaultXmlResponse(requestType, response);

		// 0 stores sid and pid, 1111 goes on without them, 3 and 98 sign out first, and all other
		// codes only report failure.
		switch ( xmlResp.code ) {
			case -1:
				riseOnFail(new ErrorResponse(requestType, xmlResp.code, xmlResp.msg));
				return;
			case 3:
			case 98:
				Core.getInstance().signOut();
				riseOnFail(new ErrorResponse(requestType, xmlResp.code, xmlResp.msg));
				return;
			case 0:// Logged
				Core.setSid(xmlResp.sid, xmlResp.pid);
				break;
			case 1111:
				break;
			default:
				riseOnFail(new ErrorResponse(requestType, xmlResp.code, xmlResp.msg));
				return;
		}
		// Reached only for codes 0 and 1111.
		riseOnOk(parseResponse(xmlResp));
	}
}

/*
 * Loads a server list page by page through Volley GET requests, with the object itself receiving
 * both replies and errors. start asks for curPage, and getNext asks for the following page only
 * while itemsCount exceeds dataArray's size and no next-page request is pending. onResponse checks
 * the result code, then either passes a key-0 reply to the ok callbacks or, for any other key,
 * runs findNew before the new-items callbacks. The base class never adds to dataArray, so paging
 * depends on subclasses filling it.
 */
package interfaces;

import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.ErrorResponse;
import data.RequestParam;
import data.XmlResponse;

import java.util.ArrayList;
import java.util.HashSet;

import org.w3c.dom.Element;

import tools.ResponseHelper;

public abstract class BasePagedRequest implements
		Response.Listener<String>, Response.ErrorListener {

	public int requestType;
	/**
	 * Latest cnt from any successful reply, returned by getItemsCount; itemsCount instead keeps
	 * the total that paging works against.
	 */
	private int itmsCnt = 0;

	/**
	 * Listeners in onNewItems are notified through their onRequestOk method, not onNewItems.
	 */
	ArrayList<IRequestCallback> onRequestOk = new ArrayList<IRequestCallback>();
	ArrayList<IRequestCallback> onNewItems = new ArrayList<IRequestCallback>();
	ArrayList<IRequestCallback> onRequestFail = new ArrayList<IRequestCallback>();

	/**
	 * Zero means no total is known yet, so getNext does nothing until the first key-0 reply sets
	 * it.
	 */
	protected int itemsCount = 0;
	protected int curPage = 0;
	protected ArrayList<BaseRequestData> dataArray = new ArrayList<BaseRequestData>();
	protected ArrayList<RequestParam> params = new ArrayList<RequestParam>();
	protected HashSet<Integer> ids = new HashSet<Integer>();

	public String phpName = "";

	/**
	 * Set only by getNext, so a failure after start or refresh does not move curPage back.
	 */
	private boolean onAir = false;

	public abstract void Init(ArrayList<RequestParam> parameters);

	public void addOnOkCallback(IRequestCallback newCallback) {
		onRequestOk.add(newCallback);
	}

	public void addOnNewCallback(IRequestCallback newCallback) {
		onNewItems.add(newCallback);
	}

	public void addOnFailCallback(IRequestCallback newCallback) {
		onRequestFail.add(newCallback);
	}

	private void riseOnOk(BaseRequestData data) {
		for ( int i = 0; i < onRequestOk.size(); ++i) {
			onRequestOk.get(i).onRequestOk(data);
		}
	}

	private void riseOnFail(ErrorResponse error) {
		for ( int i = 0; i < onRequestFail.size(); ++i) {
			onRequestFail.get(i).onRequestFail(error);
		}
	}

	protected void riseOnNew(BaseRequestData data) {
		for ( int i = 0; i < onNewItems.size(); ++i) {
			onNewItems.get(i).onRequestOk(data);
		}
	}

	abstract public void findNew(BaseRequestData data);

	abstract public BaseRequestData parseResponse(XmlResponse xmlResp);

	@Override
	public void onErrorResponse(VolleyError arg0) {
		// a next page that failed is asked for again by the next getNext
		if (onAir) curPage--;
		onAir = false;
		// The -500 code is used only here, where Volley itself reports the error rather than the
		// server.
		riseOnFail(new ErrorResponse(requestType, -500, arg0.toString()));
	}

	public ArrayList getData() {
		return dataArray;
	}

	public boolean hasNext() {
		return itemsCount > dataArray.size();
	}

	public void getNext() {
		if(itemsCount > dataArray.size() && !onAir){
			onAir = true;
			request(++curPage);
		}
	}

	public void start() {
		request(curPage);
	}

	public int getItemsCount() {
		return itmsCnt;
	}

	/**
	 * Parameters are appended as given, so names and values must already be URL-safe; the reply
	 * arrives in onResponse or onErrorResponse.
	 */
	protected void request(int page) {
		String link = Core.HOST + "xml/" + phpName + ".php?page="
				+ String.valueOf(page);
		for ( int i = 0; i < params.size(); ++i)
			link += "&" + params.get(i).name + "=" + params.get(i).value;

		Request req = new StringRequest(Method.GET, link, this, this);
		Core.addRequest( req );
	}

	protected void refresh() {
		// Same URL shape as request, but with a fixed key parameter in place of page.
		String link = Core.HOST + "xml/" + phpName + ".php?key=125";
		for ( int i = 0; i < params.size(); ++i)
			link += "&" + params.get(i).name + "=" + params.get(i).value;

		Request req = new StringRequest(Method.GET,	link, this, this);
		Core.addRequest( req );
	}

	@Override
	public void onResponse(String response) {
		// Cleared before any callback runs, so a listener may call getNext straight away.
		onAir = false;
		XmlResponse xmlResp = ResponseHelper.getDefaultXmlResponse(requestType, response);
		Element el	= xmlResp.answerData;
		// Codes 0 and 1111 go on to parsing, with 0 also storing sid and pid; 3 and 98 sign out
		// before failing, and every other code only fails.
		switch ( xmlResp.code ) {
			case -1:
				riseOnFail(new ErrorResponse(requestType, xmlResp.code, xmlResp.msg));
				return;
			case 3:
			case 98:
				Core.getInstance().signOut();
				riseOnFail(new ErrorResponse(requestType, xmlResp.code, xmlResp.msg));
				return;
			case 0:
				Core.setSid(xmlResp.sid, xmlResp.pid);
				break;
			case 1111:
				break;
			default:
				riseOnFail(new ErrorResponse(requestType, xmlResp.code, xmlResp.msg));
				return;
		}
		// Both attributes must be present and numeric, since parseInt throws otherwise.
		int key	= Integer.parseInt(el.getAttribute("key"));
		int cnt	= Integer.parseInt(el.getAttribute("cnt"));
		itmsCnt = cnt;
		// Example: itemsCount is 40 and this reply says 42, so itemsCount becomes 42, a refresh is
		// sent, and the ok callbacks still get this page.
		if(key == 0){
			if(itemsCount == 0)
				itemsCount	= cnt;
			else if(itemsCount != cnt){//refresh 
				itemsCount	= cnt;
				refresh();
			}
			riseOnOk(parseResponse(xmlResp));
		}
		else{
			BaseRequestData data = parseResponse(xmlResp);
			// findNew runs first so the subclass can update its state before the new-items
			// listeners see the data.
			findNew(data);
			riseOnNew(data);
		}
	}
}

/*
 * Sends a Facebook-based login to the server and turns its reply into an AuthInfo. Each Request
 * overload stores Core.REQUEST_LOGIN_FB in requestType and URL-encodes name and email. It appends
 * them, with the id and Core.DEVICE, to a GET URL for xml/login_fb.php. It then queues a Volley
 * StringRequest via Core.addRequest, with this object as both the response and the error listener.
 * parseResponse builds an AuthInfo from the reply's requestType, pid and sid.
 */
package Requests;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.AuthInfo;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@Deprecated
public class RequestLoginFacebook extends BaseXmlRequest {

    public void Request(Context context, String id, String name, String email) {
        requestType = Core.REQUEST_LOGIN_FB;

        try {
            name = URLEncoder.encode(name, "UTF-8");
            email = URLEncoder.encode(email, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String request = Core.HOST + "xml/login_fb.php?facebook=" + id + "&name=" + name + "&email=" + email + "&device=" + Core.DEVICE;
        StringRequest stringRequest = new StringRequest(Request.Method.GET,request, this, this);
        Core.addRequest(stringRequest);

    }
    public void Request( String id, String name, String email) {
        requestType = Core.REQUEST_LOGIN_FB;

        try {
            name = URLEncoder.encode(name, "UTF-8");
            email = URLEncoder.encode(email, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String request = Core.HOST + "xml/login_fb.php?facebook=" + id + "&name=" + name + "&email=" + email + "&device=" + Core.DEVICE;
        StringRequest stringRequest = new StringRequest(Request.Method.GET,request, this, this);
        Core.addRequest(stringRequest);

    }


    @Override
    public BaseRequestData parseResponse(XmlResponse ans) {
        return new AuthInfo(ans.requestType,ans.pid,ans.sid);
    }
}

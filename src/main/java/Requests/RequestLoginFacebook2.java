/*
 * Runs the same Facebook login flow as RequestLoginFacebook, but against xml/login_fb2.php and
 * with an extra ids value appended last to the query. Each Request overload sets requestType to
 * Core.REQUEST_LOGIN_FB_2 and encodes name and email. It builds the GET URL with the id,
 * Core.DEVICE and ids, and hands a StringRequest to Core.addRequest with this object as both
 * listeners. parseResponse maps the reply to an AuthInfo holding pid and sid.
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

public class RequestLoginFacebook2 extends BaseXmlRequest {

    public void Request(Context context, String id, String name, String email, String ids) {
        requestType = Core.REQUEST_LOGIN_FB_2;

        try {
            name = URLEncoder.encode(name, "UTF-8");
            email = URLEncoder.encode(email, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Only name and email pass through URLEncoder; id and ids are concatenated exactly as
        // given, so characters such as & or spaces in them reach the URL unchanged.
        String request = Core.HOST + "xml/login_fb2.php?facebook=" + id + "&name=" + name + "&email=" + email + "&device=" + Core.DEVICE + "&ids=" + ids;
        StringRequest stringRequest = new StringRequest(Request.Method.GET,request, this, this);
        Core.addRequest(stringRequest);

    }
    public void Request( String id, String name, String email, String ids) {
        requestType = Core.REQUEST_LOGIN_FB_2;

        try {
            name = URLEncoder.encode(name, "UTF-8");
            email = URLEncoder.encode(email, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String request = Core.HOST + "xml/login_fb2.php?facebook=" + id + "&name=" + name + "&email=" + email + "&device=" + Core.DEVICE + "&ids=" + ids;
        StringRequest stringRequest = new StringRequest(Request.Method.GET,request, this, this);
        Core.addRequest(stringRequest);

    }


    @Override
    public BaseRequestData parseResponse(XmlResponse ans) {
        return new AuthInfo(ans.requestType,ans.pid,ans.sid);
    }
}

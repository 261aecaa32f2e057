/*
 * Logs a user in with a VK identity and returns the session it gets back. Each Request overload
 * sets requestType to Core.REQUEST_LOGIN_VK, URL-encodes name, email and photo, and sends a GET to
 * xml/login_vk.php through Core.addRequest. This object receives both the response and any error.
 * parseResponse wraps the reply's requestType, pid and sid in an AuthInfo.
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

public class RequestLoginVK extends BaseXmlRequest {

    /**
     * Arguments arrive as id, email, name, photo, which differs from the Facebook requests' id,
     * name, email order; swapping them at a call site sends each value under the other's key.
     */
    public void Request(Context context, String id, String email, String name, String photo) {
        requestType = Core.REQUEST_LOGIN_VK;

        try {
            // photo is encoded along with the text fields; a value containing : or /, such as
            // a/b:c, becomes a%2Fb%3Ac, which keeps it inside its own parameter.
            name = URLEncoder.encode(name, "UTF-8");
            email = URLEncoder.encode(email, "UTF-8");
            photo = URLEncoder.encode(photo, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String request = Core.HOST + "xml/login_vk.php?vk=" + id + "&email=" + email + "&name=" + name + "&photo=" + photo
                + "&device=" + Core.DEVICE;
        StringRequest stringRequest = new StringRequest(Request.Method.GET,request, this, this);
        Core.addRequest(stringRequest);

    }
    public void Request( String id, String email, String name, String photo) {
        requestType = Core.REQUEST_LOGIN_VK;

        try {
            name = URLEncoder.encode(name, "UTF-8");
            email = URLEncoder.encode(email, "UTF-8");
            photo = URLEncoder.encode(photo, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String request = Core.HOST + "xml/login_vk.php?vk=" + id + "&email=" + email + "&name=" + name + "&photo=" + photo
                + "&device=" + Core.DEVICE;
        StringRequest stringRequest = new StringRequest(Request.Method.GET,request, this, this);
        Core.addRequest(stringRequest);

    }

    @Override
    public BaseRequestData parseResponse(XmlResponse ans) {
        return new AuthInfo(ans.requestType,ans.pid,ans.sid);
    }
}

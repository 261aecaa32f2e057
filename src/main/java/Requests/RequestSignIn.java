/*
 * Signs in with email and password. The full Request URL-encodes both and sends them, with a
 * device value, as a GET to xml/login.php through Core.addRequest. parseResponse turns the reply's
 * pid and sid into an AuthInfo.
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

public class RequestSignIn extends BaseXmlRequest {

    public void Request(Context context, String email, String password,String device){
        requestType = Core.REQUEST_SIGNIN;

        try {
            email = URLEncoder.encode(email, "UTF-8");
            password = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String request = Core.HOST + "xml/login.php?email="+email+"&password="+password+"&device="+device;
        StringRequest stringRequest = new StringRequest(Request.Method.GET,request, this, this);
        Core.addRequest(stringRequest);

    }

    public void Request(String email, String password){
        // The short form delegates with a null context and Core.DEVICE, so both forms build the
        // same URL for the same credentials.
        Request(null, email, password, Core.DEVICE);
    }

    @Override
    public BaseRequestData parseResponse(XmlResponse ans) {
        return new AuthInfo(ans.requestType,ans.pid,ans.sid);
    }
}

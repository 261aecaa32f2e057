/*
 * Creates an account. Request URL-encodes name, email and password and sends them, with the
 * caller's device value, as a GET to xml/register.php through Core.addRequest. parseResponse
 * returns an AuthInfo built from the reply's pid and sid.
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

public class RequestRegister extends BaseXmlRequest {

    public void Request(Context context, String email, String password, String name, String device){
        requestType = Core.REQUEST_REGISTER;

        try {
            name = URLEncoder.encode(name, "UTF-8");
            email = URLEncoder.encode(email, "UTF-8");
            password = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The email goes under the key login and the password under pass, whereas sign-in uses
        // email and password; device comes from the argument, not Core.DEVICE.
        String request = Core.HOST + "xml/register.php?login="+email+"&pass="+password+"&name="+name+"&device="+device;
        StringRequest stringRequest = new StringRequest(Request.Method.GET,request, this, this);
        Core.addRequest(stringRequest);

    }

    @Override
    public BaseRequestData parseResponse(XmlResponse ans) {
        return new AuthInfo(ans.requestType,ans.pid,ans.sid);
    }
}

/*
 * Registers regid with the server for the current session. Request sends xml/setkey.php the token,
 * Core.IMAGE_TYPE as app, regid as key and Core.androidID as device. parseResponse reads the
 * reply's pid and sid into an AuthInfo.
 */
package Requests;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.AuthInfo;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

public class RequestSetGCMKey extends BaseXmlRequest {

    public void Request(String regid){
         requestType = Core.REQUEST_SET_GCM_KEY;
         String request = Core.HOST + "xml/setkey.php?token="+Core.getSid()+"&app="+String.valueOf(Core.IMAGE_TYPE)+"&key="+regid+"&device="+Core.androidID;
         StringRequest stringRequest = new StringRequest(Request.Method.GET,request, this, this);
         Core.addRequest(stringRequest);
    }

    @Override
    public BaseRequestData parseResponse(XmlResponse ans) {
        return new AuthInfo(ans.requestType,ans.pid,ans.sid);
    }
}

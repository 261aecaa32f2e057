/*
 * Ends the current session on the server. Each Request overload sets requestType to
 * Core.REQUEST_LOGOUT and sends a GET to xml/logout.php carrying the token from Core.getSid().
 * parseResponse returns an EmptyResponse that carries nothing but the request type.
 */
package Requests;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.EmptyResponse;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

public class RequestLogout extends BaseXmlRequest {

    public void Request(Context context){
        requestType = Core.REQUEST_LOGOUT;

        // The token is read from Core.getSid() at the moment Request runs, not when the reply
        // arrives.
        String request = Core.HOST + "xml/logout.php?token=" + Core.getSid();
        StringRequest stringRequest = new StringRequest(Request.Method.GET,request, this, this);
        Core.addRequest(stringRequest);

    }
    public void Request(){
        requestType = Core.REQUEST_LOGOUT;

        String request = Core.HOST + "xml/logout.php?token=" + Core.getSid();
        StringRequest stringRequest = new StringRequest(Request.Method.GET,request, this, this);
        Core.addRequest(stringRequest);

    }

    @Override
    public BaseRequestData parseResponse(XmlResponse ans) {
        return new EmptyResponse(ans.requestType);
    }

}

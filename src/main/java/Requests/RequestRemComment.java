/*
 * Deletes a comment. Each Request overload sets requestType to Core.REQUEST_DEL_CMNT and sends a
 * GET to xml/delcmnt.php with the comment id and the session token from Core.getSid().
 * parseResponse returns an EmptyResponse holding only the request type.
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

public class RequestRemComment extends BaseXmlRequest {

    public void Request(Context context, long id) {
        requestType = Core.REQUEST_DEL_CMNT;

        // String.valueOf turns the long id into plain decimal digits, e.g. 1234 gives cmnt=1234,
        // so this parameter needs no encoding.
        String request = Core.HOST + "xml/delcmnt.php?cmnt=" + String.valueOf(id) + "&token=" + Core.getSid();
        StringRequest stringRequest = new StringRequest(Request.Method.GET,request, this, this);
        Core.addRequest(stringRequest);
    }

    public void Request(long id) {
        requestType = Core.REQUEST_DEL_CMNT;

        String request = Core.HOST + "xml/delcmnt.php?cmnt=" + String.valueOf(id) + "&token=" + Core.getSid();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, request, this, this);
        Core.addRequest(stringRequest);
    }

    @Override
    public BaseRequestData parseResponse(XmlResponse ans) {
        return new EmptyResponse(ans.requestType);
    }
}

/*
 * Reports an action code together with a generated key to the server and reads back the session
 * identifiers in the reply.
 */
package Requests;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.AuthInfo;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Add action
 */
public class RequestAddAction extends BaseXmlRequest {
    public void Request(String genkey, int act) {
        requestType = Core.REQUEST_ADD_ACTION;
        String url = Core.HOST + "xml/add_action.php?genkey=" + encode(genkey) + "&act=" + String.valueOf(act);
        StringRequest request = new StringRequest(Request.Method.GET, url, this, this);
        Core.addRequest(request);

    }

    /**
     * URL-encodes the value as UTF-8. String.valueOf turns null into the text "null" first, and if
     * UTF-8 were unsupported the raw text is used.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * The reply's pid and sid fields, already read into the response object, are wrapped as
     * authentication info.
     */
    @Override
    public BaseRequestData parseResponse(XmlResponse rsp) {
        return new AuthInfo(rsp.requestType, rsp.pid, rsp.sid);
    }
}

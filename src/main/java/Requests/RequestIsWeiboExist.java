/*
 * Checks whether a weibo account identifier is already registered. The identifier is sent
 * URL-encoded in a GET request, and the reply's numeric exist attribute is wrapped in a result
 * object.
 */
package Requests;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.PExist;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Is weibo account exist
 */
public class RequestIsWeiboExist extends BaseXmlRequest {
    public void Request(Context ctx, String weibo) {
        requestType = Core.REQUEST_IS_WEIBO_EXIST;
        // Encoding keeps characters such as &, = or spaces in the identifier from being read as
        // query syntax.
        String request_str = Core.HOST + "xml/is_weibo_exist.php?weibo=" + encode(weibo);
        StringRequest request = new StringRequest(Request.Method.GET, request_str, this, this);
        Core.addRequest(request);
    }

    public void Request(String weibo) {
        requestType = Core.REQUEST_IS_WEIBO_EXIST;
        String request_str = Core.HOST + "xml/is_weibo_exist.php?weibo=" + encode(weibo);
        StringRequest request = new StringRequest(Request.Method.GET, request_str, this, this);
        Core.addRequest(request);
    }


    /**
     * A null identifier becomes the text "null", and the raw value is used if UTF-8 were
     * unsupported.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    @Override
    public BaseRequestData parseResponse(XmlResponse rsp) {
        // exist is read from the root element's attributes and handed on as an integer. A missing
        // or non-numeric attribute throws NumberFormatException.
        int exist = Integer.parseInt(rsp.answerData.getAttribute("exist"));
        return new PExist(rsp.requestType, exist);
    }
}

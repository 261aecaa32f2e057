/*
 * Records a purchase on the server and reads back the stored entry. The good id, session token,
 * encoded reference and platform id go into a GET query. The first good element of the reply is
 * parsed into a purchase object. The request type is set as a literal number, not a named Core
 * constant.
 */
package Requests;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.PPurchase;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.w3c.dom.Element;

/**
 * Add purchase entry on the server
 */
public class RequestAddPurchase extends BaseXmlRequest {
    public void Request(Context ctx, int good, String reference) {
        requestType = 25;
        // Only the reference is encoded because it is free text; good and PLATFORM_ID are numbers.
        String request_str = Core.HOST + "xml/add_purch.php?good=" + String.valueOf(good) + "&token=" + Core.getSid() + "&reference=" + encode(reference) + "&platform=" + String.valueOf(Core.PLATFORM_ID);
        StringRequest request = new StringRequest(Request.Method.GET, request_str, this, this);
        Core.addRequest(request);
    }

    public void Request(int good, String reference) {
        requestType = 25;
        String request_str = Core.HOST + "xml/add_purch.php?good=" + String.valueOf(good) + "&token=" + Core.getSid() + "&reference=" + encode(reference) + "&platform=" + String.valueOf(Core.PLATFORM_ID);
        StringRequest request = new StringRequest(Request.Method.GET, request_str, this, this);
        Core.addRequest(request);
    }

    /**
     * A null reference becomes the text "null" before encoding, and the unencoded text is used if
     * UTF-8 were unsupported.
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
        // Reads the first good element only. Each numeric attribute must be present and numeric,
        // or parsing throws NumberFormatException.
        Element good = (Element) rsp.answerData.getElementsByTagName("good").item(0);
        int id = Integer.parseInt(good.getAttribute("id"));
        int uid = Integer.parseInt(good.getAttribute("uid"));
        int goodid = Integer.parseInt(good.getAttribute("goodid"));
        int platform = Integer.parseInt(good.getAttribute("platform"));
        long time = Long.parseLong(good.getAttribute("time"));
        String reference = good.getAttribute("reference");
        int exp = Integer.parseInt(good.getAttribute("expired"));
        // The expired flag is true only when the attribute equals 1. Any other number, for example
        // 0 or 2, leaves it false.
        boolean expired = false;
        if (exp == 1) expired = true;
        return new PPurchase(rsp.requestType, id, uid, goodid, platform, reference, time, expired);
    }
}

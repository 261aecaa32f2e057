/*
 * Lists the purchases of the current session. One GET request carries the token, and every good
 * element in the reply becomes a purchase object in the returned array. As in the add-purchase
 * request, the request type is set as a literal number.
 */
package Requests;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.PPurchase;
import data.PhotonArray;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Get purchased items by user
 */
public class RequestGetPurchased extends BaseXmlRequest {
    public void Request(Context ctx) {
        requestType = 26;
        String request_str = Core.HOST + "xml/getpurchases.php?token=" + Core.getSid();
        StringRequest request = new StringRequest(Request.Method.GET, request_str, this, this);
        Core.addRequest(request);
    }

    @Override
    public BaseRequestData parseResponse(XmlResponse rsp) {
        ArrayList<PPurchase> purchases = new ArrayList<>();
        // These attribute names differ from the add-purchase reply: usr and good here, uid and
        // goodid there.
        NodeList cmnts = rsp.answerData.getElementsByTagName("good");
        for (int i = 0; i < cmnts.getLength(); i++) {
            Element good = (Element) cmnts.item(i);
            int id = Integer.parseInt(good.getAttribute("id"));
            int uid = Integer.parseInt(good.getAttribute("usr"));
            int goodid = Integer.parseInt(good.getAttribute("good"));
            // Only an expired value of 1 counts as expired. A value of 0, or any other number,
            // gives false.
            int exp = Integer.parseInt(good.getAttribute("expired"));
            boolean expired = false;
            if (exp == 1) expired = true;
            long time = Long.parseLong(good.getAttribute("time"));
            int platform = Integer.parseInt(good.getAttribute("platform"));
            String reference = good.getAttribute("reference");
            purchases.add(new PPurchase(rsp.requestType, id, uid, goodid, platform, reference, time, expired));
        }
        // A reply without good elements yields an empty array, not null.
        return new PhotonArray<PPurchase>(rsp.requestType, purchases);
    }
}

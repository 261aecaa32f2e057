/*
 * Changes the signed-in user's display name and returns the user's profile from the reply. Each
 * Request overload sets requestType to Core.REQUEST_UPDATE_NAME, URL-encodes the name and sends it
 * to xml/upd_name.php with Core.getSid() as the token. parseResponse reads the reply element's
 * attributes into a PUser the same way RequestUserInfo does.
 */
package Requests;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.PUser;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.w3c.dom.Element;

public class RequestUpdateName extends BaseXmlRequest {

        public void Request(Context context, String name) {
            requestType = Core.REQUEST_UPDATE_NAME;
            try {
                // Encoding turns a name like Jo & Co into Jo+%26+Co, so the ampersand does not
                // start a new parameter.
                name = URLEncoder.encode(name, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String request = Core.HOST + "xml/upd_name.php?name=" + name + "&token=" + Core.getSid();
            StringRequest stringRequest = new StringRequest(Request.Method.GET,request, this, this);
            Core.addRequest(stringRequest);
        }

        public void Request(String name) {
            requestType = Core.REQUEST_UPDATE_NAME;
            try {
                name = URLEncoder.encode(name, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String request = Core.HOST + "xml/upd_name.php?name=" + name + "&token=" + Core.getSid();
            StringRequest stringRequest = new StringRequest(Request.Method.GET,request, this, this);
            Core.addRequest(stringRequest);
        }

        @Override
        public BaseRequestData parseResponse(XmlResponse ans) {
            Element ele = ans.answerData;
            // id, cnt and likes go through Integer.parseInt, so a missing attribute, which
            // getAttribute returns as an empty string, or a non-numeric value throws
            // NumberFormatException; name, photo, fb and vk are kept as strings, empty when
            // absent.
            int tempId = Integer.parseInt(ele.getAttribute("id"));
            String tempName = ele.getAttribute("name");
            int tempCnt = Integer.parseInt(ele.getAttribute("cnt"));
            int tempLikes = Integer.parseInt(ele.getAttribute("likes"));
            String tempPhoto = ele.getAttribute("photo");
            String tempFb = ele.getAttribute("fb");
            String tempVk = ele.getAttribute("vk");
            return new PUser(ans.requestType, tempId, tempName, tempCnt, tempLikes, tempPhoto, tempFb, tempVk);
        }
    }

/*
 * Fetches pictures by a list of ids. Each Request overload sets requestType to
 * Core.REQUEST_PIC_BY_ID and queues a GET to xml/getphotosbyid.php with ids appended as given.
 * parseResponse hands the reply's answerData to UPicture.ParsePhotos and wraps the resulting list
 * in a PhotonArray of UPicture.
 */
package Requests;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.PhotonArray;
import data.UPicture;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

public class RequestPicByIDS extends BaseXmlRequest {

    public void Request(Context context, String ids){
        requestType = Core.REQUEST_PIC_BY_ID;

        // ids is taken as one prebuilt string; no separator or encoding is added here.
        String request = Core.HOST + "xml/getphotosbyid.php?ids="+ids;
        StringRequest stringRequest = new StringRequest(Request.Method.GET,request, this, this);
        Core.addRequest(stringRequest);
    }

    public void Request(String ids){
        requestType = Core.REQUEST_PIC_BY_ID;

        String request = Core.HOST + "xml/getphotosbyid.php?ids="+ids;
        StringRequest stringRequest = new StringRequest(Request.Method.GET,request, this, this);
        Core.addRequest(stringRequest);
    }

    @Override
    public BaseRequestData parseResponse(XmlResponse ans) {
        return new PhotonArray<UPicture>(ans.requestType,UPicture.ParsePhotos(ans.requestType,ans.answerData));
    }


}

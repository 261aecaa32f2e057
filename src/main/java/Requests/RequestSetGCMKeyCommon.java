/*
 * Registers a key without a session token. Request sends the key, the app type, a device type
 * under loc, the language and the time zone to xml/setgcmkey.php. parseResponse reads the genkey
 * attribute from the reply element into a CVarContainer under the name genkey.
 */
package Requests;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.CVarContainer;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

public class RequestSetGCMKeyCommon extends BaseXmlRequest {

    public void Request(String key,int imageTipe,int devType,String lang,int timeZone) {
        requestType = Core.REQUEST_SET_GCM_KEY_COMMON;
        String request = Core.HOST + "xml/setgcmkey.php?key="+key+"&app="+String.valueOf(imageTipe)+"&loc="+String.valueOf(devType)+
                "&lang="+lang+"&tz="+String.valueOf(timeZone);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,request, this, this);
        Core.addRequest(stringRequest);
    }

    @Override
    public BaseRequestData parseResponse(XmlResponse ans) {
        // A DOM Element's getAttribute returns an empty string, not null, when genkey is absent,
        // so the container then holds an empty value.
        String gen = ans.answerData.getAttribute("genkey");
        return new CVarContainer(ans.requestType,"genkey",gen);
    }
}

/*
 * Holds a server reply as a JSON object together with its result fields: code, message, pid,
 * count, key and sid.
 */
package data;

import org.json.JSONObject;

public class DefaultXmlResponse {

    public int requestType = 0;
    public JSONObject responseData;
    public int code = 0;
    public String msg;
    public int pid = 0;
    public int count = 0;
    public int key = 0;
    public String sid;

    /**
     * Starts with code -1 and empty strings rather than null, so callers can read msg and sid
     * without a null check.
     */
    public DefaultXmlResponse(int _requestType, JSONObject ans_Data){
        this.requestType = _requestType;
        this.responseData = ans_Data;
        this.code = -1;
        this.pid = 0;
        this.count = 0;
        this.key = 0;
        this.msg = new String("");
        this.sid = new String("");
    }

    public DefaultXmlResponse(int _requestType, JSONObject ans_Data, int _code, String _msg, int _pid, String _sid,int _count,int _key){
        this.requestType = _requestType;
        this.responseData = ans_Data;
        this.code = _code;
        this.msg = _msg;
        this.pid = _pid;
        this.sid = _sid;
        this.count = _count;
        this.key = _key;
    }

}

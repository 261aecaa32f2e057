/*
 * Carries a pid and sid pair as request result data, tagged with the request type that produced
 * it.
 */
package data;

import interfaces.BaseRequestData;

public class AuthInfo extends BaseRequestData{

    public int pid = 0;
    public String sid = null;

    public AuthInfo(int _requestType, int _pid,String _sid){
        super();
        requestType = _requestType;
        pid = _pid;
        sid = _sid;
    }

}

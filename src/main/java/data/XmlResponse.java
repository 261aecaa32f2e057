/*
 * Holds a server reply as a DOM element with its result code, message, pid and sid.
 */
package data;

import org.w3c.dom.Element;

public class XmlResponse {

	public int requestType = 0;
	public Element answerData;
	public int code = 0;
	public String msg;
	public int pid = 0;
	public String sid;
	

	/**
	 * Marks a reply with no content: answerData is null, code is -1, and msg and sid are empty
	 * strings rather than null.
	 */
	public XmlResponse(int _requestType){
		this.requestType = _requestType;
		this.answerData = null;
		this.code = -1;
		this.pid = 0;
		this.msg = new String("");
		this.sid = new String("");
	}
	
	public XmlResponse(int _requestType,Element ans_Data,int _code,String _msg, int _pid, String _sid){
		this.requestType = _requestType;
		this.answerData = ans_Data;
		this.code = _code;
		this.msg = _msg;
		this.pid = _pid;
		this.sid = _sid;
	}
}

/*
 * Wraps a list of results of any element type with the request type that produced it and an
 * optional integer tag.
 */
package data;

import interfaces.BaseRequestData;

import java.util.ArrayList;

public class PhotonArray<E> extends BaseRequestData{
	
	public int tag = 0;
	public ArrayList<E> array;

	public PhotonArray(int _requestType,ArrayList<E> _array,int tag) {
		this.tag = tag;
		this.requestType = _requestType;
		this.array = _array;
	}
	
	/**
	 * Without the tag argument, the tag stays 0.
	 */
	public PhotonArray(int _requestType,ArrayList<E> _array) {
		this.requestType = _requestType;
		this.array = _array;
	}

}

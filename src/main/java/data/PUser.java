/*
 * Holds a user's id, name, two counts, photo and the fb and vk strings as the server returned
 * them.
 */
package data;

import interfaces.BaseRequestData;

public class PUser extends BaseRequestData{
	
	public int id;
	public String name;
	public int cnt;
	public int likes_cnt;
	public String photo;
	public String fb;
	public String vk;

	public PUser(int _requestType,int _id,String _name,int _cnt,int _likes_cnt,String _photo,String _fb,String _vk) {
		this.requestType = _requestType;
		this.id = _id;
		this.name = _name;
		this.cnt = _cnt;
		this.likes_cnt = _likes_cnt;
		this.photo = _photo;
		this.fb = _fb;
		this.vk = _vk;
	}

}

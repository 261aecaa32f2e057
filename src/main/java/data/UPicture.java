/*
 * Holds one picture record: ids, type, path, thumbnail and link URLs, time, like and comment
 * counts, description, location and the pub value. ParsePhotos builds a list of these records from
 * an XML element, so each request that returns photos shares one parser.
 */
package data;

import interfaces.BaseRequestData;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UPicture extends BaseRequestData {

	public int type;
	public long id;
	public int uid;
	public String path;
	public String thumb;
	public String link;
	public long time;
	
	public int likes = 0;
	public int cmnts = 0;
	public String desc;
	public String loc;
	public int pub;
	
	public UPicture(int _requestType,long _id,int _uid,int _type,String _path,String _thumb,String _link,long _time,int _likes,int _cmnts, String _desc,String _loc,int _pub) {
		this.requestType = _requestType;
		this.id = _id;
		this.uid = _uid;
		this.type = _type;
		this.path = _path;
		this.thumb = _thumb;
		this.link = _link;
		this.time = _time;
		
		this.likes = _likes;
		this.cmnts = _cmnts;
		this.desc = _desc;
		this.loc = _loc;
		this.pub = _pub;
	}
	
	/**
	 * Finds the first "photos" element at any depth below the given element, then reads every
	 * "photo" element inside it, again at any depth, in document order. Numeric attributes go
	 * through parseLong or parseInt, so a missing or non-numeric value throws and ends the whole
	 * parse. If there is no "photos" element, item(0) is null and the next call throws a
	 * NullPointerException. requestTag becomes the request type of each picture.
	 */
	public static ArrayList<UPicture> ParsePhotos(int requestTag,Element element){

        ArrayList<UPicture> result = new ArrayList<UPicture>();

        Node xml_photos = element.getElementsByTagName("photos").item(0);
        NodeList photos = null;

        photos = ((Element) xml_photos).getElementsByTagName("photo");

        for (int i = 0; i < photos.getLength(); i++) {

        	Element photo = (Element) photos.item(i);

        	long id = Long.parseLong(photo.getAttribute("id"));
            int uid = Integer.parseInt(photo.getAttribute("uid"));
            int type = Integer.parseInt(photo.getAttribute("type"));
        	String path = photo.getAttribute("path");
        	String thumb = photo.getAttribute("thumb");
        	String link = photo.getAttribute("link");
        	long time = Long.parseLong(photo.getAttribute("time"));
        	int likes = Integer.parseInt(photo.getAttribute("likes"));
        	int cmnts = Integer.parseInt(photo.getAttribute("cmnts"));
        	String desc = photo.getAttribute("desc");
        	String loc = photo.getAttribute("loc");
        	int pub = Integer.parseInt(photo.getAttribute("pub"));

        	result.add(new UPicture(requestTag,id,uid,type, path, thumb, link, time, likes, cmnts, desc, loc, pub));
        }

        return result;
    }
}

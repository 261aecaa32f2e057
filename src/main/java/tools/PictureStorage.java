/*
 * An in-memory singleton cache of pictures, indexed both by picture id and by owner uid. push
 * records a picture in both indexes the first time its id is seen, and the getters return the
 * stored objects.
 */
package tools;

import data.UPicture;

import java.util.ArrayList;
import java.util.HashMap;

public class PictureStorage {
	
	private static class SingletonHolder {
		private final static PictureStorage instance =  new PictureStorage();		
	}
	
	public static PictureStorage getInstance() {
		return SingletonHolder.instance;
	}
	
	
	private HashMap<Long, UPicture> bank;
	private HashMap<Integer, ArrayList<UPicture>> bankByUser;
	
	
	private PictureStorage() {
		bank = new HashMap<Long, UPicture>();
		bankByUser = new HashMap<Integer, ArrayList<UPicture>>();
	}
	
	/**
	 * A picture whose id is already stored is ignored, so an owner's list gets no duplicates and
	 * the first stored object is kept.
	 */
	public void push(UPicture pic) {
		if (!bank.containsKey(pic.id)) {
			bank.put(pic.id, pic);
			
			if (bankByUser.containsKey(pic.uid)) {
				bankByUser.get(pic.uid).add(pic);
			} else {
				ArrayList<UPicture> tmp = new ArrayList<UPicture>();
				tmp.add(pic);
				bankByUser.put(pic.uid, tmp);
			}
		}
	}
	
	public UPicture getPic(long picID) {
		if (bank.containsKey(picID)) return bank.get(picID);
		else return null;
	}
	
	/**
	 * Returns the stored list itself, so changes made by the caller alter the cache; an unknown
	 * owner gets a new empty list that is not stored.
	 */
	public ArrayList<UPicture> getByOwner(int owner) {
		if (bankByUser.containsKey(owner)) {
			return bankByUser.get(owner);
		} else {
			return new ArrayList<UPicture>();
		}
	}

}

package Requests;

import android.content.Context;

import core.Core;

import data.PhotonArray;
import data.RequestParam;
import data.UPicture;
import data.XmlResponse;

import interfaces.BasePagedRequest;
import interfaces.BaseRequestData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Paged list of liked pictures built on the paged base. Init resets paging and sets the script
 * name. parseResponse appends each page to the dataArray while recording ids. findNew puts only
 * unseen pictures at the head of the list.
 */
public class RequestLikedPhotoPaged extends BasePagedRequest {
	Context context = null;

	@Override
	public void Init(ArrayList<RequestParam> params){
		phpName = "getlikedphotos_paged";
		requestType = Core.REQUEST_LIKEDPHOTO_P;
		dataArray.clear();
		itemsCount = 0;
		curPage = 0;
		// The old parameter list is cleared, then replaced by the given list, which is held by
		// reference, unless params is null.
		this.params.clear();
		if (params!=null){
			this.params = params;
		}
	}

	/**
	 * Orders pictures oldest first by the difference of their times. For example, times 500 and
	 * 200 give 300, so o2 sorts first.
	 */
	public class CustomComparator implements Comparator<UPicture> {
		@Override
		public int compare(UPicture o1, UPicture o2) {
			return (int)(o1.time - o2.time);
		}
	}

	@Override
	public void findNew(BaseRequestData data){
		PhotonArray<UPicture> dt = (PhotonArray<UPicture>) data;
		UPicture newPhoto;
		Iterator<UPicture> itr = dt.array.iterator();
		while (itr.hasNext()){
			newPhoto = itr.next();
			// Pictures already listed in ids are removed from the incoming array, which leaves the
			// caller's array holding only new items.
			if (ids.contains((int)newPhoto.id)){itr.remove(); continue;}
			ids.add((int)newPhoto.id);
		}
		// Inserting from last to first at index 0 keeps the incoming order at the head of the
		// list.
		for (int i=dt.array.size()-1; i>=0; i--){
			dataArray.add(0, dt.array.get(i));
		}
	}

	@Override
	public BaseRequestData parseResponse(XmlResponse rsp) {
		ArrayList<UPicture> photos = UPicture.ParsePhotos(rsp.requestType, rsp.answerData);
		for (UPicture p : photos){
			Iterator<BaseRequestData> itr = dataArray.iterator();
			while (itr.hasNext()) if (((UPicture)itr.next()).id == p.id) itr.remove();
			ids.add((int)p.id);
			dataArray.add(p);
		}
		return new PhotonArray<>(rsp.requestType, photos);
	}
}

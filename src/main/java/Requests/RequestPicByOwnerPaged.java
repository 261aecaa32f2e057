/*
 * Keeps a paged, de-duplicated list of one owner's pictures. Init resets the paging fields and
 * sets phpName to getphotosbyauth and requestType to Core.REQUEST_USERGAL. parseResponse merges
 * each fetched page into dataArray, while findNew prepends only pictures whose ids are not yet
 * recorded in ids.
 */
package Requests;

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

public class RequestPicByOwnerPaged extends BasePagedRequest {

    @Override
    public BaseRequestData parseResponse(XmlResponse ans)
    {
        // Each fetched picture first evicts any dataArray entry with the same id, then its id goes
        // into ids; the page is appended afterwards, so a picture the server sends again ends up
        // once, at the end.
        ArrayList<UPicture> lst =  UPicture.ParsePhotos(ans.requestType,ans.answerData);
        for (UPicture pic:lst) {
            Iterator<BaseRequestData> iterator = dataArray.iterator();
            while (iterator.hasNext())
            {
                UPicture temp = (UPicture) iterator.next();
                if (temp.id == pic.id) iterator.remove();
            }
            ids.add((int) pic.id);
        }
        for (UPicture pic1:lst) dataArray.add(pic1);
        return new PhotonArray<UPicture>(ans.requestType,lst);
    }

    @Override
    public void findNew(BaseRequestData data) {
         PhotonArray<UPicture> pcs = (PhotonArray<UPicture>)data;
         Iterator<UPicture> iterator = pcs.array.iterator();
         while (iterator.hasNext())
         {
             UPicture tempPic = iterator.next();
             if (ids.contains((int) tempPic.id))
             {
                 iterator.remove();
             }else {
                 ids.add((int) tempPic.id);
             }
         }
        // Walking backwards and inserting at 0 keeps the new pictures in their received order: [A,
        // B] onto [C] gives [B, C], then [A, B, C].
        for (int i = pcs.array.size() - 1; i>=0; i--)
        {
            dataArray.add(0,pcs.array.get(i));
        }
    }

    @Override
    public void Init(ArrayList<RequestParam> values) {
        phpName = "getphotosbyauth";
        requestType = Core.REQUEST_USERGAL;
        dataArray.clear();
        itemsCount = 0;
        curPage = 0;
        params.clear();
        // A non-null values list replaces params itself rather than being copied into it; null
        // leaves params empty.
        if (values != null) params = values;
    }

    public class CustomComparator implements Comparator<UPicture> {
        @Override
        public int compare(UPicture o1, UPicture o2) {
            return (int) (o1.time - o2.time);
        }
    }
}

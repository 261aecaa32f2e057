/*
 * Keeps at most maxSize recent thumbnails in one process-wide list, each a URI paired with its
 * bitmap, newest at index 0.
 */
package DataHelpers;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Pair;

import java.util.ArrayList;

public class TumbsHelper {
    private ArrayList<Pair<Uri, Bitmap>> thumbinals = new ArrayList<>();
    private int maxSize = 5;

    public static TumbsHelper getInstance() {
        return SingletonHolder.instance;
    }

    private TumbsHelper(){

    }

    private static class SingletonHolder {
        private static final TumbsHelper instance = new TumbsHelper();
    }

    public int getThCount(){
        return thumbinals.size();
    }

    public Pair<Uri, Bitmap> getThumbinal(int index){
        if (index < thumbinals.size()) {
            return thumbinals.get(index);
        }
        return null;
    }

    public void addThumbinal(Uri uri, Bitmap b){
        thumbinals.add(0, new Pair<Uri, Bitmap>(uri, b));
        // Adding at the front means the extra item is the oldest: a sixth add makes the size 6 and
        // removes index 5.
        if (thumbinals.size() > maxSize){
            thumbinals.remove(maxSize);
        }
    }

    public void clear(){
        thumbinals.clear();
    }
}

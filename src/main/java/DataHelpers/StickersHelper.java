/*
 * Singleton giving indexed access to the sticker catalogue, a stickertab deserialized from the
 * asset stickers.ser and keyed by integer type. The first setContext call, made by every
 * getInstance(Context), loads it. When GoodsHelper reports an isolated build, that call also
 * strips paid stickers. Later calls only swap the context, and the no-argument getInstance returns
 * null until a context has been set.
 */
package DataHelpers;

import LanreRa.stickerInfo;
import LanreRa.stickertab;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public class StickersHelper {
    private Context contex;
    private stickertab stickerMap;

    public static StickersHelper getInstance(Context context) {
        StickersHelper.SingletonHolder.instance.setContext(context);
        return StickersHelper.SingletonHolder.instance;
    }

    public static StickersHelper getInstance() {
        if (StickersHelper.SingletonHolder.instance.contex != null) {
            return StickersHelper.SingletonHolder.instance;
        } else {
            return null;
        }
    }

    private static class SingletonHolder {
        private static final StickersHelper instance = new StickersHelper();
    }

    private StickersHelper() {
        stickerMap = new stickertab();
    }

    public int getStickTypesCount() {
        return stickerMap.getStickersMap().size();
    }

    public int getStickersCount(int id) {
        if (!stickerMap.getStickersMap().containsKey(id)) {
            return 0;
        }
        if (stickerMap.getStickersMap().get(id) != null)
            return stickerMap.getStickersMap().get(id).size();
        return 0;
    }

    public stickerInfo getSticker(int type, int id) {
        if (!stickerMap.getStickersMap().containsKey(type)) {
            return null;
        }
        if (stickerMap.getStickersMap().get(type) != null)
            return stickerMap.getStickersMap().get(type).get(id);
        return null;
    }

    /**
     * Looks up a string such as sticker_2_type; a missing resource gives id 0, getString throws,
     * and N/A is returned.
     */
    public String getTypeName(int type) {

        String id = "sticker_" + String.valueOf(type) + "_type";

        int resid = contex.getResources().getIdentifier(id, "string", contex.getPackageName());

        try {
            return contex.getResources().getString(resid);
        } catch (Exception exc) {
            return "N/A";
        }
    }

    public void setContext(Context cont) {
        this.contex = cont;
        // Loads once, while the map is empty; a failed read prints the error and leaves the map
        // empty, so the next call retries.
        if (stickerMap.getStickersMap().size() == 0) {
            try {
                InputStream file = contex.getAssets().open("stickers.ser");
                InputStream buffer = new BufferedInputStream(file);
                ObjectInput input = new ObjectInputStream(buffer);
                try {
                    stickerMap = (stickertab) input.readObject();

                } finally {
                    input.close();
                }
                // Calling GoodsHelper.getInstance also hands it this context, so its
                // resource-based flags are loaded before isolated is read.
                boolean isolated = GoodsHelper.getInstance(contex).isIsolated();
                if (isolated) {
                    // Drop paid stickers; after each removal the scan restarts from the first item
                    for (int i = 0; i < stickerMap.getStickersMap().size(); i++) {

                        for (int j = 0; j < ((ArrayList) stickerMap.getStickersMap().get(i)).size(); j++) {
                            if (((stickerInfo) ((ArrayList) stickerMap.getStickersMap().get(i)).get(j)).paid != 0) {
                                ((ArrayList) stickerMap.getStickersMap().get(i)).remove(j);
                                j = -1;
                            }
                        }

                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}

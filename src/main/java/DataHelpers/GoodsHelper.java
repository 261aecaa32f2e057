/*
 * Singleton that tracks which in-app goods are owned and answers feature checks from that. The
 * first setContext builds the goods list once from resources and settings. setGoodsInfo then fills
 * in store text from billing product details. setOwned records store ownership and persists it to
 * SettingsHolder, while setOwnedByServr keeps server-reported ownership in a separate set. An
 * ownership check passes when either source marks the good.
 */
package DataHelpers;

import android.content.Context;

import com.android.billingclient.api.ProductDetails;

import data.PPurchase;

import pritanor.GoodsInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import tortevan.es.R;

import tools.SettingsHolder;

public class GoodsHelper {
    private Context context;

    private ArrayList<GoodsInfo> goods;
    private HashSet<Integer> purchOnServ;
    private boolean isolated = false;
    private boolean noBilling = false;
    /**
     * True when app_type is -1, which makes isAdsRemoved return true regardless of purchases.
     */
    private boolean isPro = false;

    /**
     * Both ids index into goods and are re-read from resources on every setContext; a negative
     * value makes the matching check return true.
     */
    private int ads_good_id = 0;
    private int sticker_good_id = 1;

    public static GoodsHelper getInstance(Context context) {
        GoodsHelper.SingletonHolder.instance.setContext(context);
        return GoodsHelper.SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final GoodsHelper instance = new GoodsHelper();
    }

    private GoodsHelper() {
        goods = new ArrayList<>();
        purchOnServ = new HashSet<>();
    }

    public GoodsInfo getGoods(int id) {
        if (id >= 0 && id < goods.size()) {
            return goods.get(id);
        }
        return null;
    }

    public void setGoodsInfo(HashMap<String, ProductDetails> infoMap) {
        for (GoodsInfo info :
                goods) {
            ProductDetails details = infoMap.get(info.goodsKey);
            if (details != null) {
                info.goodsPrice = details.getOneTimePurchaseOfferDetails().getFormattedPrice();
                info.goodsDesc = details.getDescription();
                info.goodsName = details.getTitle();
            }
        }
    }

    public void setOwned(HashMap<String, String> infoMap) {


        // Resetting every known key first makes a good that is missing from the store's map read
        // as not owned, both in memory and in settings.
        for (int i = 0; i< GoodsInfo.goods_keys.length; i++){
            SettingsHolder.getInstance(context).putBool(GoodsInfo.goods_keys[i], false);
        }


        for (GoodsInfo info :
                goods) {
            info.purchased = false;
        }
        // Only the map's keys are used: a map holding just the key of the good at index 2 leaves
        // that good purchased and all others not.
        for (String k :
                infoMap.keySet()) {
            for (GoodsInfo info :
                    goods) {
                if (k.contentEquals(info.goodsKey)) {
                    info.purchased = true;
                    SettingsHolder.getInstance(context).putBool(info.goodsKey, true);
                }
            }
        }
    }

    public void setOwnedByServr(ArrayList<PPurchase> purchases) {
        purchOnServ.clear();
        // Matches each server record's good number against myPhotoframesID and stores that good's
        // goodsID; records with no match are skipped.
        for (PPurchase intCrime : purchases) {
            for (GoodsInfo info : goods) {
                if (intCrime.good == info.myPhotoframesID) {
                    purchOnServ.add(info.goodsID);
                    break;
                }
            }
        }
    }

    public void clearServerInfo() {
        purchOnServ.clear();
    }

    public boolean isAdsRemoved() {
        if (ads_good_id < 0)
            return true;
        return (goods.get(ads_good_id).purchased ||
                purchOnServ.contains(ads_good_id)) || isPro;
    }

    public boolean isPurchasedGood(int id) {

        return goods.get(id).purchased || purchOnServ.contains(id);
    }

    public boolean isGoodOnServer(int id) {

        return purchOnServ.contains(id);
    }

    public boolean isPurchasedStickers() {
        if (sticker_good_id < 0)
            return true;

        return goods.get(sticker_good_id).purchased || purchOnServ.contains(sticker_good_id);
    }

    public void setContext(Context cont) {

        // These three values are re-read on every call, but the goods list, its context and
        // isolated are set only while the list is empty.
        isPro = cont.getResources().getInteger(R.integer.app_type) == -1;

        ads_good_id = cont.getResources().getInteger(R.integer.ads_good_id);
        sticker_good_id = cont.getResources().getInteger(R.integer.stick_good_id);

        if (goods.size() == 0) {
            context = cont;
            int k = context.getResources().getInteger(R.integer.goods_count);
            for (int i = 0; i < k; i++) {
                String id = "goods_" + String.valueOf(i) + "_id";
                int resid = context.getResources().getIdentifier(id, "string", context.getPackageName());

                // The value of each goods_i_id string is the settings key for the cached purchase
                // flag, which holds until setOwned or server data update it.
                boolean on = SettingsHolder.getInstance(context).getBool(context.getResources().getString(resid), false);

                goods.add(new GoodsInfo(context, i, on));
            }
            isolated = context.getResources().getInteger(R.integer.isolated) == 1;
        }

    }

    public ArrayList<GoodsInfo> getGoodsArray() {
        return this.goods;
    }

    public boolean isIsolated() {
        return isolated;
    }

    public boolean isNoBilling() {
        return noBilling;
    }

    public void setNoBilling() {
        noBilling = true;
    }

}

/*
 * Describes one purchasable item by looking up Android resources whose names are built from the
 * item's index. The first construction fills two static arrays for all items: frame IDs from
 * integer resources good_<i>_id and keys from string resources goods_<i>_id, with the count taken
 * from goods_count. A static flag then makes later instances reuse those arrays. Each instance
 * copies its own entries from the arrays and resolves its name, description and icon from
 * resources named after goodId.
 */
package pritanor;

import android.content.Context;

import tortevan.es.R;

public class GoodsInfo {

    public String goodsName;
    public int goodsID;
    /**
     * Holds the total count only on the instance that ran the static setup; every other instance
     * keeps it at 0.
     */
    int goodsCount;
    public boolean purchased;
    public String goodsPrice;
    public int iconRes;
    public String goodsDesc;
    public int myPhotoframesID;
    public String goodsKey;


    private Context contex;
    public static boolean isInited;
    public static Integer[] myPhotoframesIDs;
    public static String[] goods_keys;
    public GoodsInfo(Context context, int goodId,boolean purch)
    {
        goodsCount = 0;
        purchased = false;
        goodsPrice = "";

        // The static setup runs once per process, guarded by isInited.
        if(!isInited)
        {
            goodsCount = context.getResources().getInteger(R.integer.goods_count);
            myPhotoframesIDs = new Integer[goodsCount];
            goods_keys = new String[goodsCount];
            int keyID;
            int myFrameID;
            for(int i=0;i<goodsCount;i++)
            {
                // getIdentifier returns 0 when no resource has the built name, and getString or
                // getInteger then throws. That happens before isInited is set, so the next
                // construction retries the whole setup.
                myFrameID  = context.getResources().getIdentifier("good_"+String.valueOf(i)+"_id", "integer", context.getPackageName());
                keyID  = context.getResources().getIdentifier("goods_"+String.valueOf(i)+"_id", "string", context.getPackageName());

                goods_keys[i]  = context.getResources().getString(keyID);
                myPhotoframesIDs[i] = context.getResources().getInteger(myFrameID);
            }
            isInited = true;
        }


        contex = context;
        goodsID = goodId;
        purchased = purch;
        // goodId indexes the static arrays, so it must be from 0 to goods_count - 1 or this line
        // throws.
        myPhotoframesID = myPhotoframesIDs[goodId];
        goodsKey = goods_keys[goodId];

        goodsName = this.getGoodsName(goodId);
        goodsDesc = this.getGoodsDesc(goodId);
        iconRes = this.getGoodsImgRes(goodId);
    }

    /**
     * Returns 0 when no drawable named goods_<id>_img exists, for example goods_2_img for id 2.
     */
    private int getGoodsImgRes(int id)
    {
        String resourceName = "goods_"+String.valueOf(id)+"_img";
        return contex.getResources().getIdentifier(resourceName, "drawable", contex.getPackageName());
    }


    private String getGoodsName(int goodsId)
    {
        String resourceName=  "goods_"+String.valueOf(goodsId)+"_name";
        int resId  = contex.getResources().getIdentifier(resourceName, "string", contex.getPackageName());

        // An id of 0 from a missing goods_<id>_name string makes getString throw, and the catch
        // turns that into "N/A".
        try {
            return contex.getResources().getString(resId);
        }
        catch (Exception e)
        {
            return "N/A";
        }
    }

    /**
     * Follows the same lookup as getGoodsName, using goods_<id>_desc, and falls back to "N/A" in
     * the same way.
     */
    private String getGoodsDesc(int goodsId)
    {
        String resourceName=  "goods_"+String.valueOf(goodsId)+"_desc";
        int resId  = contex.getResources().getIdentifier(resourceName, "string", contex.getPackageName());

        try {
            return contex.getResources().getString(resId);
        }
        catch (Exception e)
        {
            return "N/A";
        }
    }
}

/*
 * Resolves img sources of the form smile<number> to bundled asset images for Html.fromHtml, drawn
 * at 40 by 40 pixels.
 */
package tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;

import java.io.InputStream;

public class ImageGetter implements Html.ImageGetter {
    private static final String TAG = "ImageGetter";

    private Context context;

    public ImageGetter(Context context) {
        this.context = context;
    }

    @Override
    public Drawable getDrawable(String url)  {
        Drawable drawable = null;
        try{
        // Skips the five-character prefix, so smile7 loads smiles/7.png. A non-numeric remainder
        // or a missing asset is logged and returns null, leaving no image.
        int num = Integer.parseInt(url.substring(5));
        InputStream is = context.getAssets().open("smiles/" + String.valueOf(num) + ".png");
        drawable = Drawable.createFromStream(is, null);
        is.close();
        drawable.setBounds(0, 0, 40, 40);
        } catch(Exception e) { 
            Log.d(TAG, "Download: " + url + " error!", e);
            return null;
        }
        return drawable;
    }
}

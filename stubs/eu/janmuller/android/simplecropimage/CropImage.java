// Stand-in for simple-crop-image-lib's eu.janmuller.android.simplecropimage.CropImage: crops at once,
// with no UI. Extras: "image-path" (file to crop), "aspectX"/"aspectY" (aspect of the centred crop;
// none = the output's aspect, or the whole image), "outputX"/"outputY" (size of the result; none =
// the crop's size), "scale" (true: the crop is scaled to the output size; false: the output size is
// cut 1:1 from the crop's centre). The result is written back to "image-path" as JPEG and the activity
// finishes with RESULT_OK and "image-path", or RESULT_CANCELED when the image cannot be read or written.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("image-path");
        if (path != null && crop(path, getIntent()))
            setResult(RESULT_OK, new Intent().putExtra("image-path", path));
        else
            setResult(RESULT_CANCELED);
        finish();
    }

    private static boolean crop(String path, Intent in) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int w = opts.outWidth, h = opts.outHeight;
        if (w <= 0 || h <= 0)
            return false;
        int ax = in.getIntExtra("aspectX", 0), ay = in.getIntExtra("aspectY", 0);
        int ox = in.getIntExtra("outputX", 0), oy = in.getIntExtra("outputY", 0);
        boolean scale = in.getBooleanExtra("scale", true);
        boolean sized = ox > 0 && oy > 0;
        if ((ax <= 0 || ay <= 0) && sized) {
            ax = ox;
            ay = oy;
        }
        // the largest centred rectangle of the asked aspect
        int cw = w, ch = h;
        if (ax > 0 && ay > 0) {
            ch = (int) ((long) w * ay / ax);
            if (ch > h) {
                ch = h;
                cw = (int) ((long) h * ax / ay);
            }
        }
        // when scaling down, decode no larger than needed
        int sample = 1;
        while (scale && sized && cw / (sample * 2) >= ox && ch / (sample * 2) >= oy)
            sample *= 2;
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap src = BitmapFactory.decodeFile(path, opts);
        if (src == null)
            return false;
        float k = src.getWidth() / (float) w;
        int scw = Math.max(1, Math.round(cw * k)), sch = Math.max(1, Math.round(ch * k));
        int left = (src.getWidth() - scw) / 2, top = (src.getHeight() - sch) / 2;
        Rect s = new Rect(left, top, left + scw, top + sch);
        int tw = sized ? ox : scw, th = sized ? oy : sch;
        Rect d = new Rect(0, 0, tw, th);
        if (!scale) {
            // 1:1 pixels: trim the larger of crop and output to the smaller, around the centre
            int dx = (scw - tw) / 2, dy = (sch - th) / 2;
            s.inset(Math.max(0, dx), Math.max(0, dy));
            d.inset(Math.max(0, -dx), Math.max(0, -dy));
        }
        Bitmap out = Bitmap.createBitmap(tw, th, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(src, s, d, new Paint(Paint.FILTER_BITMAP_FLAG));
        src.recycle();
        try (FileOutputStream fos = new FileOutputStream(path)) {
            return out.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        } catch (IOException e) {
            return false;
        } finally {
            out.recycle();
        }
    }
}

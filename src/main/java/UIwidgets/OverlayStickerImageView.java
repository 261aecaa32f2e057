/*
 * Shows an image with a lock badge over its top-left area while the locked flag is set: onDraw
 * fills the background, lets ImageView draw the image, then adds the badge. The lock bitmap is
 * static and shared, and no badge appears before Init has decoded it.
 */
package UIwidgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import tortevan.es.R;

public class OverlayStickerImageView extends ImageView {
    private Uri _imgUri;
    private static Bitmap lockBmp;

    private boolean _lockedFlag=false;

    public static void Init(Context c) {
        if( lockBmp==null) {
            lockBmp = BitmapFactory.decodeResource(c.getResources(), R.drawable.ui_lock_32);
        }
    }
    public OverlayStickerImageView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    public void setImage( Uri id, Bitmap bm) {

        // Bitmaps for any Uri other than the one last passed to setImgUri are ignored.
        if( id.equals(_imgUri) ) {
            super.setImageBitmap(bm);
        }
    }


    public void setLocked(boolean e) {
        _lockedFlag =e;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(getResources().getColor(R.color.status_color));

        super.onDraw(canvas);

        if( _lockedFlag && lockBmp!=null ) {

            canvas.drawBitmap(lockBmp, 10, 10, null);
        }
    }
    public boolean isLocked( )
    {
       return _lockedFlag;
    }
    public void setImgUri(Uri uri) {
        _imgUri = uri;
    }

}

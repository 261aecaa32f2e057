/*
 * Draws an image with status badges on top: onDraw fills the background, lets ImageView draw the
 * image, then adds a checked badge at the top left, a new badge in the top-right corner and a paid
 * badge in the bottom-left corner. The badge bitmaps are static and shared by all instances, so
 * Init must run before any badge can appear. Until then onDraw skips them. Each flag setter
 * redraws at once.
 */
package UIwidgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import tortevan.es.R;

public class OverlayImageView extends ImageView {
    private Uri _imgUri;
    private static Bitmap downloadBmp;
    private static Bitmap newBmp;
    private static Bitmap paidBmp;

    private boolean _onflag=false;
    private boolean _new=false;
    private boolean _paid=false;

    private int viewSize=100;

    /**
     * Each bitmap is decoded only while its field is still null, so repeat calls keep the first
     * decoded copies.
     */
    public static void Init(Context c) {
        if( downloadBmp==null) {
            downloadBmp = BitmapFactory.decodeResource(c.getResources(), R.drawable.ui_download_32);
        }

        if( newBmp==null) {
            newBmp = BitmapFactory.decodeResource(c.getResources(), R.drawable.ui_new_32);
        }

        if( paidBmp==null) {
            paidBmp = BitmapFactory.decodeResource(c.getResources(), R.drawable.ui_lock_32);
        }

    }
    public OverlayImageView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    public void setImage( Uri id, Bitmap bm) {

        // A bitmap for any other Uri, or any bitmap sent before setImgUri, is dropped; a null id
        // throws here.
        if( id.equals(_imgUri) ) {
            super.setImageBitmap(bm);
        }
    }
    public void setRate(int rate )
    {


    }

    public void setCheckedFlag(boolean e) {
        _onflag=e;
        invalidate();
    }
    public void setPaidFlag(boolean e) {
        _paid=e;
        invalidate();
    }

    public void setNewFlag(boolean e) {
        _new=e;
        invalidate();
    }
    /**
     * No invalidate here, so the new size shows at the next redraw.
     */
    public void setSize(int size) {
        viewSize = size;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The badges are one fifth of viewSize square, so the default 100 gives 20-pixel badges;
        // viewSize is read as both width and height.
        int fivepercent = viewSize/5;

        canvas.drawColor(getResources().getColor(R.color.status_color));

        super.onDraw(canvas);

        if( _onflag && downloadBmp!=null ) {

            // Drawn at its own pixel size at a fixed 10,10 offset, unlike the scaled corner
            // badges.
            canvas.drawBitmap(downloadBmp, 10, 10, null);
        }

        Rect r;


        if( _new && newBmp != null  ) {
            int width = viewSize;
            // With viewSize 100 this is the rect 80,0 to 100,20.
            r = new Rect(width-fivepercent,0,width,fivepercent);
            canvas.drawBitmap(newBmp, null, r, null);
        }
        if( _paid && paidBmp != null  ) {
            int height = viewSize;
            r = new Rect(0,height-fivepercent,fivepercent,height);
            canvas.drawBitmap(paidBmp, null, r, null);
        }

    }
    public boolean isChecked( )
    {
       return  _onflag;
    }
    public void setImgUri(Uri uri) {
        _imgUri = uri;
    }
}

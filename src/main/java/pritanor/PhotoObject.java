/*
 * Holds a photo bitmap as a drawable layer that can be mirrored, previewed, drawn and run through
 * effects. Effects work on a JPEG copy that saveBitmap writes to the external cache's Temp folder,
 * and the copy's file name is kept in cacheName. Until that save succeeds, applyEffect and
 * clearEffect return without calling their callback. Each effect or clear first reloads that saved
 * copy on a pool thread, so effects never stack on an earlier result. The effectRun counter
 * discards an effect result that arrives after a newer request. Recycle frees both bitmaps and
 * deletes the cached file in the background.
 */
package pritanor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import interfaces.IEffectCallBack;
import interfaces.ITouchCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoObject extends BaseDrawable{

    /**
     * The bitmap currently shown, replaced by each effect result. The unmodified image lives on
     * disk under cacheName.
     */
    private Bitmap bmp;
    /**
     * Square preview built lazily by getPreview and cleared by flip.
     */
    private Bitmap thumb;
    // Bumped by each applyEffect and clearEffect; an effect that ends after a newer one is dropped.
    private int effectRun = 0;

    public PhotoObject(Bitmap bmp,Context context,float maxSize)
    {
        super(context, DrawableType.FRAME_PIC, maxSize);
        this.bmp = bmp;
        this.height = this.bmp.getHeight();
        this.width = this.bmp.getWidth();

        // The focus starts at the image center, and bundleRect is the width*scale by height*scale
        // box around it. For example, an 800x600 bitmap at scale 1 gives focus (400,300) and the
        // box (0,0)-(800,600).
        focusX = this.width/2;
        focusY = this.height/2;
        float rectWidth = width*scale/2;
        float rectHeight = height*scale/2;
        bundleRect.set(focusX-rectWidth,focusY-rectHeight,focusX+rectWidth,focusY+rectHeight);
    }

    @Override
    public void flip()
    {
        Matrix m = new Matrix();
        // preScale(-1,1) mirrors horizontally. The intermediate bitmap is copied into bmp and then
        // recycled.
        m.preScale(-1, 1);
        Bitmap newBmp = Bitmap.createBitmap(this.bmp, 0, 0, this.bmp.getWidth(), this.bmp.getHeight(), m, false);
        this.bmp.recycle();
        this.bmp = Bitmap.createBitmap(newBmp);

        newBmp.recycle();

        if(thumb != null)
        {
            thumb.recycle();
            thumb = null;
        }

        // Clearing cacheName means the next saveBitmap writes the mirrored pixels. Until then,
        // effects and clearEffect do nothing.
        cacheName = null;
    }


    public PhotoObject(int photoResource,Context context,float maxSize)
    {
        super(context, DrawableType.FRAME_PIC, maxSize);
        bmp = loadFromRes(photoResource,context);
        this.height = this.bmp.getHeight();
        this.width = this.bmp.getWidth();

        focusX = this.width/2;
        focusY = this.height/2;

        float rectWidth = width*scale/2;
        float rectHeight = height*scale/2;

        bundleRect.set(focusX-rectWidth,focusY-rectHeight,focusX+rectWidth,focusY+rectHeight);
    }

    @Override
    public Bitmap getPreview(int size)
    {
        // The thumbnail is built once. Later calls return it whatever size they pass, until flip
        // clears it.
        if(thumb == null) {
            // When a saved copy exists, the preview is drawn from that file, the image before
            // effects, instead of from bmp.
            if (cacheName != null) {
                Bitmap cached = BitmapFactory.decodeFile(contex.getExternalCacheDir() + File.separator + "Temp" + File.separator + cacheName);

                thumb = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(thumb);

                // Scales so the shorter side fills the square and the rest is cropped, centered.
                // For example, with size 100 and a 400x200 image, the ratio is max(0.25,0.5)=0.5,
                // giving a 200x100 image translated by (-50,0), so 50px is cut from each side.
                float ratio = Math.max((size + 0.0f) / cached.getWidth(), (size + 0.0f) / cached.getHeight());
                Matrix mtrx = new Matrix();

                mtrx.setScale(ratio, ratio);
                mtrx.postTranslate((size / 2) - (cached.getWidth() / 2) * ratio, (size / 2) - (cached.getHeight() / 2) * ratio);
                c.drawColor(Color.BLACK);
                c.drawBitmap(cached, mtrx, new Paint());
            } else {
                thumb = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(thumb);

                float ratio = Math.max((size + 0.0f) / bmp.getWidth(), (size + 0.0f) / bmp.getHeight());
                Matrix mtrx = new Matrix();

                mtrx.setScale(ratio, ratio);
                mtrx.postTranslate((size / 2) - (bmp.getWidth() / 2) * ratio, (size / 2) - (bmp.getHeight() / 2) * ratio);
                c.drawColor(Color.BLACK);
                c.drawBitmap(bmp, mtrx, new Paint());
            }
        }
        return  thumb;
    }

    @Override
    public void Recycle() {
        super.Recycle();
        bmp.recycle();
        if(thumb!=null)
            thumb.recycle();
        deleteCachedBitmap();
    }

    @Override
    public boolean onTouch(MotionEvent me,float x,float y,boolean isMirror) {
        return super.onTouch(me, x, y, isMirror);
    }

    @Override
    public void Draw(Canvas dstCanvas) {
        // Clears the whole destination canvas first, so anything drawn on it earlier is erased.
        // The bitmap is then drawn through the inherited mtrx.
        dstCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        dstCanvas.drawBitmap(bmp, mtrx, mainPaint);
    }



    /**
     * Removes the named file from the Temp cache folder off the main thread.
     */
    public class DeleteBitmapThread extends AsyncTask<String,Integer,Integer>
    {
        private String name;
        public DeleteBitmapThread(String name)
        {
            this.name = name;
        }

        @Override
        protected Integer doInBackground(String... strings) {

            String fullPath = PhotoObject.this.contex.getExternalCacheDir()+ File.separator + "Temp"+File.separator;

            File f = new File(fullPath+name);

            if(f.exists())
                f.delete();
            return 0;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Integer result) {

        }
    }



    @Override
    public void applyEffect(final ProgressBar bar, final int effectID, final ITouchCallBack callback)
    {
        // With no saved copy there is nothing to restore, so the callback is not called.
        if(cacheName == null)
            return;
        // This request's number is captured here. The effect result below is used only if no later
        // applyEffect or clearEffect has bumped effectRun.
        final int run = ++effectRun;
        // Reloads the saved original first, so each effect starts from the unmodified photo.
        new RestoreBitmapThread(bar, cacheName, new IEffectCallBack() {
            @Override
            public void onApply(Bitmap apply) {
                // Without the saved original (its file is gone) the photo stays as it is.
                if(apply == null) {
                    // Reports 1 when the saved file could not be decoded.
                    callback.onTouch(1);
                    return;
                }
                // The original is shown while the effect is computed, and the effect ID is
                // recorded before it runs.
                bmp = apply;
                PhotoObject.this.effectID = effectID;
                // ACT_EFFECT_NONE only restores the saved original without running EffectManager.
                if(PhotoObject.this.effectID == EffectInfo.ACT_EFFECT_NONE) {
                    callback.onTouch(0);
                    return;
                }
                EffectManager.getInstance(PhotoObject.this.contex).useEffectInBackground(bar, apply, effectID, new IEffectCallBack() {
                    @Override
                    public void onApply(Bitmap apply) {
                        // Drops this result if a newer applyEffect or clearEffect started
                        // meanwhile.
                        if(run != effectRun)
                            return;
                        bmp = apply;
                        callback.onTouch(0);
                    }
                });
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    @Override
    public void clearEffect(final ProgressBar bar, final ITouchCallBack callback)
    {
        if(cacheName == null)
            return;
        // Bumping the counter makes any pending effect result be ignored.
        effectRun++;

        new RestoreBitmapThread(bar, cacheName, new IEffectCallBack() {
            @Override
            public void onApply(Bitmap apply) {
                // A failed decode keeps the current bitmap, yet the callback still receives 0.
                if(apply != null)
                    bmp = apply;
                callback.onTouch(0);
            }
        }
        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
    }

    public class RestoreBitmapThread extends AsyncTask<String,Integer,Bitmap>
    {
        private String name;
        private ProgressBar progress;
        private IEffectCallBack callBack;

        public RestoreBitmapThread(ProgressBar bar, String name, IEffectCallBack callBack)
        {
            this.name = name;
            this.callBack = callBack;
            this.progress = bar;
            // The bar is shown at full and is not updated while the file decodes.
            if(bar!=null) {
                bar.setVisibility(View.VISIBLE);
                bar.setMax(100);
                bar.setProgress(100);
            }
        }

        @Override
        protected Bitmap doInBackground(String... strings) {

            String fullPath = PhotoObject.this.contex.getExternalCacheDir()+File.separator + "Temp"+File.separator;

            return BitmapFactory.decodeFile(fullPath+name);
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // decodeFile returns null if the file is gone, and that null is passed on to the
            // callback, which then keeps the current bitmap.
            PhotoObject.this.cacheName = this.name;
            if(this.progress!=null)
                this.progress.setVisibility(View.INVISIBLE);
            if(this.callBack!=null)
                this.callBack.onApply(result);
        }
    }

    private void deleteCachedBitmap()
    {
        if(cacheName == null)
            return;

        new DeleteBitmapThread(this.cacheName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
    }

    /**
     * Reports 0 right away when a copy is already saved. Otherwise it saves under "ca" plus the
     * current time in milliseconds.
     */
    public void saveBitmap(ProgressBar bar,ITouchCallBack callBack)
    {
        if(cacheName != null)
        {
            callBack.onTouch(0);
            return;
        }
        new SaveBitmapThread(bmp,bar,"ca"+String.valueOf(System.currentTimeMillis()),callBack).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
    }

    public class SaveBitmapThread extends AsyncTask<String,Integer,Integer>
    {
        private String name;
        private Bitmap bitmap;
        private ProgressBar progress;
        private ITouchCallBack callBack;

        public SaveBitmapThread(Bitmap bmp,ProgressBar bar,String name,ITouchCallBack callBack)
        {
            this.bitmap = bmp;
            this.name = name;
            this.callBack = callBack;
            this.progress = bar;
            if(bar!=null) {
                bar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Integer doInBackground(String... strings) {

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Encodes the whole image as JPEG at quality 100 in memory before writing. JPEG keeps
            // no transparency.
            bitmap.compress(Bitmap.CompressFormat.JPEG,100,out);

            String fullPath = PhotoObject.this.contex.getExternalCacheDir()+File.separator + "Temp"+File.separator;

            File dir = new File(fullPath);
            // The mkdirs result is ignored. If the folder cannot be made, file creation below
            // throws and the task returns 1.
            dir.mkdirs();

            try {
                // The .nomedia marker keeps Android's media scanner from listing these temporary
                // images in galleries.
                File track = new File(fullPath+".nomedia");
                if(!track.exists())
                {
                    track.createNewFile();
                }
                File f = new File(fullPath+name);
                f.createNewFile();

                // try-with-resources closes the stream even when the write throws.
                try (FileOutputStream fo = new FileOutputStream(f)) {
                    fo.write(out.toByteArray());
                }
            } catch (IOException e) {
                e.printStackTrace();
                return 1;
            }
            return 0;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Integer result) {
            // cacheName is set only when the copy was written; on failure the callback receives 1
            // instead of 0.
            if(result == 0)
                PhotoObject.this.cacheName = this.name;
            if(this.progress!=null)
                this.progress.setVisibility(View.INVISIBLE);
            if(this.callBack!=null)
                this.callBack.onTouch(result);
        }
    }

    @Override
    public Bitmap getBitmap()
    {
        return this.bmp;
    }

}

/*
 * Decodes a drawable resource into a Bitmap off the UI thread, subsampled so its larger side comes
 * near a power-of-two bound derived from the screen size. On the UI thread it then hides the
 * progress bar and passes the bitmap to the callback. The String arguments given to execute are
 * ignored.
 */
package tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import interfaces.IEffectCallBack;

public class ResourceLoaderThread  extends AsyncTask<String, Integer, Bitmap> {
	private ProgressBar progress;
	private IEffectCallBack callBack;
	private Context context;
	private int resID; 
	private float ssize;
	
	public ResourceLoaderThread(Context context, ProgressBar pg, int resourceID, float screenSizeInPixels, IEffectCallBack callBack) {
		resID = resourceID;
		this.context = context;
		this.callBack = callBack;
		ssize = screenSizeInPixels;
		this.progress = pg;
		// The progress bar is shown full and stays that way until onPostExecute hides it; no
		// progress updates are published.
		if (progress != null) {
			progress.setVisibility(View.VISIBLE);
			progress.setMax(100);
			progress.setProgress(100);
		}
	}
	
	@Override
	protected void onPreExecute() {
    }
	
	@Override
	protected void onPostExecute(Bitmap result) {
		if (progress != null) progress.setVisibility(View.INVISIBLE);
		if (callBack != null) callBack.onApply(result);
    }
		
	@Override
	protected void onProgressUpdate(Integer... vals) {
	}
	
	@Override
	protected Bitmap doInBackground(String... arg0) {
		// Doubles from 2 up to the smallest power of two not below ssize; for example, ssize 300
		// gives 512, so scale_size becomes 513.
		float max_size = 2;
		
		while (max_size < ssize) {
			max_size*=2;
		}
		
		// Caps the target at 1025 pixels, so a screen size of 800 gives 1024 and then 1025 rather
		// than 1025 plus growth.
		int scale_size = (int) (max_size > 1024 ? 1025 : max_size + 1);
		int scale = 1;
		
		BitmapFactory.Options options1 = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixel memory.
		options1.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resID, options1);
		
		// power-of-two sample size that brings the larger side down to about scale_size
		if (options1.outHeight > scale_size || options1.outWidth > scale_size) {
            // For example, a 4000-pixel side with scale_size 1025 gives a ratio of about 0.256;
            // log base 0.5 of that is about 1.97, which rounds to 2, so scale is 4 and the result
            // is about 1000 pixels.
            scale = (int) Math.pow(2, (int) Math.round(Math.log(scale_size / (double) Math.max(options1.outHeight, options1.outWidth)) / Math.log(0.5)));
        }
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inSampleSize = scale;
		
		// BitmapFactory returns null when the resource cannot be decoded, and that null is passed
		// on to the callback.
		return BitmapFactory.decodeResource(context.getResources(), resID, op);
	}
}

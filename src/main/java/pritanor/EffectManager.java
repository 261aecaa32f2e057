/*
 * Applies color effects to bitmaps on a background thread and builds the list of effects to choose
 * from. An EffectThread takes a source bitmap and an effect code from EffectInfo. For matrix
 * effects, it draws the source through a ColorMatrixColorFilter into a new bitmap, while the
 * no-effect code and unknown codes pass the source through unchanged. Results go to an
 * IEffectCallBack on the main thread. createPreview runs this on a small preview of a drawable and
 * shows the result on a button.
 */
package pritanor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ProgressBar;

import interfaces.IEffectCallBack;

import java.util.ArrayList;

import tortevan.es.R;

public class EffectManager {
	
	private Context contex;

	/**
	 * Each call replaces the shared context, so createPreview uses the context from the most
	 * recent caller to load resources.
	 */
	public static EffectManager getInstance(Context context){
		SingletonHolder.instance.setContext(context);
		return SingletonHolder.instance;
	}
	
	private static class SingletonHolder{
		private static final EffectManager instance = new EffectManager();
	}
	
	public class EffectThread extends AsyncTask<String, Integer, Bitmap>{
		
		private IEffectCallBack callBack;
		private Bitmap srcBmp;
		private int effectID;
		private ProgressBar progress;
		
		public EffectThread(ProgressBar progress, Bitmap srcBmp, int effectID, IEffectCallBack callBack){
			this.srcBmp = srcBmp;
			this.effectID = effectID;
			this.callBack = callBack;
			this.progress = progress;
			
			// This runs in the constructor, so the task must be created on the main thread. Unlike
			// the loader tasks, the bar starts empty, at 0 of 100.
			if(this.progress != null){
				this.progress.setVisibility(View.VISIBLE);
				this.progress.setMax(100);
				this.progress.setProgress(0);
			}
		}

		/**
		 * Each array is a row-major 4x5 ColorMatrix, with one row per output R, G, B and A
		 * channel. Each row holds four input weights followed by an additive offset in 0–255
		 * units. Codes without a case return null.
		 */
		public Bitmap applyMatrixEffect(Bitmap bmp, int t) { 
			ColorMatrix colorMatrix = new ColorMatrix();
			switch (t) {
			case EffectInfo.ACT_EFFECT_LUTTO:
				colorMatrix.set(new float[] { 
	                    1.0f, 0.0f, 0.0f, 0.1f, 0.0f, 
	                    0.0f, 1.0f, 0.0f, 0.0f, 25.6f, 
	                    1.2f, 0.0f, 1.0f, 0.0f, -76.8f,
	                    0.0f, 0.0f, 0.0f,1.0f, 256f });				
				break;
			case EffectInfo.ACT_EFFECT_SEPIA:
			    colorMatrix.set(new float[] {.393f, .769f, .189f, 0, 0,
                        .349f, .686f, .168f, 0, 0,
                        .272f, .534f, .131f, 0, 0,
                        0, 0, 0, 1f, 0,
                        0, 0, 0, 0, 1f});
				break;
			case EffectInfo.ACT_EFFECT_GRAYSCALE:
				// setSaturation(0) builds a luminance-weighted gray matrix instead of an explicit
				// array.
				colorMatrix.setSaturation(0);
				break;
			case EffectInfo.ACT_EFFECT_DEGAO:

				colorMatrix.set(new float[] { 
						1.1f, -0.1f, -0.1f, 0.1f, 51.2f,
						0.1f, 1.0f, 0.0f, 0.0f, 25.6f,
						1.2f, 0.5f, 1.0f, -0.3f, -76.8f,
						-0.7f, 1.6f, 1.0f, 1.5f, -307.2f });

				break;
			case EffectInfo.ACT_EFFECT_VOMBE:

				colorMatrix.set(new float[] { 
					   0.5f, 0.1f, 0.3f, 0.1f, 51.2f,
					   -0.2f, 1.3f, -0.2f, 0.0f, 25.6f,
					   0.1f, 0.5f, 1.0f, -0.3f, -76.8f,
					   -0.6f, 0.6f, 1.0f, 1.5f, -307.2f });

				break;
			case EffectInfo.ACT_EFFECT_MELLI:

				colorMatrix.set(new float[] { 
                    1.0f, 0.0f, 0.5f, 0.0f, 0.0f,
                    0.1f, 1.0f, 0.0f, 0.0f, 25.6f,
                    0.8f, 0.0f, 1.6f, 0.0f, -153.6f,
                    -0.7f, 0.7f, 0.0f, 1.5f, 0.0f });

				break;
			case EffectInfo.ACT_EFFECT_RELOO:

				colorMatrix.set(new float[] { 
	                1.5f, 0.2f, -0.1f, 0, 25.6f,
                    0, 1.0f, 0, 0, 76.8f,
                    -0.2f, 0, 1.0f, 0, 179.2f,
                    0, 2.7f, 2.6f, 1,0 });


				break;
			case EffectInfo.ACT_EFFECT_DIOMA:

				colorMatrix.set(new float[] { 
	                    1.5f, 0.2f, -0.1f, 0, 25.6f,
	                    0, 1.2f, 0, 0, 25.6f,
	                    -0.2f, -0.2f, 1.2f, -0.5f, 179.2f,
	                    -0.1f, 3.0f, 1.8f, -1.0f, 0.0f });

				break;
			case EffectInfo.ACT_EFFECT_VAOLA:

				colorMatrix.set(new float[] { 
	                   0.9f, 0.2f, 0.0f, 0.0f, 25.6f,
	                   0.1f, 1.2f, 0.0f, 0.0f, 25.6f,
	                   -0.2f, -0.2f, 1.2f, -0.5f, 179.2f,
	                   -0.1f, 1.6f, 1.1f, 2.3f, 0.0f });


				break;
			case EffectInfo.ACT_EFFECT_NIERA:

				colorMatrix.set(new float[] { 
	                0.9f, 0.2f, 0.0f, 0.0f, 25.6f,
	                0.5f, 0.5f, 0.0f, 0.0f, 25.6f,
	                -0.1f, -0.7f, 1.5f, -0.5f, 179.2f,
	                -0.1f, 1.6f, 1.1f, 2.3f, 0.0f });

				break;
			default:
				return null;
			}
			ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
			// RGB_565 has no alpha channel, so the result is opaque, uses two bytes per pixel and
			// has the same dimensions as the source.
			Bitmap dstbitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(dstbitmap);
			Paint paint = new Paint();
			paint.setColorFilter(colorFilter);
			// The filter is applied while drawing, so the source bitmap is left unchanged.
			canvas.drawBitmap(bmp, 0, 0, paint);
			return dstbitmap;
		}
		
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap result = null;
			
			switch (effectID) {
			// No new bitmap is made here; the callback receives the same source object.
			case EffectInfo.ACT_EFFECT_NONE:
				
				result = this.srcBmp;
				
				break;
			case EffectInfo.ACT_EFFECT_LUTTO:
			case EffectInfo.ACT_EFFECT_SEPIA:
			case EffectInfo.ACT_EFFECT_GRAYSCALE: 
			case EffectInfo.ACT_EFFECT_DEGAO: 
			case EffectInfo.ACT_EFFECT_VOMBE: 
			case EffectInfo.ACT_EFFECT_MELLI: 
			case EffectInfo.ACT_EFFECT_RELOO: 
			case EffectInfo.ACT_EFFECT_DIOMA: 
			case EffectInfo.ACT_EFFECT_VAOLA: 
			case EffectInfo.ACT_EFFECT_NIERA: 
				
				result = applyMatrixEffect(this.srcBmp, effectID);
				break;
			// Unknown codes fall back to the source bitmap, so applyMatrixEffect's null return
			// cannot be reached from this switch.
			default:
				result = this.srcBmp;
				break;
			}
			
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Expects two values, the progress count and the total. For example, 30 of 60 gives
			// 50.
			int newP = (int) ((float)values[0] / (float)values[1] * 100f);
			
			if(progress != null){
				progress.setMax(100);
				progress.setProgress(newP);
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// The callback runs before the bar is hidden, which is the reverse of the order in the
			// loader tasks.
			if(callBack != null)
				callBack.onApply(result);
			
			if(progress != null)
				progress.setVisibility(View.INVISIBLE);
		}

		@Override
		protected void onPreExecute() {
		}
	}
	

	/**
	 * Builds a new list on each call, in the order of these adds.
	 */
	public ArrayList<EffectInfo> getEffectsList(){
		ArrayList<EffectInfo> effects = new ArrayList<EffectInfo>();
		
		effects.add(new EffectInfo(R.string.none_eff_txt, EffectInfo.ACT_EFFECT_NONE));
		effects.add(new EffectInfo(R.string.vaola_eff_txt, EffectInfo.ACT_EFFECT_VAOLA));
		effects.add(new EffectInfo(R.string.sepia_eff_txt, EffectInfo.ACT_EFFECT_SEPIA));
		effects.add(new EffectInfo(R.string.niera_eff_txt, EffectInfo.ACT_EFFECT_NIERA));
		effects.add(new EffectInfo(R.string.grayscale_eff_txt, EffectInfo.ACT_EFFECT_GRAYSCALE));
		effects.add(new EffectInfo(R.string.dioma_eff_txt, EffectInfo.ACT_EFFECT_DIOMA));
		effects.add(new EffectInfo(R.string.reloo_eff_txt, EffectInfo.ACT_EFFECT_RELOO));
		effects.add(new EffectInfo(R.string.melli_eff_txt, EffectInfo.ACT_EFFECT_MELLI));
		effects.add(new EffectInfo(R.string.vombe_eff_txt, EffectInfo.ACT_EFFECT_VOMBE));
		effects.add(new EffectInfo(R.string.degao_eff_txt, EffectInfo.ACT_EFFECT_DEGAO));
		effects.add(new EffectInfo(R.string.lutto_eff_txt, EffectInfo.ACT_EFFECT_LUTTO));
		
		return effects;
	}
	
	public void createPreview(final Button btn, BaseDrawable obj, final int size, final int effID){
		
		Bitmap bmp = obj.getPreview(size);
		// Makes a mutable ARGB_8888 copy, so the effect works on a separate bitmap from the one
		// getPreview returned.
		Bitmap bmpCopy = bmp.copy(Config.ARGB_8888, true);
		
		new EffectThread(null, bmpCopy, effID, new IEffectCallBack() {
			
			@Override
			public void onApply(Bitmap result) {
				// Uses the context stored by the latest getInstance call.
				final Drawable imgD = new BitmapDrawable(contex.getResources(), result);
				btn.setCompoundDrawablesWithIntrinsicBounds(null, imgD, null, null);
				btn.setVisibility(View.VISIBLE);
		    	// Slides the button up from 100 pixels below its place over 200 ms, and fillAfter
		    	// keeps it at the end position.
		    	Animation animSlide = new TranslateAnimation(0, 0, 100, 0);
		    	animSlide.setDuration(200);
		    	animSlide.setFillAfter(true);
		    	btn.setAnimation(animSlide);

			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {""});
	}
	
	public void useEffectInBackground(final ProgressBar progress, final Bitmap srcBmp, final int effectID,
			final IEffectCallBack callBack){
		// The progress bar may be null, and the callback gets the result on the main thread.
		new EffectThread(progress, srcBmp, effectID, callBack).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
	}
	
	public void setContext(Context context) {
		contex = context;
	}
	
}

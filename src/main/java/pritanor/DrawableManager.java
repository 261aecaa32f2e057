/*
 * Keeps an ID-keyed registry of drawables along with the currently selected ID, and loads bitmaps
 * off the main thread for stickers, frames and photos. Each loader is an AsyncTask that shows the
 * given progress bar when it is constructed and decodes in doInBackground. It then hides the bar
 * and hands the bitmap, or null on failure, to an IEffectCallBack on the main thread.
 * createSticker and loadPhotoObj wrap that bitmap in a DrawableObject or PhotoObject before
 * calling an IDrawableCreationCallBack. Every task runs on the shared thread-pool executor, so
 * several loads can overlap.
 */
package pritanor;

import LanreRa.stickerInfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import interfaces.IDrawableCreationCallBack;
import interfaces.IEffectCallBack;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class DrawableManager {
	
	public static int NO_SELECTION = -1;

	private HashMap<Integer, BaseDrawable> objs;
	
	/**
	 * This field is public and mutable. Only setSelectedID also refreshes the UI buttons, so
	 * direct writes to the field skip that refresh.
	 */
	public int SELECTED_OBJECT = NO_SELECTION;
	
	public static DrawableManager getInstance(){
		return SingletonHolder.instance;
	}
	
	/**
	 * Holder idiom: the instance is built the first time getInstance touches this class, and JVM
	 * class initialization makes that happen exactly once.
	 */
	private static class SingletonHolder{
		private static final DrawableManager instance = new DrawableManager();
	}
	
	public void setSelectedID(int id){
		SELECTED_OBJECT = id;
		// getObject returns null for NO_SELECTION or for any ID that was never pushed, and in that
		// case prepareButtons receives null.
		UIController.getInstance().prepareButtons(this.getObject(SELECTED_OBJECT));
	}
	
	private DrawableManager(){
		objs = new HashMap<Integer, BaseDrawable>();
	}
	
	public void pushObject(BaseDrawable obj){
		// Objects are keyed by their ID, so pushing a second object with the same ID replaces the
		// first.
		objs.put(obj.ID, obj);
	}
	
	public BaseDrawable getSelectedObj(){
		if(objs.containsKey(SELECTED_OBJECT)){
			return objs.get(SELECTED_OBJECT);
		}else{
			return null;
		}
	}
	
	public BaseDrawable getObject(final int ID){
		if(objs.containsKey(ID)){
			return objs.get(ID);
		}else{
			return null;
		}
	}
	
	public void remObj(final int nId){
		// Unknown IDs are ignored.
		if(objs.containsKey(nId)){
			objs.remove(nId);
		}
	}
	
	
	
	
	public void createSticker(final Context context, final ProgressBar progress, final stickerInfo info,
			final IDrawableCreationCallBack callBack, final float frScale){
		
		// If the asset is missing or cannot be decoded, the result is null and the creation
		// callback is not called at all.
		new LoadStickerThread(context, progress, info.path, new IEffectCallBack() {
			
			@Override
			public void onApply(Bitmap result) {
				if(callBack!=null && result != null)
					callBack.onCreate(new DrawableObject(result, context, frScale));
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
		
	}
	
	
	
	public void loadFrame(final ProgressBar progress, final String path, 
			final IEffectCallBack callBack){
		
		// Hands the decoded bitmap, or null, straight to the caller's callback without wrapping
		// it.
		new LoadFrameThread(progress, path, callBack).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
		
	}
	
	
	public void loadPhotoObj(final Context context, final ProgressBar progress, final Uri uri, final float size, 
			final IDrawableCreationCallBack callBack, final float frScale){
		
		new LoadPhotoThread(context, progress, uri, size, new IEffectCallBack() {
			
			@Override
			public void onApply(Bitmap result) {
				// A failed load reaches the callback as null, so the canvas ends its loading state.
				if(callBack!=null)
					callBack.onCreate(result != null ? new PhotoObject(result, context, frScale) : null);
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
		
	}
	
	public void loadBitmap(final Context context, final ProgressBar progress, final Uri uri, final float size, 
			final IEffectCallBack callBack){
		
		// Uses the same downscaling path as loadPhotoObj, but the caller gets the bare bitmap
		// instead of a PhotoObject.
		new LoadPhotoThread(context, progress, uri, size, callBack).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
		
	}
	
	/**
	 * Inner task that reads a file from the app's assets by its relative path.
	 */
	public class LoadStickerThread extends AsyncTask<String, Integer, Bitmap>{
		
		private String name;
		private IEffectCallBack callBack;
		private Context context;
		private ProgressBar progress;
		
		public LoadStickerThread(Context context, final ProgressBar progress, String name, IEffectCallBack callBack){
			this.name = name;
			this.context = context;
			this.callBack = callBack;
			this.progress = progress;
			
			// This runs in the constructor, so the task must be created on the main thread. Max
			// and progress are both 100, so the bar shows as full rather than tracking real
			// progress.
			if(this.progress != null){
				this.progress.setVisibility(View.VISIBLE);
				this.progress.setMax(100);
				this.progress.setProgress(100);
			}
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			// try-with-resources closes the asset stream, and an IOException leaves bitmap null.
			try (InputStream is = context.getAssets().open(this.name)) {
				 bitmap = BitmapFactory.decodeStream(is);
			} catch (IOException e) {
			} 
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if(progress!=null) progress.setVisibility(View.INVISIBLE);
			if(callBack!=null)
				callBack.onApply(result);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		
	}
	
	/**
	 * Performs the same asset load as LoadStickerThread, but it is static, so it can be created
	 * without a DrawableManager instance.
	 */
	public static class LoadFromResThread extends AsyncTask<String, Integer, Bitmap>{
		
		private String name;
		private IEffectCallBack callBack;
		private Context context;
		private ProgressBar progress;
		
		public LoadFromResThread(Context context, final ProgressBar progress, String name, IEffectCallBack callBack){
			this.name = name;
			this.context = context;
			this.callBack = callBack;
			this.progress = progress;
			
			if(this.progress != null){
				this.progress.setVisibility(View.VISIBLE);
				this.progress.setMax(100);
				this.progress.setProgress(100);
			}
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			try (InputStream is = context.getAssets().open(this.name)) {
				 bitmap = BitmapFactory.decodeStream(is);
			} catch (IOException e) {
			} 
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if(progress!=null) progress.setVisibility(View.INVISIBLE);
			if(callBack!=null)
				callBack.onApply(result);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		
	}

	
	/**
	 * Reads from a filesystem path rather than from the app's assets.
	 */
	public class LoadFrameThread extends AsyncTask<String, Integer, Bitmap>{
		
		private String name;
		private IEffectCallBack callBack;
		private ProgressBar progress;
		
		public LoadFrameThread(final ProgressBar progress, String name, IEffectCallBack callBack){
			this.name = name;
			this.callBack = callBack;
			this.progress = progress;
			
			if(this.progress != null){
				this.progress.setVisibility(View.VISIBLE);
				this.progress.setMax(100);
				this.progress.setProgress(100);
			}
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			try {
				 FileInputStream is = null;
				 is = new FileInputStream(this.name);
				 bitmap = BitmapFactory.decodeStream(is);
				 is.close();
			} catch (IOException e) {
			} 
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if(progress!=null) progress.setVisibility(View.INVISIBLE);
			if(callBack!=null)
				callBack.onApply(result);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		
	}
	
	/**
	 * Loads an image from a content Uri and decodes it at a reduced resolution, so that its larger
	 * side ends up near a bound derived from ssize.
	 */
	public class LoadPhotoThread extends AsyncTask<String, Integer, Bitmap>{
		
		private Uri muri;
		private IEffectCallBack callBack;
		private Context context;
		private float ssize;
		private ProgressBar progress;
		
		public LoadPhotoThread(Context context, final ProgressBar progress, Uri muri, float ssize, IEffectCallBack callBack){
			this.muri = muri;
			this.context = context;
			this.callBack = callBack;
			this.ssize = ssize;
			this.progress = progress;
			
			if(this.progress != null){
				this.progress.setVisibility(View.VISIBLE);
				this.progress.setMax(100);
				this.progress.setProgress(100);
			}
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			
			// smallest power of two not below the requested size, capped at 1024
			float newSize = 2;
			
			// Finds the smallest power of two not below ssize. For example, ssize 600 doubles 2,
			// 4, …, 512, 1024 and stops at 1024. Any ssize of 2 or less leaves the value at 2.
			while(newSize < ssize){
				newSize*=2;
			}
			
			// Caps the bound at 1024 and adds one, so the bound is at most 1025. For example,
			// ssize 300 gives 513, and ssize 2000 gives 1025.
			newSize = newSize > 1024 ? 1024 + 1  : newSize + 1;
			
			try {
                InputStream is = context.getContentResolver().openInputStream(muri);
                BitmapFactory.Options o = new BitmapFactory.Options();
                // This first pass decodes only the header, to read outWidth and outHeight without
                // allocating pixels. The stream has been consumed, so it is closed and reopened
                // for the real decode.
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is, null, o);
                is.close();

                int scale = 1;
                if (o.outHeight > (int)newSize || o.outWidth > (int)newSize) {
                    // log(bound/maxSide)/log(0.5) equals log2(maxSide/bound), rounded to a whole
                    // exponent of two. Example: a 4000x3000 image with bound 1025 gives
                    // log2(3.90)≈1.96, which rounds to 2, so scale is 4 and the image decodes at
                    // 1000x750. Because of the rounding, a side of 1400 gives exponent 0 and scale
                    // 1.
                    scale = (int)Math.pow(2, (int) Math.round(
                    		Math.log( (int)newSize /
                            (double) Math.max(o.outHeight, o.outWidth)) / 
                            Math.log(0.5)));
                }

                BitmapFactory.Options o2 = new BitmapFactory.Options();
                // inSampleSize keeps one pixel in every scale pixels along each dimension. A value
                // of 1 decodes at full size.
                o2.inSampleSize = scale;
                is = context.getContentResolver().openInputStream(muri);
                bitmap = BitmapFactory.decodeStream(is, null, o2);
                is.close();

            } catch (java.io.IOException e) {
            }
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if(progress!=null) progress.setVisibility(View.INVISIBLE);
			if(callBack!=null)
				callBack.onApply(result);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		
	}
	
	
	/**
	 * Returns the same value as the public SELECTED_OBJECT field, which is NO_SELECTION (-1) until
	 * an ID is set.
	 */
	public int getSelectedID() {
		
		return SELECTED_OBJECT;
	}
	
}

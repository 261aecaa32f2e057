/*
 * Loads images into ImageViews and keeps at most one ImageStorage task per view, in a shared map
 * keyed by the view's hash code. Starting a new load for a view first cancels that view's
 * unfinished task, so a reused view does not show a stale image.
 */
package tools;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.HashMap;

public class ImageHelper {
	/**
	 * Static, so entries persist across calls; a finished task stays in the map until the same
	 * view is loaded again.
	 */
	private static HashMap<Integer, ImageStorage> workers = new HashMap<Integer, ImageStorage>();
	private ImageHelper(){
	}
	public static ImageHelper getInstance(){
		return SingletonHolder.instance;
	}
	public void setPicture(ImageView frame, String url, ProgressBar prog,Context app){
		ImageStorage.Init(app);
		if(workers.containsKey(frame.hashCode())){
			if(workers.get(frame.hashCode()).getStatus() != AsyncTask.Status.FINISHED){
				frame.setAnimation(null);
				workers.get(frame.hashCode()).cancel(true);
			}
		}
		// After any cancel the entry is removed, and the view is cleared before the new image
		// arrives.
		workers.remove(frame.hashCode());
		frame.setImageBitmap(null);
		String path = ImageStorage.getFileName(url, app);
		// A non-null path means a local copy exists, which is decoded at once on the calling
		// thread; otherwise a new task is started and stored.
		if(path != null)
			frame.setImageDrawable(new BitmapDrawable(app.getResources(), BitmapFactory.decodeFile(path)));
		else
			workers.put(frame.hashCode(), (ImageStorage) new ImageStorage(app, frame, prog, true).execute(url));
		
	}

	/**
	 * Unlike setPicture, this neither clears the current image nor checks for a local copy, and it
	 * builds the task with false as its last argument.
	 */
	public void setPictureNoCashe(ImageView frame, String url, ProgressBar prog, Context app){
		ImageStorage.Init(app);
		if(workers.containsKey(frame.hashCode())){
			if(workers.get(frame.hashCode()).getStatus() != AsyncTask.Status.FINISHED){
				frame.setAnimation(null);
				workers.get(frame.hashCode()).cancel(true);
			}
		}
		workers.put(frame.hashCode(), (ImageStorage) new ImageStorage(app, frame, prog, false).execute(url));
	}
	private static class SingletonHolder {
		private static final ImageHelper instance = new ImageHelper();
	}
}

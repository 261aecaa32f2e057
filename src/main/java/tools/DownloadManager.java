/*
 * Downloads one frame image from the content server into the app's external cache and reports the
 * result through a callback. A single shared manager holds the running DownloadFile task. That
 * task shows a horizontal progress dialog, reads the file in 1024-byte chunks on a background
 * thread and, on success, sends a timing hit to analytics before calling back. dismissDialog and
 * restoreDialog let a screen drop the dialog and rebuild it on a new context while the task keeps
 * running, with a new callback swapped in. The held task is cleared once a non-null callback has
 * been delivered.
 */
package tools;

import DataHelpers.ContentHelper;

import LanreRa.frameInfo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;

import interfaces.IFrameDownloadCallBack;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import tortevan.es.R;

public class DownloadManager {
	private DownloadFile downloader = null;
	private Context contex;
	/**
	 * Every call replaces the stored context, so the most recent caller's context is used by the
	 * next download.
	 */
	public static DownloadManager getInstance(Context context) {
		SingletonHolder.instance.setContext(context); 
		return SingletonHolder.instance;
	}
	
	/**
	 * Returns null until a context has been set through the other getInstance, restoreDialog or
	 * setContext.
	 */
	public static DownloadManager getInstance() {
		if (SingletonHolder.instance.contex != null)
			return SingletonHolder.instance;
		return null;
	}
	
	/**
	 * The holder class defers building the instance until first use and relies on class
	 * initialisation to create it exactly once.
	 */
	private static class SingletonHolder {
		private static final DownloadManager instance = new DownloadManager();
	}
	
	private DownloadManager() {
		
	}
	/**
	 * Starts a new task and stores it, replacing any previous reference. The wrapper callback
	 * forwards the result and then drops the stored task, so dismissDialog and restoreDialog stop
	 * acting on it.
	 */
	public void DownloadFrame(final frameInfo frame, final IFrameDownloadCallBack cb) {
		downloader = new DownloadFile(contex, frame, new IFrameDownloadCallBack() {
			
			@Override
			public void onDownload(frameInfo info) {
				if(cb != null){
					cb.onDownload(info);
					downloader = null;
				}
			}
		});
		// doInBackground ignores its arguments, so a single empty string is passed only to satisfy
		// execute.
		String[] uri = {""}; 
		downloader.execute(uri);		
	}
	public void dismissDialog() {
		if(downloader !=null)
			downloader.hideDialog();
	}
	/**
	 * Rebuilds the dialog on the new context and rebinds the callback, so the result reaches the
	 * caller that now owns the screen. With no task held, only the context is updated.
	 */
	public void restoreDialog(Context context, final IFrameDownloadCallBack cb) {
		contex = context;
		if(downloader !=null){
			downloader.recreateDialog(context);
			downloader.setCallBack(new IFrameDownloadCallBack() {
				
				@Override
				public void onDownload(frameInfo info) {
					if(cb != null){
						cb.onDownload(info);
						downloader = null;
					}
				}
			});
		}
		
		
	}
	
	
	public void setContext(Context context){
		contex = context;
	}
	
	public class DownloadFile extends AsyncTask<String, Integer, Boolean> {
		private String path = null;
		private frameInfo frame;
		/**
		 * Volatile because the cancel listener clears it on the main thread while the read loop
		 * checks it on the background thread.
		 */
		private volatile boolean running = true;
		private IFrameDownloadCallBack callBack;
		private ProgressDialog mDownloadProgressDialog;
		private Context context;
		private long startTime;
		
		
		/**
		 * Counts as online only when an active network exists and reports itself both available
		 * and connected.
		 */
		public boolean isOnline(){
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) 
			{ 
				return true; 
			} 
			else 
				return false; 
		}
		public void recreateDialog(Context newContext){
			context = newContext;
			// A cancelled or finished task gets no new dialog, since nothing would ever dismiss it.
			if(running){
				mDownloadProgressDialog = new ProgressDialog(newContext);
				mDownloadProgressDialog.setMessage(newContext.getString(R.string.downloading));
				mDownloadProgressDialog.setIndeterminate(false);
				mDownloadProgressDialog.setMax(100);
				mDownloadProgressDialog
						.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mDownloadProgressDialog.setCancelable(true);
				mDownloadProgressDialog.setCanceledOnTouchOutside(false);
				mDownloadProgressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
	
							@Override
							public void onCancel(DialogInterface dialog) {
								DownloadFile.this.cancel(true);
								running = false;				
							}
						});
				mDownloadProgressDialog.show();
			}
		}
		
		public void hideDialog(){
			if(mDownloadProgressDialog != null){
				mDownloadProgressDialog.dismiss();
				mDownloadProgressDialog = null;
			}
		}
		
		
		/**
		 * The file URL is the server address followed by the frame type and name; type 3 and name
		 * a.png give the server address plus "3/a.png". The dialog is only built here and is shown
		 * later by onPreExecute.
		 */
		public DownloadFile(Context contex, frameInfo frame,
				IFrameDownloadCallBack callBack) {
			context = contex;
			this.callBack = callBack;
			this.frame = frame;
			startTime = System.currentTimeMillis();
			this.path = ContentHelper.getInstance(contex).getServer() + String.valueOf(frame.frameType) + File.separator
				+ frame.name;
			mDownloadProgressDialog = new ProgressDialog(context);
			mDownloadProgressDialog.setMessage(context.getString(R.string.downloading));
			mDownloadProgressDialog.setIndeterminate(false);
			mDownloadProgressDialog.setMax(100);
			mDownloadProgressDialog
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mDownloadProgressDialog.setCancelable(true);
			mDownloadProgressDialog.setCanceledOnTouchOutside(false);
			mDownloadProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							DownloadFile.this.cancel(true);
							running = false;				
						}
					});
		}

		/**
		 * Runs instead of onPostExecute after a cancel, so the callback and analytics are skipped
		 * and only the dialog is closed.
		 */
		@Override
        protected void onCancelled() {
			running = false;
			if(mDownloadProgressDialog != null){
				mDownloadProgressDialog.dismiss();
				mDownloadProgressDialog = null;
			}
	    }
		/**
		 * The length comes from one connection, while the body is read through a separate
		 * url.openStream call. URLConnection reports -1 when the server sends no length.
		 */
		private boolean TryDownload() throws Exception{
			URL url = new URL(path);
            URLConnection conexion = url.openConnection();
            conexion.connect();

            int lenghtOfFile = conexion.getContentLength();

            InputStream input = new BufferedInputStream(url.openStream());
            File path = new File(contex.getExternalCacheDir() + File.separator 
				+ "frames" + File.separator + String.valueOf(frame.frameType) 
				+ File.separator);
			// An empty .nomedia file keeps Android media scanners from listing the cached frames.
			path.mkdirs();	
			File noMediaFile = new File(path, ".nomedia");
			if(!noMediaFile.exists())
				noMediaFile.createNewFile();
			File file = new File(path, frame.name);
			// Rejects names that resolve outside the type folder, such as one containing "../",
			// before any file is opened for writing.
			if(!isInsideFolder(path, file)){
				input.close();
				throw new java.io.IOException("Invalid frame name");
			}
           
            OutputStream output = new FileOutputStream(file);
            
            byte data[] = new byte[1024];
 
            long total = 0;
            int count;
            try {
            // Stops early once running turns false, which the dialog's cancel listener does. Each
            // chunk reports the bytes read so far and the total length.
            while ((count = input.read(data)) != -1 && running) {
                total += count;
                publishProgress((int)total, lenghtOfFile);
                output.write(data, 0, count);
            }
            output.flush();            
            } finally {
            output.close();
            input.close();
            }
            
            // a cancelled download leaves no partial file behind
            if(running == false && file.exists()){
            	file.delete();
            }
            
            // Returns false after a cancel, so doInBackground reports failure.
            return running;
		}
		/**
		 * Compares canonical paths, so ".." segments and links are resolved first. The added
		 * trailing separator keeps folder frames/1 from accepting frames/10/x.png.
		 */
		private boolean isInsideFolder(File folder, File file) throws java.io.IOException {
			String base = folder.getCanonicalPath();
			if(!base.endsWith(File.separator))
				base += File.separator;
			return file.getCanonicalPath().startsWith(base);
		}
		@Override
		protected Boolean doInBackground(String... arg0) {
			if (isOnline()==false)
				return false;
			try {
				return TryDownload();
			} catch (Exception e) {
				return false;
			}
	    }
		
		@Override
        protected void onPreExecute() {
			if(mDownloadProgressDialog != null){
				mDownloadProgressDialog.show();
				mDownloadProgressDialog.setProgress(0);
			}
	    }
		
		@Override
        protected void onProgressUpdate(Integer... progress) {
			if(mDownloadProgressDialog != null){
				mDownloadProgressDialog.setMax((int) (progress[1]/1024.0f));
				mDownloadProgressDialog.setProgress((int) (progress[0]/1024.0f));
			}
	    }
		
		@Override
        protected void onPostExecute(Boolean result) {
			// Clearing running here means a later recreateDialog shows no dialog for a finished
			// task.
			running = false;
			if(mDownloadProgressDialog != null){
				mDownloadProgressDialog.dismiss();
				mDownloadProgressDialog = null;
			}
			if(result){
				// The timing value is the number of milliseconds since the task was constructed,
				// so it includes the connectivity check.
				GAnalyticsHelper.getInstance(context).getTracker().send(new HitBuilders.TimingBuilder()
				.setCategory(context.getResources().getString(R.string.ga_event_category_frame_engine))
				.setValue(System.currentTimeMillis() - startTime)
				.setVariable(context.getResources().getString(R.string.ga_event_var_download_time))
				.setLabel(context.getResources().getString(R.string.ga_event_label_download_time))
				.build());
				if(callBack != null){
				callBack.onDownload(frame);
				}}
			else {
				Toast.makeText(context, contex.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
			}
		}		
		public void setCallBack(IFrameDownloadCallBack callBack){
			this.callBack = callBack;
		}
	}
}

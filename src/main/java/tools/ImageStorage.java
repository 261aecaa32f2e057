/*
 * Loads one image URL into an ImageView on a background task, using a shared Cache folder under
 * the external cache directory where each file is named by the MD5 hex of its URL. A static
 * synchronized set of cached names, filled once by Init from a folder listing and extended after
 * each complete download or addToCache, decides cache hits without touching the disk. On a miss
 * with a network connection, the URL is streamed into its cache file while progress goes to an
 * optional ProgressBar. onPreExecute saves the view's background and scale type and shows a stub;
 * onPostExecute or onCancelled restore them.
 */
package tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;

import core.Core;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import tortevan.es.core.R;

/**
 * Execute with the URL as the first argument; only urls[0] is read, and the result is the decoded
 * Bitmap or null.
 */
public class ImageStorage extends AsyncTask<String, Integer, Bitmap> {

	private WeakReference<ProgressBar> progressBar;
	private WeakReference<ImageView>  bmImage;
	/**
	 * Written on the background thread before the download starts and read in onCancelled on the
	 * UI thread; stays null until a download begins.
	 */
	private volatile String filePath;
	/**
	 * Set only after a download has been fully written and listed, which tells onCancelled to keep
	 * the file.
	 */
	private boolean correctFinish = false;
	private ScaleType scaleType = ScaleType.CENTER;
	private boolean userChache = true;
	private String folderName;
	Drawable backgroung;
    /**
     * Static, so the context from the most recent constructor or Init call serves every instance
     * and the static helpers.
     */
    private static Context contex;
    private static boolean bInited =false;
    /**
     * Holds the MD5 names of files in the cache folder; lookups consult only this set, never the
     * disk.
     */
    private static Set<String> file_list = Collections.synchronizedSet(new HashSet<String>());
    int bgColor;
    
    
    /**
     * With useChache false, a listed file is ignored and the image is downloaded again,
     * overwriting the cached copy.
     */
    public ImageStorage(Context contex, ImageView image, ProgressBar bar, boolean useChache){
    	 
        this.contex = contex;
        bmImage = new WeakReference<ImageView>(image);
        progressBar = new WeakReference<ProgressBar>(bar);
        userChache = useChache;
        folderName = Core.FOLDER_NAME;
        Init(contex);
        
    }
    
    public static void PushFIleToList(String fN){
    	file_list.add(fN);
    }
    
    /**
     * The flag is set before the scan, so a failing scan is not retried. The .nomedia marker is
     * the Android convention that keeps media scanners out of the folder.
     */
    public static void Init(Context cnt){
    	contex = cnt;
    	if(!bInited){
        	bInited = true;
        	try {
    			File folder = new File(cnt.getExternalCacheDir() + File.separator + "Cache" + File.separator);
    			folder.mkdirs();
    			File f1 = new File (folder, ".nomedia");
    			if(!f1.exists()){
    				f1.createNewFile();
    			}
    			File[] files = folder.listFiles();
    			if(files != null){
    			for(int i=0;i<files.length;i++)
    				   file_list.add(files[i].getName());
    			}
    		} catch (IOException e1) {
    			e1.printStackTrace();
    		}
        }
    	
    	
    	
    }
    

    /**
     * Gives 32 lowercase hex digits, two per digest byte; for a byte of -1, a becomes 0xFF + 0x100
     * = 0x1FF, printed as 1ff and kept as ff. Returns an empty string when MD5 is unavailable.
     */
    private static String md5Calc(String link) {
        MessageDigest md5 = null;
        String retStr = "";
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(link.getBytes());
            byte[] b = md5.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < b.length; i++)
            {
                // adding 0x100 keeps a leading zero, which substring(1) then exposes
                int a = b[i] & 0xFF;
                a += 0x100;
                sb.append(Integer.toString(a , 16).substring(1));
            }
            return sb.toString();


        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();  
        }
        return retStr;
    }

    private static boolean isExist(String link) {
        boolean exist = false;
        if(file_list.contains(md5Calc(link))){
            exist = true;
        }
        return exist;
    }
    
    
    public static String getFileName(String link, Context contex) {
        String retStr = null;
        if(file_list.contains(md5Calc(link))){
            retStr = contex.getExternalCacheDir() + File.separator + "Cache" + File.separator + 
                    md5Calc(link);
        }
        return retStr;
    }
    
    
    /**
     * Moves, not copies, the file at fN into the cache under the hash of link, then lists that
     * name; it relies on the static context, so Init or a constructor must run first.
     */
    public static void addToCache(String link, String fN){
    	File f = new File(fN);
    			File folder = new File(contex.getExternalCacheDir() + File.separator + "Cache" + File.separator);
    			folder.mkdirs();
    					
   	 File to = new File(contex.getExternalCacheDir() + File.separator + "Cache" + File.separator + md5Calc(link));
   	 f.renameTo(to);
   
    	PushFIleToList(md5Calc(link));
    }
    
    
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager)contex.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {
            return true;
        }
        return false;
    }
    
    
    @Override
    protected Bitmap doInBackground(String... urls) {
    	{
    		// A cache hit needs the name to be listed and caching to be enabled; the file is then
    		// decoded straight from disk.
    		String urldisplay = urls[0];
    		if(isExist(urldisplay) && userChache){
    			return BitmapFactory.decodeFile(contex.getExternalCacheDir() + File.separator + "Cache" + File.separator + md5Calc(urldisplay));
    		} else {
    			if(isOnline()){
    				InputStream input = null;
    				OutputStream output = null;
    				try {
    					URL url = new URL (urldisplay);
    					URLConnection conection = url.openConnection();
    					conection.connect();
    					// This is -1 when the server sends no length; such a download is complete when
    					// the stream ends without a cancel.
    					int lenghtOfFile = conection.getContentLength();
    					
    					input = new BufferedInputStream(conection.getInputStream());
    					File folder = new File(contex.getExternalCacheDir() + File.separator + "Cache" + File.separator );
    					folder.mkdirs();
    					File f = new File (folder, md5Calc(urldisplay));
    					// Recorded before any byte is written, so that the catch block and
    					// onCancelled can delete a partial file.
    					filePath = folder + File.separator + md5Calc(urldisplay);
    					output = new FileOutputStream(f);
    					byte data[] = new byte[1024];
    					long total =0;
    					int count;
    					// Stops at the end of the stream or as soon as the task is cancelled; each
    					// read of up to 1024 bytes publishes the running total and the expected
    					// length.
    					while((count = input.read(data)) != -1 && !isCancelled()){
    						total +=count;
    						publishProgress((int)total, lenghtOfFile);
    						output.write(data, 0, count);
    					}
    					
    					output.flush();
    					output.close();
    					// only a complete download is registered in the cache
    					if(total == lenghtOfFile || (lenghtOfFile == -1 && !isCancelled())){
    						correctFinish = true;
    						PushFIleToList(md5Calc(urldisplay));
    						input.close();
    						return BitmapFactory.decodeFile(contex.getExternalCacheDir() + File.separator + "Cache" + File.separator + md5Calc(urldisplay));
    					}else {
    						// A short or cancelled download, such as 3072 of 5000 bytes, is
    						// deleted and nothing is listed.
    						f.delete();
    					return null;
    					     }
    				} catch (Exception e) {
    					e.printStackTrace();
    					// a download cut off part-way leaves no file to be listed as cached later
    					if(filePath != null) new File(filePath).delete();
    				} finally {
    					try {
    						if(output != null) output.close();
    						if(input != null) input.close();
    					} catch (IOException e) {
    						e.printStackTrace();
    					}
    				}
    				
    				return null;
    			} else 	return null;
    			
    		}
    		
    	}
    }

    /**
     * Runs on the UI thread before doInBackground: the background is stashed and cleared, a stub
     * image is shown fitted to the view, and the bar shows 0 of 100 until the first update.
     */
    protected void onPreExecute(){
    	if(bmImage != null){
    	 ImageView image = bmImage.get();
    		if(image != null){
    			
    			backgroung = image.getBackground();
    		image.setBackgroundDrawable(null);
    		
    		image.setImageResource(R.drawable.super_stub);
    		scaleType = image.getScaleType();
    		image.setScaleType(ScaleType.FIT_CENTER);
    		}
    		if(progressBar!=null){
    			ProgressBar bar = progressBar.get();
    			if(bar != null){
    				
    				bar.setMax(100);
    				
    				bar.setVisibility(View.VISIBLE);
    				bar.setProgress(0);
    				
    			}
    		}
    	}
    }
    
    /**
     * Shows kilobytes: for a 5000-byte file after 2048 bytes, max is 5000/1024 = 4 and progress is
     * 2048/1024 = 2. An unknown length of -1 gives a max of 0.
     */
    protected void onProgressUpdate(Integer...params){
    	
    	if(progressBar!=null){
			ProgressBar bar = progressBar.get();
			if(bar != null){
				
				bar.setMax((int)(params[1]/1024.0F));
				
				bar.setProgress((int)(params[0]/1024.0F));
				}
    	
    }
    
    }
    
    

    /**
     * On a null result the stub image stays, but the saved scale type and background are still
     * restored.
     */
    protected void onPostExecute(Bitmap result) {
    	
    	if(progressBar!=null){
			ProgressBar bar = progressBar.get();
			if(bar != null){
				
			
				
				bar.setVisibility(View.INVISIBLE);
				}
    	
    }
    	if(bmImage != null){
       	 ImageView image = bmImage.get();
        	if(image != null){   
        	if(result != null){
       	image.setImageDrawable(new BitmapDrawable(contex.getResources(),result));
        	}
       	
       	 image.setScaleType(scaleType);
       	image.setBackgroundDrawable(backgroung);
        	}
    }
    }
    
    /**
     * AsyncTask calls this instead of onPostExecute after a cancel; an incomplete file is deleted
     * and the stub is left in place.
     */
    protected void onCancelled(){
    	
    	if(!correctFinish ){
			if (filePath != null) {
				File f = new File(filePath);
				if (f.exists()) {
					f.delete();
				}
			}
		}
    	
    	if(progressBar!=null){
			ProgressBar bar = progressBar.get();
			if(bar != null){
				
			
				
				bar.setVisibility(View.INVISIBLE);
				}
    	
    	}
    	
    	if(bmImage != null){
          	 ImageView image = bmImage.get();
           	if(image != null){   
          
           	 image.setScaleType(scaleType);
          	image.setBackgroundDrawable(backgroung);
           	}
       }
    	
    }
   
    }

/*
 * Uploads one file in the background as a multipart POST to the upload.php endpoint under
 * Core.HOST, carrying the session token, a type part and the file. doInBackground builds a
 * CustomMultiPartEntity whose listener converts bytes written into a percentage for an optional
 * ProgressBar. It sends the body over an HttpURLConnection and returns the response text only for
 * HTTP 200. onPostExecute runs on the UI thread and calls each ok listener with that text, or each
 * error listener with a no_response VolleyError when the result is null; listeners added after
 * completion are never called.
 */
package worker;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import core.Core;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class UploadTask extends AsyncTask<String, Integer, String> {

		private ArrayList<Response.Listener<String>> onResponseOk = new ArrayList<Response.Listener<String>>();
		private ArrayList<Response.ErrorListener> onResponseError = new ArrayList<Response.ErrorListener>();
		private ProgressBar  progressBar;
		int lastPercent = 0;
		/**
		 * Full body length in bytes, read from the entity before writing starts so progress can be
		 * computed as a fraction of it.
		 */
		private long totalSize = 0;

		 public UploadTask(Context ctx, int requestType, ProgressBar bar) {
			 progressBar = bar;
			 // The bar is scaled from 0 to 100 because the task publishes percentages.
			 if (progressBar != null){
				 progressBar.setMax(100);
				 progressBar.setProgress(0);
			 }
		 }
		 
	    public void addOkCallback(Response.Listener<String> call){
	    	onResponseOk.add(call);
	    }
	    public void addErrorCallback(Response.ErrorListener call){
	    	onResponseError.add(call);
	    }
	    
	    private void riseResponseOk(String response){
	    	for (int i=0; i<onResponseOk.size(); i++){
	    		onResponseOk.get(i).onResponse(response);
	    	}
	    }
	    
	    private void riseResponseError(String message){
	    	for (int i=0; i<onResponseError.size(); i++){
	    		onResponseError.get(i).onErrorResponse(new VolleyError(message));
	    	}
	    }
	    
	    /**
	     * Concatenates the response lines with their line breaks dropped; an IOException while
	     * reading returns what was collected so far.
	     */
	    private static String readStream(InputStream is) {
	        StringBuilder sb = new StringBuilder();
	        BufferedReader br = null;
	        try {
	            br = new BufferedReader(new InputStreamReader(is));
	            String line;
	            while ((line = br.readLine()) != null) {
	                sb.append(line);
	            }
	        } catch (IOException e) {
	            e.printStackTrace();
	        } finally {
	            if (br != null) {
	                try {
	                    br.close();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	            }
	        }
	        return sb.toString();
	    }

		
		@Override
		protected String doInBackground(String... fileName) {
			
			 // Only the first path argument is sent.
			 String source = fileName[0];
			 HttpURLConnection conn = null;
		        try 
		        {        


		            CustomMultiPartEntity request = new CustomMultiPartEntity(new ProgressListener(){

						@Override
						public void transferred(long num) {
							 // Called on the background thread after every write; 750 bytes of a
							 // 3000-byte body publishes 25.
							 publishProgress((int) ((num / (float) totalSize) * 100));
						}});

		            request.addPart("token", new StringBody(Core.getSid()));
		            // The type part is sent as the decimal text of Core.IMAGE_TYPE.
		            request.addPart("type", new StringBody(String.valueOf(Core.IMAGE_TYPE)));
		            request.addPart("uploaded_file", new FileBody(new File(source)));

		            totalSize = request.getContentLength();

		            String urlStr = Core.HOST + "xml/upload.php";


		            URL url = new URL(urlStr);
		            conn = (HttpURLConnection) url.openConnection();
		            conn.setReadTimeout(10000 /*milliseconds*/);
		            conn.setConnectTimeout(15000 /* milliseconds */);
		            conn.setRequestMethod("POST");
		            conn.setUseCaches(false);
		            conn.setDoInput(true);
		            conn.setDoOutput(true);

		            conn.setRequestProperty("Connection", "Keep-Alive");
		            // Length and content type are taken from the entity; the content type includes
		            // the boundary that separates the parts.
		            conn.addRequestProperty("Content-length", request.getContentLength()+"");
			        conn.addRequestProperty(request.getContentType().getName(), request.getContentType().getValue());
		            

		            OutputStream os = conn.getOutputStream();
		            request.writeTo(conn.getOutputStream() );
		            os.close();
		            // The connection is already open once getOutputStream has been called, so this
		            // call changes nothing.
		            conn.connect();

		            int response = conn.getResponseCode();
		            // Non-200 statuses and any exception fall through to null, which onPostExecute
		            // reports as an error.
		            if (response == HttpURLConnection.HTTP_OK) {
		                InputStream is = conn.getInputStream();
		                return readStream(is);
		            } 

		        } catch (Exception e) { System.out.println(e);}
		        finally { if (conn != null) conn.disconnect(); }
		        return null;
			}

	    @Override
	    protected void onPreExecute() {

	    }

	    @Override
	    protected void onCancelled() {

	    }

	    @Override
	    protected void onProgressUpdate(Integer... progress) {
	        // Runs on the UI thread with each published percentage.
	        if (progressBar != null)
	        	progressBar.setProgress(progress[0]);
	    }

		@Override
		protected void onPostExecute(String result) {
			if (result == null)
				riseResponseError("no_response");
			else
				riseResponseOk(result);
		}
	}

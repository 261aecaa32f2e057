/*
 * Serves Volley's ImageLoader as a two-level image cache: a static map of bitmaps in memory,
 * backed by JPEG files in the same Cache folder and with the same MD5 naming as ImageStorage.
 * getBitmap tries memory first, then a listed disk file, which is decoded and promoted to memory.
 * putBitmap writes to memory and then to disk. A list of name and size pairs records each memory
 * entry alongside the map. All state is static, so every instance shares it.
 */
package tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

public class MyDiskCache implements ImageLoader.ImageCache {
	
    private static Context cnt;
    private static boolean bInited =false;
    /**
     * A plain HashSet of MD5 file names, separate from ImageStorage's set even though both point
     * at the same folder.
     */
    private static HashSet<String> file_list = new HashSet<String>();
    private static HashMap<String, Bitmap> mem_cache = new HashMap<String, Bitmap>();
    /**
     * Mirrors the map's keys along with their byte sizes; pushMemCache moves or adds an entry at
     * the front, and popMemCache moves a found entry to the back.
     */
    private static LinkedList<NameSizePair> mem_cache_hlpr = new LinkedList<NameSizePair>();
    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes.
     */
    private static int maxMemCachSize = 2 * 1024 * 1024;
    
    
    /**
     * Only the first instance scans the folder; each new instance replaces the stored context that
     * getFileName and putBitmap use.
     */
    public MyDiskCache(Context cnt){
        this.cnt = cnt;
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
    
    
    private void trimMemCache(){
    	
    	
    }
    
    
    /**
     * An existing key keeps its old bitmap and only has its entry moved to the front. A new bitmap
     * is sized as row bytes times height; for example, 400 bytes per row by 50 rows gives 20,000.
     */
    private void pushMemCache(String tag, Bitmap img){
    	long size = 0;
    	if(mem_cache.containsKey(tag)){
    		synchronized (mem_cache_hlpr) {
    			Iterator<NameSizePair> i = mem_cache_hlpr.iterator();
    			while(i.hasNext()){
    				NameSizePair p = i.next();
    				if(p.name.equals(tag)){
    					size = p.size;
    					mem_cache_hlpr.remove(p);
    					break;
    				}
    			}
    			if(size != 0){
    				mem_cache_hlpr.addFirst(new NameSizePair(tag,size));
    			}
			}
    	} else {
    		
    		synchronized (mem_cache_hlpr) {
    			mem_cache.put(tag, img);
        		size = img.getRowBytes()*img.getHeight();
        		mem_cache_hlpr.addFirst(new NameSizePair(tag,size));
			}
  		
    		
    	}
    	trimMemCache();
    }
    
    /**
     * Returns the map's bitmap or null; a found entry is moved to the back of the list.
     */
    private Bitmap popMemCache(String tag){
    	long size = 0;
    	if(mem_cache.containsKey(tag)){
    		
    		synchronized (mem_cache_hlpr) {
    			Iterator<NameSizePair> i = mem_cache_hlpr.iterator();
    			while(i.hasNext()){
    				NameSizePair p = i.next();
    				if(p.name.equals(tag)){
    					size = p.size;
    					mem_cache_hlpr.remove(p);
    					break;
    				}
    			}
    			if(size != 0){
    				mem_cache_hlpr.add(new NameSizePair(tag,size));
    			}
			}	
    		return mem_cache.get(tag);
    	} else {
    		return null;
    	}
  	
    }
    
    
    private class NameSizePair{
    	public NameSizePair(String name, long size) {
			super();
			this.name = name;
			this.size = size;
		}
    	public String name;
    	public long size;
    }
    
    public static void PushFIleToList(String fN){
    	file_list.add(fN);
    }
    
    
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
    	    
   
    	    
    	    public static String getFileName(String link) {
    	        String retStr = null;
    	        if(file_list.contains(md5Calc(link))){
    	            retStr = cnt.getExternalCacheDir() + File.separator + "Cache" + File.separator + 
    	                    md5Calc(link);
    	        }
    	        return retStr;
    	    }
    	    
    	    
	
	/**
	 * A key without http makes indexOf return -1, and substring(-1) then throws
	 * StringIndexOutOfBoundsException.
	 */
	public Bitmap getBitmap(String url) {
		// the cache key may carry a prefix before the actual URL
		url = url.substring(url.indexOf("http"));
		// On a memory hit popMemCache runs twice, moving the entry each time.
		if(popMemCache(url) != null){
			return popMemCache(url);
		} else if(isExist(url)){
			// A missing or undecodable file gives null, which is not cached.
			Bitmap img = BitmapFactory.decodeFile(getFileName(url));
			if(img != null) pushMemCache(url, img);
			return img;
		}

		 
		return null;
	}

	
	/**
	 * The name is listed only after compress and close finish without an IOException; if one is
	 * thrown, the bitmap stays in memory but is not listed.
	 */
	public void putBitmap(String url, Bitmap bitmap) {
		url = url.substring(url.indexOf("http"));
		try {
			pushMemCache(url, bitmap);
			FileOutputStream out = new FileOutputStream(cnt.getExternalCacheDir() + File.separator + "Cache" + File.separator + md5Calc(url));
			// Stored as JPEG at quality 100, so transparency is lost on reload.
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100,out);
			} finally {
				out.close();
			}
			PushFIleToList(md5Calc(url));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	    		
	}

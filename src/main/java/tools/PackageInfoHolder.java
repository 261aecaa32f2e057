/*
 * Keeps a process-wide catalogue of related apps and a list of ad entries, both parsed from XML,
 * and pushes the ads that fit this build to registered listeners. The first getInstance call
 * reaches setContext, which loads the bundled apps list and language-specific descriptions with
 * forse_init true and then starts the Update task. Update downloads the apps list, descriptions
 * and ads list from the server, and only if all three arrive does it call loadAppsInfo again on
 * the UI thread. loadAppsInfo rebuilds appsContainer, fills advContainer filtered against this
 * build's app type, version code and language, then hands every live callback a copy of the ad
 * list. The Update(Context) method only refreshes which catalogue apps are installed.
 */
package tools;

import DataHelpers.ContentHelper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import interfaces.IAdReceiverCallback;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tortevan.es.R;

public class PackageInfoHolder {
	
	/**
	 * Holder idiom: the single instance is created when getInstance first touches this class,
	 * under the JVM's class-initialisation lock.
	 */
	private static class SingletonHolder {
		private final static PackageInfoHolder instance =  new PackageInfoHolder();		
	}
	
	/**
	 * Becomes true only after a server load, because that call passes forse_init false; until then
	 * addAdvCallback delivers nothing immediately.
	 */
	private boolean isUpdated = false;
	
	/**
	 * Keyed by the callback's hashCode, so a second callback with an equal hash code is not
	 * registered. Weak references let a listener be garbage-collected without unregistering.
	 */
	public Map<Integer, WeakReference<IAdReceiverCallback>> adCallBacks = Collections.synchronizedMap(new HashMap<Integer, WeakReference<IAdReceiverCallback>>());
	/**
	 * Keyed by each app's numeric "id" attribute and rebuilt whenever an apps list parses.
	 */
	public Map<Integer, PkgInfo> appsContainer = Collections.synchronizedMap(new HashMap<Integer, PkgInfo>());
	/**
	 * Holds only ads that passed the filter in loadAppsInfo, and is cleared and refilled on each
	 * ads load.
	 */
	public List<AdvInfo> advContainer = Collections.synchronizedList(new ArrayList<AdvInfo>());
	
	/**
	 * Always the application context, so the singleton does not keep an activity alive.
	 */
	private Context contex;
	/**
	 * Relative paths that Update appends to the server base returned by ContentHelper.
	 */
	public static final String appsListPath = "tools/apps.xml"; 
	public static final String adsListPath = "tools/ads.xml";
	
	/**
	 * getAppsToAd's fallback branch drops ids at or above PKG_PHES_PRO, which also excludes
	 * PKG_PHES_HD.
	 */
	public static final int PKG_PHES_PRO = 90;
	public static final int PKG_PHES_HD = 99;
	
	/**
	 * Taken from the "pref" attribute of the apps element, and offered alone by getAppsToAd while
	 * that app is not installed.
	 */
	public int preferedAdId = 0;
	
	private PackageInfoHolder() {
	}
	
	/**
	 * When a server load has already happened, the callback first gets a copy of the current ads,
	 * then it is registered so later loads reach it too.
	 */
	public void addAdvCallback(IAdReceiverCallback cb) {
	
		if (isUpdated) {
			ArrayList<AdvInfo> res = new ArrayList<AdvInfo>();
			// Iterating a synchronized list needs a manual lock on the list itself.
			synchronized (advContainer) {
				for (AdvInfo curr : advContainer) {
					res.add(curr);
				}
			}
			cb.onAdInfoReceived(res);
		}
	    
		// A callback whose hash code is already present is ignored, so registering twice does not
		// cause double delivery.
		if (!adCallBacks.containsKey(cb.hashCode())) {
			adCallBacks.put(cb.hashCode(), new WeakReference<IAdReceiverCallback>(cb));	
		}
	    
	}
	
	public void remAdvCallback(IAdReceiverCallback cb) {
		if (adCallBacks.containsKey(cb.hashCode())) adCallBacks.remove(cb.hashCode());
	}
	
	/**
	 * Each of the three XML sections runs only if its string parses to a non-null document. The
	 * descriptions section expects every described id to already be in appsContainer, so an apps
	 * list must have been loaded first.
	 */
	private void loadAppsInfo(String appsList, String appsDesc, String adsList, boolean forse_init) {
		Document AppsListDom = XMLHelper.getDomElement(appsList);
		if (AppsListDom != null) {
			Element apps = (Element) AppsListDom.getElementsByTagName("apps").item(0);
			// A missing or non-numeric "pref" attribute throws NumberFormatException and aborts
			// the whole load.
			preferedAdId = Integer.parseInt(apps.getAttribute("pref"));
			NodeList appsListNodes = apps.getElementsByTagName("app");	
		
			synchronized(appsContainer) {
				// Clearing and refilling under the map's own lock keeps other synchronized users,
				// including get, from seeing a partly rebuilt catalogue.
				appsContainer.clear();
		
				for (int i = 0; i < appsListNodes.getLength(); i++) {
				  Element q = (Element) appsListNodes.item(i);
				  int id  = Integer.parseInt(q.getAttribute("id"));
				  String ns  = q.getAttribute("name");
				  // The "paid" and "ads" flags mean true only for the value 1; any other number
				  // means false.
				  boolean ispaid = (1 == Integer.parseInt(q.getAttribute("paid")));
				  boolean ads = (1 == Integer.parseInt(q.getAttribute("ads")));
				  appsContainer.put(id, new PkgInfo(id, ns, ispaid, ads));	
				}
			}
		}
		
		Document AppsDescDom = XMLHelper.getDomElement(appsDesc);
		if (AppsDescDom != null) {
			Element app = (Element) AppsDescDom.getElementsByTagName("apps").item(0);
			NodeList appsDescNodes = app.getElementsByTagName("app");
			
			// An app counts as installed when some launcher activity belongs to a package whose
			// name equals the app's namespace, ignoring case.
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        	mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        	PackageManager pm = contex.getPackageManager();         	
        	final List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(mainIntent, 0);
			
			synchronized (appsContainer) {
        		for (int i = 0; i < appsDescNodes.getLength(); i++) {
        			Element q = (Element) appsDescNodes.item(i);
        			int id  = Integer.parseInt(q.getAttribute("id"));
        			// An id absent from the apps list yields null here, and the field assignments
        			// below would then throw.
        			PkgInfo currInfo = appsContainer.get(id); 
        			currInfo.tName = q.getAttribute("t_name");
        			currInfo.aName = q.getAttribute("a_name");
        			// The XML writes line breaks as a backslash followed by n; these are turned
        			// into real newline characters.
        			currInfo.aDesc = q.getAttribute("a_desc").replace("\\n", "\n");
        			currInfo.altTitle = q.getAttribute("alt_title").replace("\\n", "\n");
        			currInfo.altDesc = q.getAttribute("alt_desc").replace("\\n", "\n");
        			currInfo.path = q.getAttribute("icon");
        			
        			// Looks up a drawable named from the id, for example pkg_7_icon for id 7;
        			// getIdentifier returns 0 when no such drawable exists.
        			currInfo.iconRes =  contex.getResources().getIdentifier("pkg_"+id+"_icon", "drawable", contex.getPackageName());
        			
        			for (ResolveInfo pkgdata : pkgAppsList) {
                		if (pkgdata.activityInfo.applicationInfo.packageName.equalsIgnoreCase(currInfo.namespace)) {
                			currInfo.isInatalled = true;
                			break;
                		}
                	}
        		}	
			}			
		}
		
		Document AdsDom = XMLHelper.getDomElement(adsList);
		if (AdsDom != null) {
			NodeList adsNodes = ((Element) AdsDom.getElementsByTagName("ads").item(0)).getElementsByTagName("ad");
			
			synchronized(advContainer) {
				advContainer.clear();
				for (int i = 0; i < adsNodes.getLength(); i++) {
					Element q = (Element) adsNodes.item(i);
					
					int id = Integer.parseInt(q.getAttribute("id"));
					int currHostType = Integer.parseInt(q.getAttribute("host"));
					int currAdvType = Integer.parseInt(q.getAttribute("adv"));
					int langType = Integer.parseInt(q.getAttribute("lang"));
					int version = Integer.parseInt(q.getAttribute("v"));
					
					// This build's app type, version code and language are what each ad is matched
					// against; the version stays -1 if the own package lookup fails.
					int thisPck = contex.getResources().getInteger(R.integer.app_type);
					int thisVer = -1;
					try {
						thisVer = contex.getPackageManager().getPackageInfo(contex.getPackageName(), 0).versionCode;
					} catch (PackageManager.NameNotFoundException e) {
					}
					int thislang = contex.getResources().getInteger(R.integer.lang);
					
					// An ad is kept only if all of these hold: its host is this app type or -1,
					// its version is this version code or 0, its language matches or is -1, it
					// does not advertise this app, and the advertised app is in the catalogue and
					// not installed. For example, host -1, v 0, lang -1 and adv 5 is kept on every
					// build whose app type is not 5, while app 5 is known and not installed.
					if ((currHostType == thisPck || currHostType == -1) && (version == thisVer || version == 0) && (langType == thislang || langType == -1) && (currAdvType != thisPck) && appsContainer.get(currAdvType) != null && !appsContainer.get(currAdvType).isInatalled) {
						advContainer.add(new AdvInfo(id, currHostType, currAdvType, langType, version));
					}	
				}
			}
		}	
		// The bundled startup load leaves the flag false, and a successful download sets it true.
		isUpdated = !forse_init;
		// Listeners receive a copy, so a later clear of advContainer does not change a list they
		// still hold.
		ArrayList<AdvInfo> res = new ArrayList<AdvInfo>();
		synchronized (advContainer) {
			for (AdvInfo curr : advContainer) {
				res.add(curr);
			}
		}
		
		for(Map.Entry<Integer, WeakReference<IAdReceiverCallback>> cb : adCallBacks.entrySet()) {
			WeakReference<IAdReceiverCallback> callBack = cb.getValue();
			if (callBack != null) {
				IAdReceiverCallback realCallBack = callBack.get();
				// Entries whose listener has been collected are skipped but stay in the map.
				if (realCallBack != null) realCallBack.onAdInfoReceived(res);
			}	
		}
	}
	
	/**
	 * Only the first call, made while no context is stored, loads data and starts the download;
	 * later calls only replace the stored application context.
	 */
	public void setContext(Context con) {
		boolean init_needed = (contex == null);
		contex = con.getApplicationContext();
		if (init_needed) {
			int app_lang = contex.getResources().getInteger(R.integer.lang);
			
			String appsList = XMLHelper.convertStreamToString(contex.getResources().openRawResource(R.raw.apps));
			// Descriptions come from the raw resource apps_desc_<lang>, for example apps_desc_2
			// when the lang resource is 2.
			String appsDesk = XMLHelper.convertStreamToString(contex.getResources().openRawResource(contex.getResources().getIdentifier("apps_desc_"+app_lang, "raw", contex.getPackageName())));	
			loadAppsInfo(appsList, appsDesk, "", true);
			
			// The AsyncTask's onPostExecute runs on the UI thread, so the server reload and the
			// callbacks it triggers happen there.
			new Update(contex).execute();
		}
	}
	
	/**
	 * Every caller passes through setContext, so whichever call comes first triggers loading and
	 * the download.
	 */
	public static PackageInfoHolder getInstance(Context con) {
		SingletonHolder.instance.setContext(con);
		return SingletonHolder.instance;
	}	
	
	/**
	 * Resets and recomputes the installed flag of every catalogue app against the current launcher
	 * activities; the ad list is not refiltered.
	 */
	public void Update(Context con) {		
		
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
    	mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    	PackageManager pm = con.getPackageManager();         	
    	final List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(mainIntent, 0);
		
		
		synchronized (appsContainer) {
			for (Map.Entry<Integer, PkgInfo> currApp : appsContainer.entrySet()) {
				PkgInfo check = currApp.getValue();
				check.isInatalled = false;
				
        		for (ResolveInfo pkgdata : pkgAppsList) {
        			if (pkgdata.activityInfo.applicationInfo.packageName.equalsIgnoreCase(check.namespace)) {
        				check.isInatalled = true;
        				break;
        			}
        		}
			}
		}
	}
	
	/**
	 * Returns an empty list when the app_type resource is -1. Otherwise it returns just the
	 * preferred app while that app is not installed, else every ad-enabled, not-installed app with
	 * an id below PKG_PHES_PRO. preferedAdId must be in the catalogue, or get returns null here.
	 */
	public ArrayList<PkgInfo> getAppsToAd() {
		ArrayList<PkgInfo> appstoad = new ArrayList<PkgInfo>();
		if (contex.getResources().getInteger(R.integer.app_type) == -1) return appstoad;
		
		if (!appsContainer.get(preferedAdId).isInatalled) {
			appstoad.add(appsContainer.get(preferedAdId));
		} else {
			synchronized (appsContainer) {
				for (Map.Entry<Integer, PkgInfo> currApp : appsContainer.entrySet()) {
					PkgInfo check = currApp.getValue();
					
					if (check.ads && !check.isInatalled && (check.id < PKG_PHES_PRO)) {
						appstoad.add(check);
					}
				}
			}
		}
		
		return appstoad;
	}
	
	/**
	 * Uses the same empty-list rule as getAppsToAd, but lists every ad-enabled, not-installed app
	 * with no preferred choice and no id limit.
	 */
	public ArrayList<PkgInfo> getAppsToStore() {
		ArrayList<PkgInfo> appstoShow = new ArrayList<PkgInfo>();		
		if (contex.getResources().getInteger(R.integer.app_type) == -1) return appstoShow;
		
		synchronized (appsContainer) {
			for (Map.Entry<Integer, PkgInfo> currApp : appsContainer.entrySet()) {
				PkgInfo check = currApp.getValue();
				
				if (check.ads && !check.isInatalled) {
					appstoShow.add(check);
				}
			}
		}
		return appstoShow;
	}
	
	public PkgInfo getPkgInfo(int packageID) {
		return appsContainer.get(packageID);
	}
	
	/**
	 * Downloads the apps list, the description file for this language and the ads list in that
	 * order; any exception discards all three.
	 */
	private class Update extends AsyncTask<Void, Void, String> {
        private String appsList = "";
        private String appsDesk = "";
        private String advList = "";
        
        Context contex;
        /**
         * Set only after the third download completes; onPostExecute reloads only when it is true.
         */
        private boolean strings_loaded =false;

        int app_lang = 0;
        
        public Update(Context con) {
            contex = con;
            app_lang = contex.getResources().getInteger(R.integer.lang);
        }
        
        private boolean isOnline() {
            ConnectivityManager cm = (ConnectivityManager) contex.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                    return true;
            }
            return false;
        }

        @Override
        protected String doInBackground(Void... params) {
            // When offline nothing is fetched, strings_loaded stays false and no reload happens.
            if (isOnline()) { 
	            HttpURLConnection urlc = null;
	            try {
	            	
	                URL url = new URL(ContentHelper.getInstance(contex).getServer()+appsListPath);
	                urlc = (HttpURLConnection) url.openConnection();
	            	
	                InputStream in = urlc.getInputStream();
	                InputStreamReader isr = new InputStreamReader(in);	                
	                // Reads one character at a time and appends it; the reader is built without a
	                // charset, so the platform default charset decodes the bytes.
	                int data = isr.read();
	
	                while (data != -1) {
	                    char current = (char) data;
	                    data = isr.read();
	                    appsList+=current;
	                }
	                isr.close();
	                urlc.disconnect();
	                
	           	    // Language-specific path, for example tools/apps_desc_2.xml for language 2.
	           	    url = new URL(ContentHelper.getInstance(contex).getServer()+"tools/apps_desc_" + String.valueOf(app_lang)+ ".xml");
	           		urlc = (HttpURLConnection) url.openConnection();
	            		
	           	    in = urlc.getInputStream();
	           	    isr = new InputStreamReader(in);	                
	           	    data = isr.read();
	                
	                while (data != -1) {
	                    char current = (char) data;
	                    data = isr.read();
	                    appsDesk+=current;           
	                }
	                isr.close();
	                urlc.disconnect();
	                
	                url = new URL(ContentHelper.getInstance(contex).getServer()+adsListPath);
	                urlc = (HttpURLConnection) url.openConnection();
	            	
	                in = urlc.getInputStream();
	                isr = new InputStreamReader(in);	                
	                data = isr.read();
	
	                while (data != -1) {
	                    char current = (char) data;
	                    data = isr.read();
	                    advList+=current;
	                }
	                isr.close();
	                // Reached only if all three reads finished without an exception.
	                strings_loaded = true;                
	             }
	             catch (Exception e) {
	                strings_loaded = false;
	                e.printStackTrace();
	             } finally	{
	                // Disconnects whichever connection was opened last; the first two were already
	                // disconnected after their reads.
	                if(urlc!=null) {
	                    urlc.disconnect();
	                }
	              }	            
            }	              
            // The returned string is not used; onPostExecute reads the instance fields instead.
            return "";
        }
      
        @Override
        protected void onPostExecute(String result) {
            if (strings_loaded) {
            	loadAppsInfo(appsList, appsDesk, advList, false);
            }          
        }
    }
}

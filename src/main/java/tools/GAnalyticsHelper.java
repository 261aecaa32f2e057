/*
 * Shares one analytics tracker, built from the ga_tracker configuration, across the app. Each
 * getInstance call records the given context, and the tracker is created from the first context
 * passed in and kept from then on.
 */
package tools;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import tortevan.es.core.R;

public class GAnalyticsHelper {
	private Tracker mTrackers = null;
	private Context contex;
	public static GAnalyticsHelper getInstance(Context context) {
		SingletonHolder.instance.setContext(context);
		return SingletonHolder.instance;
	}
		
	private static class SingletonHolder {
		private static final GAnalyticsHelper instance = new GAnalyticsHelper();
	}
	
	private GAnalyticsHelper() {
		
	}

    synchronized public Tracker getTracker(){
    	return mTrackers;
    }
    
    public void setContext(Context context){
    	contex = context;
    	// Later contexts do not rebuild the tracker.
    	if(mTrackers == null){
    		mTrackers = GoogleAnalytics.getInstance(context).newTracker(R.xml.ga_tracker);
    	}
    }
}

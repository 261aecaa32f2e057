/*
 * Persists an app-start count, a notification-hidden flag, a was-asked flag and a purchase-prompt
 * counter in their own preferences file. These values decide when a rating notification shows and
 * when to prompt a purchase. The first getInstance loads the saved values, and every mutator then
 * rewrites all four through SaveSettings.
 */
package tools;

import android.content.Context;
import android.content.SharedPreferences;

public class Rater {
	/**
	 * With the value 2, the notification shows from the third start onward and askToBuy returns
	 * true on every second call.
	 */
	private static final int TARGET_SHOWS = 2;
	private static final String MY_PREFS_NAME = "phes_rateme_prefs";
	private Context contex;
	
	private int startsCnt = 0;
	private boolean hideNotif = false;
	private boolean wasAsketToBuy = false;
	
	private int savedCount = 0;
	
	private static class SingletonHolder {
		private final static Rater instance =  new Rater();		
	}
	
	public static Rater getInstance(Context con) {
		SingletonHolder.instance.setContext(con);
		return SingletonHolder.instance;
	}
	
	private Rater(){
		
	}
	
	public void addStart() {
		startsCnt++;
		SaveSettings();
	}
	
	public void hideNotifications() {
		hideNotif = true;
		SaveSettings();
	}
	
	/**
	 * Each key is removed and then written, with a commit after every step; the values left stored
	 * are the current field values.
	 */
	public void SaveSettings() {
		SharedPreferences.Editor editor = contex.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();   
		editor.remove("starts");
		editor.commit();
		editor.putInt("starts", startsCnt);
		editor.commit();
		
		editor.remove("hide");
		editor.commit();
		editor.putBoolean("hide", hideNotif);
		editor.commit();
		
		editor.remove("was_asked");
		editor.commit();
		editor.putBoolean("was_asked", wasAsketToBuy);
		editor.commit();
		
		editor.remove("savedCount");
		editor.commit();
		editor.putInt("savedCount", savedCount);
		editor.commit();
		
		
	}
	
	/**
	 * Only the first context is kept and used to load the saved values, and it is stored as
	 * passed; later contexts are ignored.
	 */
	public void setContext(Context con) {
		if (contex == null) {
			contex = con;
	    	SharedPreferences prefs = con.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE); 	   
		    startsCnt = prefs.getInt("starts", 0);
		    hideNotif = prefs.getBoolean("hide", false);
		    wasAsketToBuy = prefs.getBoolean("was_asked", false);
		    savedCount = prefs.getInt("savedCount", 0);
		}    
	}
	
	public void setAsked() {
		wasAsketToBuy = true;
		SaveSettings();
	}
	
	/**
	 * The counter is incremented and saved before the test. The first call makes it 1, so (1-1)%2
	 * is 0 and the result is false; the second call gives true and the third false.
	 */
	public boolean askToBuy() {		
		
		savedCount ++;
		SaveSettings();
		return ((savedCount-1) % TARGET_SHOWS) != 0;
	}
	
	public int getStartsCount() {
		return startsCnt;
	}
	
	public boolean isNotifVisible() {
		// With TARGET_SHOWS at 2, the result becomes true on the third start unless notifications
		// were hidden.
		return !hideNotif && (startsCnt > TARGET_SHOWS);
	}

	public boolean wasAsked() {
		return wasAsketToBuy;
	}
}

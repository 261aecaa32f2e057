/*
 * Typed accessors over one private SharedPreferences file, covering the auth token, messaging key,
 * user id, display toggles and a generated key. Each save commits at once, and the default for
 * show_only_same comes from a resource.
 */
package tools;

import android.content.Context;
import android.content.SharedPreferences;

import tortevan.es.core.R;

public class Preferences {
	private static final String APP_SHARED_PREFS = "tortevan.es"; //  Name of the file -.xml
	private SharedPreferences appSharedPrefs; 
	private SharedPreferences.Editor prefsEditor; 
	
	/**
	 * Stays true unless a context is given; in that case the resource value 1 means true and any
	 * other value means false.
	 */
	private boolean drfaultShowOnlySame = true;

	/**
	 * With a null context nothing is initialised, and the accessors below dereference the
	 * preferences and editor fields.
	 */
	public Preferences(Context con) {
		if (con != null) {	
			this.appSharedPrefs = con.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
			this.prefsEditor = appSharedPrefs.edit();
			this.drfaultShowOnlySame = con.getResources().getInteger(R.integer.show_only_same) == 1;
		}
	}
	
	public String getAuthToken() {
		// Returns null when no token was ever saved, while the messaging key and genkey default to
		// an empty string and the user id defaults to 0.
		return appSharedPrefs.getString("token", null);
	}
	
	public void saveAuthToken(String token) {
		prefsEditor.putString("token", token);
		// commit writes synchronously and blocks the calling thread until the value is stored.
		prefsEditor.commit();
	}
	
	public String getGCMKey() {
		return appSharedPrefs.getString("gcm_key", "");
	}
	
	public void clearGCMKey() {
		prefsEditor.putString("gcm_key", "");
		prefsEditor.commit();
	}
	
	public void saveGCMKey(String token) {
		prefsEditor.putString("gcm_key", token);
		prefsEditor.commit();
	}
	
	public int getUserID() {
		return appSharedPrefs.getInt("id", 0);
	}
	
	public void saveUserID(int uid) {
		prefsEditor.putInt("id", uid);
		prefsEditor.commit();
	}
	
	public boolean getShowLikes() {
		return appSharedPrefs.getBoolean("show_likes", true);
	}
	
	public void saveShowLikes(boolean show) {
		prefsEditor.putBoolean("show_likes", show);
		prefsEditor.commit();
	}

	public String getGenKey() {		
		return appSharedPrefs.getString("genkey", "");
	}

	public void saveGenKey(String genkey) {
		prefsEditor.putString("genkey", genkey);
		prefsEditor.commit();
	}

	public boolean getShowComments() {		
		return appSharedPrefs.getBoolean("show_cmnt", true);
	}
	
	public void saveShowComments(boolean show) {
		prefsEditor.putBoolean("show_cmnt", show);
		prefsEditor.commit();
	}

	public boolean getShowOnlySame() {		
		return appSharedPrefs.getBoolean("show_only_same", drfaultShowOnlySame);
	}

	public void saveShowOnlySame(boolean onlySame) {
		prefsEditor.putBoolean("show_only_same", onlySame);
		prefsEditor.commit();
	}
}

package tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Singleton wrapper around the default shared preferences.
 */
public class SettingsHolder {

    private Context context;

    /**
     * Every call passes a context, but only the first one binds the preferences. Later contexts
     * are ignored.
     */
    public static SettingsHolder getInstance(Context context) {
        SingletonHolder.instance.setContext(context);
        return SingletonHolder.instance;
    }

    /**
     * The holder class creates the instance on the first getInstance call. Class initialisation
     * makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final SettingsHolder instance = new SettingsHolder();
    }

    private SettingsHolder() {

    }

    private SharedPreferences mPrefs = null;

    /**
     * Sets the context; only the first call takes effect.
     */
    public void setContext(Context context) {
        // Guarding on mPrefs keeps the first context for the singleton's whole lifetime.
        if (mPrefs == null) {
            this.context = context;
            mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
    }

    /**
     * Returns integer value from settings storage.
     * @param index Key which will be used to find value.
     * @return If {@param index} invalid or not exist - return defaultValue.
     */
    public int getInt(String index, int defaultValue) {
        // Before any setContext, mPrefs is null and every getter returns defaultValue. A key
        // stored under another type makes SharedPreferences throw ClassCastException.
        if ((mPrefs != null) && (mPrefs.contains(index))) {
            return this.mPrefs.getInt(index, defaultValue);
        } else {
            return defaultValue;
        }
    }

    public long getLong(String index, long defaultValue) {
        if ((mPrefs != null) && (mPrefs.contains(index))) {
            return this.mPrefs.getLong(index, defaultValue);
        } else {
            return defaultValue;
        }
    }

    public float getFloat(String index, float defaultValue) {
        if ((mPrefs != null) && (mPrefs.contains(index))) {
            return this.mPrefs.getFloat(index, defaultValue);
        } else {
            return defaultValue;
        }
    }

    public boolean getBool(String index, boolean defaultValue) {
        if ((mPrefs != null) && (mPrefs.contains(index))) {
            return this.mPrefs.getBoolean(index, defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * Returns string value from settings storage.
     * @param index Key which will be used to find value.
     * @return If {@param index} invalid or not exist - return defaultValue.
     */
    public String getString(String index, String defaultValue) {
        if ((mPrefs != null) && (mPrefs.contains(index))) {
            return this.mPrefs.getString(index, defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * Save value to settings storage.
     * @param index Key for data.
     * @param value Data which will be saved.
     */
    public void putInt(String index, int value) {
        // Writes are dropped silently until a context has been set. commit() writes synchronously
        // on the calling thread, and its result is ignored.
        if (mPrefs != null) {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putInt(index, value);
            editor.commit();
        }
    }

    public void putLong(String index, long value) {
        if (mPrefs != null) {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putLong(index, value);
            editor.commit();
        }
    }

    public void putFloat(String index, float value) {
        if (mPrefs != null) {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putFloat(index, value);
            editor.commit();
        }
    }

    public void putBool(String index, boolean value) {
        if (mPrefs != null) {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putBoolean(index, value);
            editor.commit();
        }
    }

    /**
     * Save value to settings storage.
     * @param index Key for data.
     * @param value Data which will be saved.
     */
    public void putString(String index, String value) {
        if (mPrefs != null) {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString(index, value);
            editor.commit();
        }
    }
}

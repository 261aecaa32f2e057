/*
 * Fetches a JSON message list from MESSAGEURL in the background and posts at most one system
 * notification per run. The chosen entry is the first one that matches this build's version code,
 * locale and app type and whose id has not been shown before. The constructor starts Update. Its
 * doInBackground fills the outer fields from the activity, checks connectivity and downloads the
 * body. onPostExecute filters the entries and records shown ids in default shared preferences. The
 * context field is set only in doInBackground and is then used by isOnline, onPostExecute and
 * buildNotification.
 */
package tools;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tortevan.es.R;

public class UpdateUtils {

    // The system property "tortevan.message_url" points it elsewhere (e.g. at a local stand-in).
    public static String MESSAGEURL = System.getProperty("tortevan.message_url", "http://updates.example/frames/tools/message.json");

    /**
     * Held weakly so the background task does not keep the activity alive; each stage rechecks it
     * and stops when it is gone.
     */
    private final WeakReference<Activity> activityContainer;

    /**
     * Written on the worker thread in doInBackground and read in onPostExecute; versionCode stays
     * 0 if the package lookup fails.
     */
    private int versionCode;
    private int locale;
    private int applicationID;
    private Context context;

    private class Update extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            Activity activity = activityContainer.get();
            if (activity == null) {
                return "";
            }
            // Keeps the application context rather than the activity, so preferences and
            // notifications later do not depend on the activity surviving.
            context = activity.getApplicationContext();
            if (context == null) {
                return "";
            }

            try {
                versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            locale = activity.getResources().getInteger(R.integer.lang);
            applicationID = activity.getResources().getInteger(R.integer.app_type);

            // Must come after context is set, because isOnline reads it.
            if (!isOnline()) {
                return "";
            }

            String s = "";
            HttpURLConnection c = null;

            try{
                URL u = new URL(MESSAGEURL);
                c = (HttpURLConnection) u.openConnection();

                InputStream in = c.getInputStream();
                InputStreamReader isr = new InputStreamReader(in);
                // Reads one char at a time with the platform default charset; if reading fails
                // midway, the partial text is still returned to onPostExecute.
                int data = isr.read();

                while(data != -1){
                    s += (char)data;
                    data = isr.read();
                }
            }catch(Exception ex){
                ex.printStackTrace();
            } finally {
                if (c != null){
                    c.disconnect();
                }
            }
            return s;
        }

        @Override
        protected void onPostExecute(String s) {
            // An empty string covers a vanished activity, no network, or nothing read.
            if (TextUtils.equals("", s)) {
                return;
            }
            JSONObject json;
            try {
                json = new JSONObject(s);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            JSONArray notifications = json.optJSONArray("notifications");
            if (notifications == null){
                return;
            }

            Activity activity = activityContainer.get();
            if (activity == null) {
                return;
            }

            // Shown ids are stored as a string like "3;17;" under a key equal to the URL string,
            // so a different MESSAGEURL keeps its own history.
            String ids = PreferenceManager.getDefaultSharedPreferences(context).getString(MESSAGEURL, "");
            for (int i = 0; i< notifications.length(); i++) {

                JSONObject notif = notifications.optJSONObject(i);
                if (notif == null) {
                    continue;
                }
                // A missing or non-positive version matches every build; version 42 matches only
                // versionCode 42. Locale and app follow the same rule.
                int version = notif.optInt("version", -1);
                if (version > 0 && version != versionCode) {
                    continue;
                }

                int l = notif.optInt("locale", -1);
                if (l > 0 && l != locale) {
                    continue;
                }

                int app = notif.optInt("app", -1);
                if (app > 0 && app != applicationID) {
                    continue;
                }

                // An entry without an id is treated as id 0.
                int id = notif.optInt("id");
                // ids are stored as "id;" entries, so match whole entries only
                if ((";" + ids).contains(";" + id + ";")) {
                    continue;
                }
                // The id is committed before the notification is built, so it counts as shown even
                // if buildNotification skips it. With ids "12;", id 2 tests ";12;" for ";2;",
                // which does not match, so it is not mistaken for 12.
                ids += id + ";";
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(MESSAGEURL, ids).commit();

                Intent open;
                if (!TextUtils.equals("", notif.optString("action", ""))) {
                    open = new Intent(Intent.ACTION_VIEW, Uri.parse(notif.optString("action", "")));
                    // set the new task and clear flags
                    open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    // Without an action, tapping reopens the same activity class that created this
                    // object.
                    open = new Intent(activity, activity.getClass());
                }

                // Using the message id as request code keeps PendingIntents of different messages
                // distinct.
                PendingIntent contentIntent = PendingIntent.getActivity(context, id, open, 0);
                String title = notif.optString("title", "");
                String text = notif.optString("text", "");
                buildNotification(title, text, contentIntent, id);
                // Stops after the first new matching entry; later matches wait for a later run.
                break;
            }
        }
    }


    public UpdateUtils(Activity activity) {
        activityContainer = new WeakReference<>(activity);
        new Update().execute();
    }

    /**
     * Depends on context having been set in doInBackground.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    private void buildNotification(final String title, final String text, final PendingIntent intent, final int id) {
        // Nothing is posted when both fields are empty, though the id has already been recorded.
        if (TextUtils.equals("", title) && TextUtils.equals("", text)) {
            return;
        }
        Notification notification = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.bar_icon)
                .setContentIntent(intent)
                .build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // FLAG_AUTO_CANCEL removes the notification when tapped; notify with the same id replaces
        // an earlier one.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(id, notification);
    }
}

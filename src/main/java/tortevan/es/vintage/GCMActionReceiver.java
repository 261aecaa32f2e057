/*
 * Handles a tap on a notification's action button. It dismisses the notification whose id came in
 * the intent and, when a URL was passed, opens that URL in a viewing activity.
 */
package tortevan.es.vintage;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class GCMActionReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) {
		int nid = intent.getIntExtra("notificationId", 0);
		String url = intent.getStringExtra("url");
		
		NotificationManager manager =
				(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);			
		manager.cancel(nid);
		
		if(url != null && url.length() > 0)
		{
			Intent urlIntent =
					new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// A broadcast receiver has no activity task of its own, so the view intent must start
			// in a new task.
			urlIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			PendingIntent pIntent = PendingIntent.getActivity(context, 0, urlIntent, 0);
			try {
				pIntent.send();
			} catch (CanceledException e) {
				e.printStackTrace();
			}		
		}
	}
}

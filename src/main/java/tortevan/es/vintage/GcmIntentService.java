/*
 * Turns incoming push messages into status-bar notifications. onHandleIntent passes only regular
 * messages with non-empty extras to sendNotification, then releases the wake lock held by
 * GcmBroadcastReceiver. sendNotification reads the string extras into a GCMMessage and pushes it
 * into the shared GCMContainer. For act below 3 it builds a summary of the container's like and
 * comment counts; otherwise it builds a notification with a title, text, downloaded icons and one
 * action button. Anything posted uses the id 786, and both paths end by broadcasting the
 * tortevan.es.GCM action.
 */
package tortevan.es.vintage;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import core.Core;
import core.GCMContainer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import localdata.GCMMessage;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 1;

	NotificationCompat.Builder builder;

	private static final String TAG = "GcmIntentService";

	/**
	 * Android creates the service through this public no-argument constructor, and IntentService
	 * takes the name for its worker thread.
	 */
	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type: send errors and deleted
			 * messages are ignored, only regular messages are shown.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {

			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {

			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				sendNotification(extras);
			}
		}

		// Reached on every path through the checks above, including empty and filtered intents, so
		// the wake lock taken by the receiver is released.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	/*
	 * @param extras GCM message data received.
	 */
	private void sendNotification(Bundle extras) {
		// Each field falls back to 0 for numbers or an empty string for text, so the code below
		// never sees null.
		int act = 0;
		if (extras.getString("act") != null) {
			act = Integer.parseInt(extras.getString("act"));
		}

		// Act values below 3 take the like/comment summary path. They are dropped when no auth
		// token is stored, before anything is pushed to GCMContainer.
		if (act < 3) {
			if (Core.getInstance().getPreferences(GcmIntentService.this)
					.getAuthToken() == null) {
				return;
			}
		}

		int obj = 0;
		if (extras.getString("obj") != null) {
			obj = Integer.parseInt(extras.getString("obj"));
		}

		int subj = 0;
		if (extras.getString("subj") != null) {
			subj = Integer.parseInt(extras.getString("subj"));
		}

		String msg = "";
		if (extras.getString("msg") != null) {
			msg = extras.getString("msg");
		}
		
		// For the same summary messages, one whose subj equals Core.getPid() is also dropped
		// before it is stored.
		if(act<3)
		{
			if(subj == Core.getPid())	
			{
				return;
			}
		}

		String title = "";
		if (extras.getString("title") != null) {
			title = extras.getString("title");
		}

		String img = "";
		if (extras.getString("img") != null) {
			img = extras.getString("img");
		}

		String url = "";
		if (extras.getString("url") != null) {
			url = extras.getString("url");
		}

		String btn = "";
		if (extras.getString("btn") != null) {
			btn = extras.getString("btn");
		}

		String btnimg = "";
		if (extras.getString("btnimg") != null) {
			btnimg = extras.getString("btnimg");
		}

		// The push happens before the counts are read below, so whatever GCMContainer counts from
		// this message is already in those totals.
		GCMMessage messageData = new GCMMessage(act, obj, subj, msg, title, img,
				url, btn, btnimg);
		GCMContainer.getInstance().pushMessage(messageData);

		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();

		if (act < 3) {
			Intent notificationIntent = new Intent(this, StartScreen.class);
			notificationIntent
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, 0);
			String tick = getResources().getString(R.string.app_name) + " - ";

			String message = getResources().getString(R.string.app_name);
			String partLike = "";
			// Example: with 1 like and 3 comments, partLike is "1 " plus notif_new_like and
			// partCmnt is "3 " plus notif_new_cmnts.
			if (GCMContainer.getInstance().getLikesCnt() != 0) {
				if (GCMContainer.getInstance().getLikesCnt() == 1) {
					partLike = "1 "
							+ getResources().getString(R.string.notif_new_like);
				} else {
					int like_cnt = GCMContainer.getInstance().getLikesCnt();
					partLike = Integer.toString(like_cnt)
							+ " "
							+ getResources().getString(
									R.string.notif_new_likes);
				}
			}
			String partCmnt = "";
			if (GCMContainer.getInstance().getCommentsCnt() != 0) {
				if (GCMContainer.getInstance().getCommentsCnt() == 1) {
					partCmnt = "1 "
							+ getResources().getString(R.string.notif_new_cmnt);
				} else {
					int comment_cnt = GCMContainer.getInstance()
							.getCommentsCnt();
					partCmnt = Integer.toString(comment_cnt)
							+ " "
							+ getResources().getString(
									R.string.notif_new_cmnts);
				}
			}

			// With both counts nonzero, msg becomes "partLike & partCmnt" and the title stays the
			// app name. With only comments, partCmnt becomes the title. With only likes, or
			// neither, msg becomes partLike or the empty string.
			String content_text = "";
			if (partLike.length() > 0) {
				content_text += partLike;
			}
			if (partCmnt.length() > 0) {
				if (partLike.length() > 0) {
					content_text += " & ";
					msg = content_text + partCmnt;
				} else {
					// only comments: the count becomes the title, the message stays the text
					message = partCmnt;
				}
			} else {
				msg = content_text;
			}

			// The ticker is the app name, " - " and the final msg.
			tick += msg;
			Bitmap largeIcon = BitmapFactory.decodeResource(getResources(),
					R.mipmap.ic_launcher);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					this)
					.setContentIntent(contentIntent).setContentTitle(message)
					.setContentText(msg)
					.setSmallIcon(R.drawable.bar_icon).setTicker(tick)
					.setWhen(System.currentTimeMillis()).setDefaults(NotificationCompat.DEFAULT_ALL)
					.setAutoCancel(true).setLargeIcon(largeIcon);

			notification = builder.build();

			// The summary is posted only for act 1 or 2, each gated by its own preference. For any
			// other act below 3 it is built but not posted.
			if (act == 1) {
				if (Core.getInstance().getPreferences(GcmIntentService.this)
						.getShowLikes()) {
					try {
						// With the fixed id 786, each new summary replaces the one already shown
						// instead of stacking. Failures from notify are swallowed.
						mNotificationManager.notify(786, notification);
					} catch (Exception e) {

					}
				}
			} else if (act == 2) {
				if (Core.getInstance().getPreferences(GcmIntentService.this)
						.getShowComments()) {
					try {
						mNotificationManager.notify(786, notification);
					} catch (Exception e) {

					}
				}
			}
		} else {
			PendingIntent contentIntent = null;
			// With no URL, the action button reopens StartScreen. With one, it goes through
			// GCMActionReceiver, which cancels id 786 and opens the URL. FLAG_UPDATE_CURRENT makes
			// the pending intent carry this message's URL and not one from an earlier intent with
			// the same request code.
			if (url.isEmpty()) {
				Intent notificationIntent = new Intent(this, StartScreen.class);
				notificationIntent
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				contentIntent = PendingIntent.getActivity(this, 0,
						notificationIntent, 0);
			} else {
				Intent notificationIntent = new Intent(this,
						GCMActionReceiver.class);
				notificationIntent.putExtra("notificationId", 786);
				notificationIntent.putExtra("url", url);
				contentIntent = PendingIntent.getBroadcast(this, 0,
						notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			}

			Bitmap largeIcon = null;

			URL imgURL;
			try {
				// The download runs on the IntentService worker thread. An empty or malformed img
				// throws MalformedURLException, and any failure or undecodable image leaves
				// largeIcon null for the fallback below.
				imgURL = new URL(img);
				HttpURLConnection cnx = (HttpURLConnection) imgURL
						.openConnection();
				cnx.setDoInput(true);
				cnx.connect();
				InputStream input = cnx.getInputStream();
				largeIcon = BitmapFactory.decodeStream(input);
				input.close();
				cnx.disconnect();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (largeIcon == null) {
				largeIcon = BitmapFactory.decodeResource(getResources(),
						R.mipmap.ic_launcher);
			}

			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					this);
			// A tap on the notification body always opens StartScreen; only the action button uses
			// contentIntent.
			Intent notificationIntent = new Intent(this, StartScreen.class);
			notificationIntent
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent startIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, 0);

			// Notification.Action.Builder taking an Icon needs API level 23 or later, and it is
			// used with this platform builder.
			Notification.Builder notificationBuilder = new Notification.Builder(
					this);
			notificationBuilder.setContentIntent(startIntent)
					.setContentTitle(title).setContentText(msg)
					.setSmallIcon(R.drawable.bar_icon).setTicker(title)
					.setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_ALL)
					.setAutoCancel(true).setLargeIcon(largeIcon);

			Bitmap icon = null;
			URL iconURL;
			try {
				// Fetches the button icon the same way. It falls back to ic_stat_action_done when
				// btnimg is empty, unreachable or not an image.
				iconURL = new URL(btnimg);
				HttpURLConnection cnx = (HttpURLConnection) iconURL
						.openConnection();
				cnx.setDoInput(true);
				cnx.connect();
				InputStream input = cnx.getInputStream();
				icon = BitmapFactory.decodeStream(input);
				input.close();
				cnx.disconnect();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (icon == null) {
				icon = BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_stat_action_done);
			}

			Notification.Action.Builder action = new Notification.Action.Builder(
					Icon.createWithBitmap(icon),
					btn, // Will add a button to the notification
					contentIntent // with this intent if clicked
					);

			notificationBuilder.addAction(action.build()).setAutoCancel(true);

			// The expanded notification shows the full msg. Building through the style produces
			// the notification from notificationBuilder with that style applied.
			Notification.BigTextStyle bigStyle = new Notification.BigTextStyle(notificationBuilder);
			bigStyle.bigText(msg);

			notification = bigStyle.build();
			try {
				mNotificationManager.notify(786, notification);
			} catch (Exception e) {

			}
		}

		// Sent after either path, including when the summary was built but not posted. Only the
		// early returns above skip it.
		Intent scheduledIntent = new Intent("tortevan.es.GCM");
		sendBroadcast(scheduledIntent);
	}
}

/*
 * The launcher activity. onCreate starts Core with the app type, stores the provider setting, sets
 * up the file checker, applies a bought ad removal, registers for GCM off the main thread and
 * fills the film strip. The like and comment counters are reread from GCMContainer on resume, on a
 * new intent and on each matching broadcast. Clicks open an event log, the editor, the gallery,
 * the store or the info screen. The profile opens only after a session opens, and its result may
 * clear and reload the strip.
 */
package tortevan.es.vintage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import DataHelpers.GoodsHelper;
import core.Core;
import core.GCMContainer;
import core.UIHelper;
import interfaces.ICommandDoneCallback;
import layouts.GalleryAcivity;
import layouts.Info2Activity;
import layouts.MainActivity;
import layouts.StoreActivity;
import layouts.UserProfile;
import pritanor.UIController;
import tools.FileChecker;
import tools.SettingsHolder;
import tools.UpdateUtils;

/**
 * The launcher: sets Core and the helpers going, registers for pushes, shows the best-pictures
 * strip and the like/comment counters, and opens the editor, my pictures, the store, the profile
 * and the info screen.
 */
public class StartScreen extends Activity implements View.OnClickListener {

	private TextView likesCnt;
	private TextView cmntsCnt;

	/**
	 * Every broadcast with the action registered in onCreate rereads both counters. It is
	 * unregistered in onDestroy, so registration and unregistration must stay paired.
	 */
	private final BroadcastReceiver gcmReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateCounters();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_screen);

		// Core is set up before any other call here goes through it.
		Core.getInstance().Init(this, getResources().getInteger(R.integer.app_type));
		SettingsHolder.getInstance(this).putString("provider", getPackageName() + ".provider");
		FileChecker.Init(this);
		// ads stay hidden for a buyer from the first screen on
		Core.getInstance().HideAds(GoodsHelper.getInstance(this).isAdsRemoved());
		registerGCM();

		// UIHelper calls back after every fill; the strip shows itself, so nothing more to do
		UIHelper.getInstance().FillFilm(this, (LinearLayout) findViewById(R.id.film), new ICommandDoneCallback() {
			@Override
			public void onCommandDone() {
			}
		});
		UIHelper.getInstance().Refresh();

		likesCnt = (TextView) findViewById(R.id.likes_cnt);
		cmntsCnt = (TextView) findViewById(R.id.cmnts_cnt);
		int[] buttons = {R.id.likes_cnt, R.id.cmnts_cnt, R.id.editor_btn, R.id.gallery_btn, R.id.store_btn, R.id.profile_btn, R.id.info_btn};
		for (int id : buttons) findViewById(id).setOnClickListener(this);
		registerReceiver(gcmReceiver, new IntentFilter("tortevan.es.GCM"));

		new UpdateUtils(this);
	}

	private void registerGCM() {
		final String sender = getString(R.string.gcm_sender_id);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// register blocks on the network, so it runs on its own thread, and the id is
					// then handed to Core on the UI thread. A failure is only logged, which leaves
					// this launch without a registration id.
					final String regId = GoogleCloudMessaging.getInstance(StartScreen.this).register(sender);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Core.getInstance().InitGCM(regId);
							Core.getInstance().SendGCMCommon(regId);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * This reads the fields set in onCreate, so it must not run before them. onResume, onNewIntent
	 * and the receiver all come later.
	 */
	private void updateCounters() {
		likesCnt.setText(String.valueOf(GCMContainer.getInstance().getLikesCnt()));
		cmntsCnt.setText(String.valueOf(GCMContainer.getInstance().getCommentsCnt()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Core is pointed back at this activity each time the activity returns to the front.
		Core.getInstance().setContext(this);
		updateCounters();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		updateCounters();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(gcmReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The tapped counter picks the event log: 1 for likes, 2 for comments.
		if (id == R.id.likes_cnt) Core.getInstance().ShowEventLog(1);
		else if (id == R.id.cmnts_cnt) Core.getInstance().ShowEventLog(2);
		else if (id == R.id.editor_btn) startActivity(new Intent(this, MainActivity.class));
		else if (id == R.id.gallery_btn) startActivity(new Intent(this, GalleryAcivity.class));
		else if (id == R.id.store_btn) startActivityForResult(new Intent(this, StoreActivity.class), UIController.ACTIVITY_STORE);
		else if (id == R.id.info_btn) startActivity(new Intent(this, Info2Activity.class));
		else if (id == R.id.profile_btn) Core.getInstance().openSession(new ICommandDoneCallback() {
			@Override
			public void onCommandDone() {
				Intent intent = new Intent(StartScreen.this, UserProfile.class);
				intent.putExtra("id", Core.getPid());
				startActivityForResult(intent, 200);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a profile result with requre_clear set to true empties the strip and loads it
		// again. Any other result is ignored.
		if (requestCode == 200 && resultCode == RESULT_OK && data != null && data.getBooleanExtra("requre_clear", false)) {
			UIHelper.getInstance().clear(true);
			UIHelper.getInstance().Refresh();
		}
	}
}

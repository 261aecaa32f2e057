/*
 * Shows one picture full screen with its author, age, like count and comment count, and lets the
 * user like or unlike it, share its link, report it, or open its comments or the author's
 * pictures. The picture comes from SharedBuffer under the "bufID" extra, and the screen closes at
 * once without it or without a path. Each count refresh hides an icon behind a spinner, disables
 * its panel and sends a request with this activity as both callbacks. onRequestOk and
 * onRequestFail then restore the icon and panel by request type. Like changes and a return from
 * the comments screen trigger fresh counts rather than editing the numbers locally.
 */
package layouts;

import Requests.RequestAddLike;
import Requests.RequestCommentsCount;
import Requests.RequestLikesCount;
import Requests.RequestRemLike;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import core.Core;

import data.CVarContainer;
import data.ErrorResponse;
import data.PLike;
import data.UPicture;

import interfaces.BaseRequestData;
import interfaces.ICommandDoneCallback;
import interfaces.IRequestCallback;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import tortevan.es.core.R;

import quickaction.ActionItem;
import quickaction.QuickAction;

import tools.FormatTool;
import tools.GAnalyticsHelper;
import tools.ImageHelper;
import tools.SharedBuffer;
import tools.UserStorage;

/**
 * Covers deprecated calls such as getResources().getDrawable in ShowMenu.
 */
@SuppressWarnings("deprecation")
public class LookLayout extends Activity implements IRequestCallback {
	private RelativeLayout likesPanel;
	private RelativeLayout cmntPanel;
	/**
	 * Its id goes into every like, count and report request; an id of 0 makes the refresh and like
	 * paths send nothing.
	 */
	private UPicture picture;
	/**
	 * Reassigned on each likes reply; the spinner helpers look the views up again and do not use
	 * this field.
	 */
	private ImageView heartBtn;
	private ImageView cmntBtn;
	private RelativeLayout authorPanel;
	/**
	 * Kept so the comments screen can be handed the same buffered picture.
	 */
	private int bufID;
	private Button wrapBtn;
	private Button shareBtn;
	private Button menuBtn;
	
	private AdView avLook;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		setContentView(R.layout.look_layout);
		
        Tracker t = GAnalyticsHelper.getInstance(this).getTracker();
        t.setScreenName(this.getClass().getName());
        t.send(new HitBuilders.AppViewBuilder().build());
		
		// Assigned before the early finish below, so onPause, onResume and onDestroy never find it
		// null.
		avLook = (AdView) findViewById(R.id.adViewLook);
		if (Core.getInstance().isAdsHidden()) {
			avLook.setVisibility(View.GONE);
		} else {
			AdRequest adRequest = new AdRequest.Builder().build();
			avLook.loadAd(adRequest);
		}
		
		
		wrapBtn = (Button) findViewById(R.id.wrap_btn);
		wrapBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ProgressBar pb = (ProgressBar)findViewById(R.id.progressBar1);
		// The same bar is looked up again below and handed to ImageHelper.setPicture.
		pb.setVisibility(View.INVISIBLE);
		
		Bundle bu = this.getIntent().getExtras();
		// getInt defaults to -1, so -1 marks a missing extra, and the second read runs only once
		// the key holds some other value.
		if (bu!= null && bu.getInt("bufID", -1) != -1) {
			bufID = bu.getInt("bufID");
			picture = (UPicture)SharedBuffer.getInstance().get(bufID);
		}
		// The return is needed because finish() only schedules closing, and everything below reads
		// picture fields.
		if (picture == null || picture.path == null) {
			finish();
			return;
		}
		
		ImageViewTouch img = (ImageViewTouch)findViewById(R.id.previewImgView);
		ProgressBar pogressBar = (ProgressBar)findViewById(R.id.progressBar1);
		ImageHelper.getInstance().setPicture(img, picture.path, pogressBar, this);
		
		// Top controls (share, menu, author) slide down 100 px into place over 500 ms, and bottom
		// ones (close, likes, comments) slide up 100 px. setFillAfter keeps each one at its end
		// position, and each Animation object is shared by three views.
		Animation anim = new TranslateAnimation(0, 0, -100, 0);
		anim.setDuration(500);
		anim.setFillAfter(true);
		
		Animation animList = new TranslateAnimation(0, 0, 100, 0);
		animList.setDuration(500);
		animList.setFillAfter(true);
		wrapBtn.setAnimation(animList);
		
		
		ImageView imageFace = (ImageView)findViewById(R.id.imageFace);
		TextView textAuthorName = (TextView)findViewById(R.id.textAuthorName);
		TextView textTimeElapsed = (TextView)findViewById(R.id.textTimeElapsed);
		// Author image and name are filled by uid through UserStorage; the elapsed time is
		// formatted from picture.time once and is not updated while the screen stays open.
		UserStorage.getInstance().fillUserField(picture.uid, UserStorage.USER_FIELD_IMG, imageFace, this);
		UserStorage.getInstance().fillUserField(picture.uid, UserStorage.USER_FIELD_NAME, textAuthorName, this);
		
		String tmElapsed = FormatTool.getTimeElapsed(this, this.picture.time);
		textTimeElapsed.setText(tmElapsed);
		
		shareBtn = (Button) findViewById(R.id.share_btn);
		shareBtn.setAnimation(anim);
		shareBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View vv) {
				
				Tracker t = GAnalyticsHelper.getInstance(LookLayout.this).getTracker();
				t.send(new HitBuilders.EventBuilder()
				.setCategory(getResources().getString(R.string.ga_event_category_social_engine))
				.setAction(getResources().getString(R.string.ga_event_action_click_social))
				.setLabel(getResources().getString(R.string.ga_event_label_social_share_common))
			    .build());
				
				
				// The Analytics event above is sent before the chooser opens, and only
				// picture.link is shared, as plain text.
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, picture.link);
				sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Intent chooserIntent = Intent.createChooser(sendIntent, getString(R.string.share_title));
				if (!chooserIntent.getClass().equals(LookLayout.class)) {
					startActivity(chooserIntent);
				}
			}
		});
			
		likesPanel = (RelativeLayout) findViewById(R.id.likePanel);
		likesPanel.setAnimation(animList);
		
		menuBtn = (Button) findViewById(R.id.menu_btn);
		menuBtn.setAnimation(anim);
		menuBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View view) {
				ShowMenu(view);
			}
		});
		
		cmntPanel = (RelativeLayout) findViewById(R.id.cmntPanel);
		cmntPanel.setAnimation(animList);
		cmntPanel.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Request code 388 is the one onActivityResult answers by re-reading the comment
				// count, so changes made on the comments screen show up here.
				Intent intent = new Intent(LookLayout.this, CommentsActivity.class);
				intent.putExtra("bufID", bufID);
				startActivityForResult(intent, 388);
			}
		});
		
		authorPanel = (RelativeLayout)findViewById(R.id.authorPanel);
		authorPanel.setAnimation(anim);
		authorPanel.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Opens the author's pictures by uid; code 333 gets no handling on return.
				Intent intent = new Intent(LookLayout.this, UserPics.class);
				intent.putExtra("id", picture.uid);
				startActivityForResult(intent, 333);
			}
		});
		
		// Both counts are requested only after the panels are bound, because the refresh methods
		// and their replies use likesPanel and cmntPanel.
		RefreshLikesInfo();
		RefreshCmntInfo();
	}

	
	/**
	 * Pops a one-item QuickAction anchored to the menu button. The report item sits at position 0,
	 * the only position the click handler acts on, and setSticky(true) pairs with the explicit
	 * dismiss() in that handler.
	 */
	private void ShowMenu(View vv) {
		ActionItem reportItem = new ActionItem(1,getString(R.string.report_abuse), getResources().getDrawable(R.drawable.report_btn_img));
		reportItem.setSticky(true);
		
		final QuickAction quickAction = new QuickAction(this, 1);
		quickAction.addActionItem(reportItem);
		
		//setup the action item click listener
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
			@Override
			public void onItemClick(QuickAction source,int pos, int actionId) {				
				
				if (pos == 0) {
					Intent intent = new Intent(LookLayout.this, AbuseLayout.class);
					// AbuseLayout gets only the picture id, and its result code 700 is not handled
					// on return.
					intent.putExtra("picID", picture.id);
					startActivityForResult(intent, 700);
				}
				quickAction.dismiss();				
			}
		});
		
		quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {	
			@Override
			public void onDismiss() {
			}
		});
		
		quickAction.show(vv);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent dataReturned) 
	{
		// Only the comments screen (388) causes a refresh; the author and report screens return
		// with no effect.
		switch(requestCode) 
		{		
		case 388:
			RefreshCmntInfo();
			break;
		}
	}
	
	@Override
	public void onPause() {
		// The ad pauses before the activity and resumes after it, and onDestroy destroys it before
		// super.onDestroy.
		avLook.pause();
	    super.onPause();
	}

	@Override
	public void onResume() {
	    super.onResume();
	    avLook.resume();
	}

	/** Called before the activity is destroyed. */
	@Override
	public void onDestroy() {  
		avLook.destroy();
	    super.onDestroy();
	}
	
	@Override
	public void onRequestOk(BaseRequestData bd) {
		Animation anim;
		
		// The likes count, the comments count, and the add and remove like replies, which both
		// just re-read the likes count.
		switch(bd.requestType) {
		// Shows likersCnt, restores the heart and panel, then rebinds the panel click to match the
		// state. Signed in and already liked removes the like, signed in and not liked adds one,
		// and signed out opens a session. Each reply replaces the previous listener.
		case Core.REQUEST_LIKE_INFO:
			PLike likes = (PLike)bd;
			TextView textLikesCnt = (TextView)findViewById(R.id.textLikesCnt);
			textLikesCnt.setText(String.valueOf(likes.likersCnt));
			// Slides the new number in from 100 px above, undoing the downward slide that
			// RefreshLikesInfo started.
			anim = new TranslateAnimation(0, 0, -100, 0);
			anim.setDuration(500);
			anim.setFillAfter(true);
			textLikesCnt.setAnimation(anim);
			heartBtn = (ImageView)findViewById(R.id.imageHeart);
			ProgressBar progressBar = (ProgressBar) findViewById(R.id.imageHeartProgress);
			heartBtn.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			likesPanel.setEnabled(true);
			
			if (Core.getInstance().isSigned()) {
				if (likes.my) {
					heartBtn.setImageResource(R.drawable.heart);
					likesPanel.setOnClickListener(new OnClickListener() {			
						@Override
						public void onClick(View v) {
							// The spinner started here stays through the REQUEST_UN_LIKE reply,
							// whose handler requests a new count, until that count arrives or a
							// request fails.
							if (picture.id != 0) {
								startRotateHeart();
								RequestRemLike rnl = new RequestRemLike();
								rnl.addOnOkCallback(LookLayout.this);
								rnl.addOnFailCallback(LookLayout.this);
								rnl.Request(picture.id);
							}
						}
					});
				} else {
					heartBtn.setImageResource(R.drawable.heart_1);
					likesPanel.setOnClickListener(new OnClickListener() {			
						@Override
						public void onClick(View v) {
							if (picture.id != 0) {
								startRotateHeart();
								RequestAddLike ral = new RequestAddLike();
								ral.addOnOkCallback(LookLayout.this);
								ral.addOnFailCallback(LookLayout.this);
								ral.Request(picture.id);
							}
						}
					});
				}
			} else {
				heartBtn.setImageResource(R.drawable.heart_1);
				likesPanel.setOnClickListener(new OnClickListener() {			
					@Override
					public void onClick(View v) {
						// After login, RefreshLikesInfo asks again, and its reply swaps this
						// listener for the signed-in add or remove one.
						Core.getInstance().openSession(
								new ICommandDoneCallback() {
									@Override
									public void onCommandDone() {
									   RefreshLikesInfo();
									   Toast.makeText(LookLayout.this, "Login successful", Toast.LENGTH_SHORT).show();
									}
								}
						);
					}
				});
			}
			break;
		case Core.REQUEST_CMNT_COUNT:
			CVarContainer cc = (CVarContainer)bd;
			TextView textCmntCnt = (TextView)findViewById(R.id.textCmntCnt);
			// A missing "cnt" value shows as 0.
			textCmntCnt.setText(String.valueOf(cc.getInt("cnt", 0)));
			anim = new TranslateAnimation(0, 0, -100, 0);
			anim.setDuration(500);
			anim.setFillAfter(true);
			textCmntCnt.setAnimation(anim);
			cmntBtn = (ImageView)findViewById(R.id.imageCmnt);
			ProgressBar progressBar2 = (ProgressBar) findViewById(R.id.imageCmntProgress);
			cmntBtn.setVisibility(View.VISIBLE);
			progressBar2.setVisibility(View.INVISIBLE);
			cmntPanel.setEnabled(true);
			break;
		// Add and remove replies carry no count to show; a new count request shows the result and
		// resets the click handler.
		case Core.REQUEST_DO_LIKE:
			RefreshLikesInfo();
			break;
		case Core.REQUEST_UN_LIKE:
			RefreshLikesInfo();
			break;
		}
	}

	@Override
	public void onNewItems(BaseRequestData bd) {}
	
	/**
	 * Starts the spinner, disables the panel so taps send no second request while one is pending,
	 * and slides the old count 100 px down. setFillAfter holds it there until the reply slides the
	 * new one in. With id 0 nothing happens.
	 */
	private void RefreshLikesInfo() {
		if (picture.id != 0) {
			startRotateHeart();
			TextView textLikesCnt = (TextView)findViewById(R.id.textLikesCnt);
			likesPanel.setEnabled(false);
			Animation anim = new TranslateAnimation(0, 0, 0, 100);
			anim.setDuration(500);
			anim.setFillAfter(true);
			textLikesCnt.setAnimation(anim);

			RequestLikesCount rlc = new RequestLikesCount();
			rlc.addOnOkCallback(this);
			rlc.addOnFailCallback(this);
			rlc.Request(picture.id);
		}
	}
	
	/**
	 * Same pattern for comments; the reply lands in the REQUEST_CMNT_COUNT branch of onRequestOk.
	 */
	private void RefreshCmntInfo() {
		if (picture.id != 0) {
			startRotateCmnt();
			TextView textCmntCnt = (TextView)findViewById(R.id.textCmntCnt);
			cmntPanel.setEnabled(false);
			Animation anim = new TranslateAnimation(0, 0, 0, 100);
			anim.setDuration(500);
			anim.setFillAfter(true);
			textCmntCnt.setAnimation(anim);

			RequestCommentsCount rcc = new RequestCommentsCount();
			rcc.addOnOkCallback(this);
			rcc.addOnFailCallback(this);
			rcc.Request(picture.id);
		}
	}
	
	/**
	 * Swaps the comment icon for its spinner; onRequestOk or onRequestFail reverses the swap.
	 */
	private void startRotateCmnt() {
		ImageView cmntBtn = (ImageView)findViewById(R.id.imageCmnt);
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.imageCmntProgress);
		cmntBtn.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Heart counterpart of startRotateCmnt, used by refreshes and by like and unlike clicks.
	 */
	private void startRotateHeart() {
		ImageView heartBtn = (ImageView)findViewById(R.id.imageHeart);
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.imageHeartProgress);
		heartBtn.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRequestFail(ErrorResponse er) {
		// Every failure, from any request, shows the code and message; the failed count or like
		// request's spinner stops and its panel is enabled again.
		Toast.makeText(this, er.code + " " + er.msg, Toast.LENGTH_SHORT).show();
		// Only the comment-count type picks the comment views; like-info, add-like and remove-like
		// failures all restore the heart.
		boolean cmnt = er.requestType == Core.REQUEST_CMNT_COUNT;
		findViewById(cmnt ? R.id.imageCmnt : R.id.imageHeart).setVisibility(View.VISIBLE);
		findViewById(cmnt ? R.id.imageCmntProgress : R.id.imageHeartProgress).setVisibility(View.INVISIBLE);
		(cmnt ? cmntPanel : likesPanel).setEnabled(true);
	}
}

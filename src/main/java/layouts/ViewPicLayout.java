/*
 * Shows one picture full size with its author, like and comment counts, and a scrolling strip of
 * best-picture thumbnails. onCreate builds the UI with 25 placeholder frames, takes the picture
 * from Core's selPic or keeps the static curPicture, asks for both counts and starts a
 * RequestBestPic. Every request reports back to this activity, and onRequestOk and onRequestFail
 * branch on requestType. Count replies restore their panels and set the like action. Pages of best
 * pictures replace the placeholders with thumbnails, and a tap on a thumbnail makes it the current
 * picture. The static curPicture and page counters are shared with later instances, while shownIds
 * belongs to this instance.
 */
package layouts;

import Requests.RequestAddLike;
import Requests.RequestBestPic;
import Requests.RequestCommentsCount;
import Requests.RequestLikesCount;
import Requests.RequestRemLike;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import core.Core;

import data.CVarContainer;
import data.ErrorResponse;
import data.PLike;
import data.RequestParam;
import data.UPicture;

import interfaces.BaseRequestData;
import interfaces.ICommandDoneCallback;
import interfaces.IRequestCallback;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;
import java.util.HashSet;

import tortevan.es.core.R;

import quickaction.ActionItem;
import quickaction.QuickAction;

import tools.FormatTool;
import tools.GAnalyticsHelper;
import tools.ImageHelper;
import tools.SharedBuffer;
import tools.UserStorage;

/**
 * This activity is the callback for every request it creates, so onRequestOk and onRequestFail
 * cannot tell the replies apart by sender, only by requestType.
 */
public class ViewPicLayout extends Activity  implements IRequestCallback {

    private RelativeLayout likePanel;
    private RelativeLayout cmntPanel;
    private ImageView heartBtn;
    private Dialog welcomeDialog;
    private HorizontalScrollView scroll;
    private ScrollView scroll2;
    private LinearLayout linearis;
    private static int pagesCount = 1;
    /**
     * When adding a later page, a value above 0 inserts new views two slots before the end of the
     * strip; otherwise they go one slot before the end.
     */
    private static int curPage = 0;
    /**
     * The page fields are static, so they are shared by every instance of this activity and survive
     * until the process ends. They are reset only when a new selPic arrives. The id set belongs to
     * each instance; it is also reset with a new selPic and cleared in onDestroy.
     */
    private HashSet<Integer> shownIds = new HashSet<Integer>();
    /**
     * This is created in onCreate. Its getData holds the latest page, and hasNext decides whether
     * a trailing arrow frame is built and where thumbnails are inserted.
     */
    private RequestBestPic requestPic;
    /**
     * This field is static, so a picture chosen in one instance is still shown when the activity
     * is recreated without a selPic. Every like, comment, share, menu, unwrap and author action
     * reads it.
     */
    private static UPicture curPicture;
    private RelativeLayout authorPanel;
    private RelativeLayout bottomPanel;
    private ProgressBar progressRotator;
    private Button shareBtn;
    private Button menuButton;
    private Button unwrapBtn;

    /**
     * Set on each thumbnail, whose tag holds its UPicture. A tap makes that picture current,
     * refills the author face, name, elapsed time and the zoomable image, and then asks again for
     * both counts.
     */
    OnClickListener frameTapListner = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v.getTag() != null){
				curPicture = (UPicture)v.getTag();
	            ImageView iview = (ImageView) findViewById(R.id.imageFace);
	            TextView uname = (TextView) findViewById(R.id.textAuthorName);
				TextView te = (TextView)findViewById(R.id.textTimeElapsed);
				// The author panel's tag must follow curPicture, because its click handler reads
				// the uid from the tag rather than from the field.
				authorPanel.setTag(curPicture);
				UserStorage.getInstance().fillUserField(curPicture.uid, UserStorage.USER_FIELD_IMG , iview, ViewPicLayout.this);
				UserStorage.getInstance().fillUserField(curPicture.uid, UserStorage.USER_FIELD_NAME , uname, ViewPicLayout.this);
				te.setText( FormatTool.getTimeElapsed( ViewPicLayout.this , curPicture.time) );
				ImageViewTouch view = (ImageViewTouch)findViewById(R.id.previewImgView);
				ProgressBar pbar = (ProgressBar)findViewById(R.id.progressBar1);
				ImageHelper.getInstance().setPicture(view, curPicture.path, pbar, ViewPicLayout.this);
				// Both refreshes run after curPicture is reassigned, so their requests carry the
				// new picture id.
				RefreshLikesInfo();
				RefreshCmntInfo();
			}
		}
	};
	
	OnClickListener nextTapListner = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// A tap on the arrow frame fetches the next page only when one exists. The spinner is
			// hidden again when the best pictures page arrives.
			if( requestPic.hasNext() ){
				progressRotator.setVisibility(View.VISIBLE);
				requestPic.getNext();
			}
		}
	};
	
	OnClickListener prevTapListner = new OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};
	
	/**
	 * Builds a popup anchored at the given view with a single report item. Choosing it opens
	 * AbuseLayout with the picture id under request code 700. onActivityResult has no case for
	 * code 700, so nothing refreshes on return.
	 */
	private void ShowMenu(View anchor){
		ActionItem menuItem = new ActionItem(1, getString(R.string.report_abuse), getResources().getDrawable(R.drawable.report_btn_img));
		menuItem.setSticky(true);
		QuickAction quickAction = new QuickAction( this, 1 );
		quickAction.addActionItem( menuItem );
		
		//setup the action item click listener
		quickAction.setOnActionItemClickListener(
		new QuickAction.OnActionItemClickListener() {
				@Override
				public void onItemClick(QuickAction quickAction, int pos, int actionId) {
					// The menu holds a single item, so position 0 is the abuse report for the
					// current picture, if there is one.
					if( pos == 0 && curPicture != null ){
						Intent intentP = new Intent(ViewPicLayout.this, AbuseLayout.class);
						intentP.putExtra("picID", curPicture.id);
						startActivityForResult(intentP, 700);
					}
					// The popup is dismissed on every item click, whether or not a report screen
					// was opened.
					quickAction.dismiss();
				}
			});
		
		//setup on dismiss listener
		quickAction.setOnDismissListener( new QuickAction.OnDismissListener() {
												@Override public void onDismiss() {	}
								});
        quickAction.show( anchor );
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, which is why this call
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        setContentView(R.layout.view_pic_layout);
        
        // Sends a screen view hit named after this class each time the activity is created.
        Tracker t = GAnalyticsHelper
                .getInstance(ViewPicLayout.this).getTracker();
        t.setScreenName(getClass().getName());
        t.send(new HitBuilders.AppViewBuilder().build());
        
        Core.getInstance().setContext(this);
        Animation animaT2B_100 = null;
        Animation animaB2T_100 = null;
        linearis = (LinearLayout)findViewById(R.id.linearis);
        unwrapBtn = (Button)findViewById(R.id.unwrap_btn);
        // T2B starts 100 px above the view's place and slides down to it. B2T starts 100 px below
        // and slides up. Both take 500 ms, and fillAfter keeps the final position. Each Animation
        // object is shared by several views.
        animaT2B_100 = new TranslateAnimation(0, 0, -100, 0);
        animaT2B_100.setDuration(500);
        animaT2B_100.setFillAfter(true);
        animaB2T_100 = new TranslateAnimation(0, 0, 100, 0);
        animaB2T_100.setDuration(500);
        animaB2T_100.setFillAfter(true);
        
        unwrapBtn.setAnimation(animaB2T_100);

        shareBtn = (Button)findViewById(R.id.share_btn);
        shareBtn.setAnimation(animaT2B_100);
        // The share button does nothing without a current picture. Otherwise it logs a social
        // share event and offers the picture's link as plain text through the system chooser.
        shareBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(curPicture!=null){
		            GAnalyticsHelper
		                    .getInstance(ViewPicLayout.this)
		                    .getTracker()
		                    .send(
		                            new HitBuilders.EventBuilder()
		                                    .setCategory(
		                                            getResources()
		                                                    .getString(
		                                                            R.string.ga_event_category_social_engine))
		                                    .setAction(
		                                            getResources()
		                                                    .getString(
		                                                            R.string.ga_event_action_click_social))
		                                    .setLabel(
		                                            getResources()
		                                                    .getString(
		                                                            R.string.ga_event_label_social_share_common))
		                                    .build());
					Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, curPicture.link);
					sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					Intent chooser = Intent.createChooser(sharingIntent, ViewPicLayout.this.getString(R.string.share_title));
					if(!chooser.getClass().equals(ViewPicLayout.class)){
						startActivity(chooser);
					}
				}
			}
       	});
        
        menuButton = (Button)findViewById(R.id.menu_btn);
        menuButton.setAnimation(animaT2B_100);
        menuButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				ShowMenu(v);
			}
       	});
        
        bottomPanel = (RelativeLayout)findViewById(R.id.bottom_panel);
        bottomPanel.setAnimation(animaB2T_100);
        authorPanel = (RelativeLayout)findViewById(R.id.authorPanel);
        authorPanel.setAnimation(animaT2B_100);
        // The tap reads the UPicture from the panel's tag and opens UserPics for its uid under
        // request code 333, which onActivityResult ignores.
        authorPanel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.getTag() != null){
                    Intent intentP = new Intent(ViewPicLayout.this, UserPics.class);
                    intentP.putExtra("id", ((UPicture)v.getTag()).uid);
                    startActivityForResult(intentP, 333);
				}
			}
        });
        
        progressRotator = (ProgressBar) findViewById(R.id.progressBar2);
        // The strip spinner stays visible until a best-pictures page arrives and the
        // REQUEST_STAR_PIC case hides it.
        progressRotator.setVisibility(View.VISIBLE);
        // The orientation of the strip decides which scroll view is looked up, so only one of
        // scroll and scroll2 is ever set.
        if( linearis.getOrientation() == LinearLayout.HORIZONTAL ) scroll = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
        else scroll2 = (ScrollView) findViewById(R.id.horizontalScrollView2);
        
        // Converts 100 dp to pixels for the square frames; at a density of 2.0 this gives 200 px.
        // The 2-unit margins are passed as raw pixels.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
            		  100, getResources().getDisplayMetrics());
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams( px, px);
        llp.setMargins(2, 2, 2, 2);
        // These 25 half-transparent black placeholders fill the strip while loading. The first
        // non-empty page nulls their images and removes them, and an empty first page removes them
        // as well.
        for(int i=0; i<25; i++){
        	ImageView frame = new ImageView(getApplicationContext());
        	frame.setLayoutParams(llp);
        	frame.setBackgroundColor(0x88000000);
        	frame.setScaleType(ScaleType.CENTER_CROP);
    		linearis.addView(frame, linearis.getChildCount() );
        }
        
        // progressBar1 starts hidden and is handed to ImageHelper each time a picture is loaded.
        findViewById(R.id.progressBar1).setVisibility(View.INVISIBLE);
        
        // A new selection from Core replaces curPicture, clears the shown ids and resets the page.
        // selPic is set back to null so the next creation without a selection keeps the static
        // curPicture instead.
        if(Core.getInstance().selPic!=null){
        	curPicture = Core.getInstance().selPic;
	        ImageView iview = (ImageView) findViewById(R.id.imageFace);
	        TextView uname = (TextView) findViewById(R.id.textAuthorName);
	        TextView te = (TextView)findViewById(R.id.textTimeElapsed);
	        authorPanel.setTag(curPicture);
	        UserStorage.getInstance().fillUserField(curPicture.uid, UserStorage.USER_FIELD_IMG, iview, this);
	        UserStorage.getInstance().fillUserField(curPicture.uid ,UserStorage.USER_FIELD_NAME, uname, this);
	        te.setText( FormatTool.getTimeElapsed( this , curPicture.time) );
			shownIds.clear();
			curPage = 0;
			Core.getInstance().selPic = null;
        }
        // This runs for either a newly selected picture or one kept from an earlier instance. If
        // neither exists, the image area stays empty and both refreshes below do nothing.
        if(curPicture!=null){
	        ImageView iview = (ImageView) findViewById(R.id.imageFace);
	        TextView uname = (TextView) findViewById(R.id.textAuthorName);
	        TextView te = (TextView)findViewById(R.id.textTimeElapsed);
	        authorPanel.setTag(curPicture);
	        UserStorage.getInstance().fillUserField(curPicture.uid, UserStorage.USER_FIELD_IMG, iview, this);
	        UserStorage.getInstance().fillUserField(curPicture.uid ,UserStorage.USER_FIELD_NAME, uname, this);
	        te.setText( FormatTool.getTimeElapsed( this , curPicture.time) );
			ImageViewTouch view = (ImageViewTouch)findViewById(R.id.previewImgView);
			ProgressBar pbar = (ProgressBar)findViewById(R.id.progressBar1);
			ImageHelper.getInstance().setPicture(view, curPicture.path, pbar, this);
        }
        
        final ViewPicLayout selfClass = this;
        // The picture is pushed into SharedBuffer, and the returned id goes to LookLayout as
        // "bufID" under request code 300.
        unwrapBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(curPicture != null){
		            Intent intentP = new Intent(selfClass, LookLayout.class);
		            intentP.putExtra("bufID", SharedBuffer.getInstance().push(curPicture));
		            startActivityForResult(intentP, 300);
				}
			}
       	});
        
        // The counts are requested before the best-pictures request starts. Their replies can
        // arrive in any order, because each case touches only its own views.
        RefreshLikesInfo();
        RefreshCmntInfo();
        
    	Bundle extras = getIntent().getExtras();
        int from_start = 0;
        if(extras!=null){
            from_start = extras.getInt("from_start", 0);
            extras.remove("from_start");
        }
        // The type filter is passed only when the show-only-same preference is on. Otherwise Init
        // gets null and the request is made without parameters.
        final ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new RequestParam("type", Core.IMAGE_TYPE));
        requestPic = new RequestBestPic();
        requestPic.addOnOkCallback(this);
        requestPic.addOnNewCallback(this);
        if(Core.getInstance().getPreferences().getShowOnlySame()){
        	requestPic.Init(params);
        }else{
        	requestPic.Init(null);
        }
        // Starts the first page, which comes back through onRequestOk as REQUEST_STAR_PIC.
        requestPic.start();

        boolean show = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("welcome_shown", false);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Code 388 comes from the comment panel and always refreshes the comment count. Code 100
    	// refreshes likes only when the result code is also 100. Every other request code is
    	// ignored.
    	switch(requestCode){
    	case 388://COMMENTS
    		RefreshCmntInfo();
    		break;
    	case 100:
        	if(resultCode==100){
        		RefreshLikesInfo();
        	}
    		break;
    	}
    }
    
    @Override
    protected void onDestroy() {
    	// The shown ids are per instance and are dropped here, while the static page counters and
    	// curPicture stay.
    	shownIds.clear();
    	super.onDestroy();
    }
    
    @Override
    public void onRequestOk(BaseRequestData response) {
        // This switch has no default, so a reply of any other type is ignored.
        switch(response.requestType){
        case Core.REQUEST_DO_LIKE:
        // These arrive when adding or removing a like succeeds. The count is then fetched
        // again instead of being adjusted locally.
        case Core.REQUEST_UN_LIKE:
        {
        	if(curPicture!=null)RefreshLikesInfo();
        }
        	break;
        // This carries the like count and whether the current user has liked the picture. The
        // panel is re-enabled here after RefreshLikesInfo disabled it.
        case Core.REQUEST_LIKE_INFO:
        {
        	// The cast assumes every REQUEST_LIKE_INFO reply is a PLike.
        	PLike pl = (PLike)response;
            TextView likesView = (TextView) findViewById(R.id.textLikesCnt);
            likesView.setText(String.valueOf(pl.likersCnt));
            // A new slide-in from 100 px above is built for each reply, which reverses the
            // slide-out that RefreshLikesInfo started.
            Animation animaT2B_100 = new TranslateAnimation(0, 0, -100, 0);
            animaT2B_100.setDuration(500);
            animaT2B_100.setFillAfter(true);
            likesView.setAnimation(animaT2B_100);
            heartBtn = (ImageView)findViewById(R.id.imageHeart);
            heartBtn.setVisibility(View.VISIBLE);
            
            ProgressBar rotator = (ProgressBar) findViewById(R.id.imageHeartProgress);
            rotator.setVisibility(View.INVISIBLE);

            likePanel = (RelativeLayout) findViewById(R.id.likePanel);
            likePanel.setEnabled(true);
            
            // When the user already likes the picture, the heart is shown filled and a tap sends
            // RequestRemLike. Otherwise the outline heart is shown and a tap adds a like. Either
            // reply leads back through REQUEST_DO_LIKE or REQUEST_UN_LIKE to a new count, which
            // installs the opposite listener.
            if(pl.my){
                heartBtn.setImageResource(R.drawable.heart);
                // The listener is replaced on every like-info reply, so the tap action always
                // matches the latest known state.
                likePanel.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View arg0) {
		            	if(curPicture!=null){
		    				startRotateHeart();
		    				RequestRemLike request = new RequestRemLike();
		    				request.addOnOkCallback(ViewPicLayout.this);
		    				request.addOnFailCallback(ViewPicLayout.this);
		    				request.Request(curPicture.id);
		            	}
					}
                });
            }else{
                heartBtn.setImageResource(R.drawable.heart_1);
                // A signed-in user likes at once. Otherwise the tap first opens a session through
                // Core, and the like is sent from its completion callback.
                if(Core.getInstance().isSigned()){
                    likePanel.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View arg0) {
			            	if(curPicture!=null){
			    				startRotateHeart();
			    				RequestAddLike request = new RequestAddLike();
			    				request.addOnOkCallback(ViewPicLayout.this);
			    				request.addOnFailCallback(ViewPicLayout.this);
			    				request.Request(curPicture.id);
			            	}
						}
                    });
                }else{
                    likePanel.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View arg0) {
			            	if(curPicture!=null){
			                    Core.getInstance().openSession( new ICommandDoneCallback(){
			        				@Override
			        				public void onCommandDone() {
						            	// curPicture is checked again inside the callback because
						            	// it is read when the session finishes, not when the tap
						            	// happened.
						            	if(curPicture!=null){
						    				startRotateHeart();
						    				RequestAddLike request = new RequestAddLike();
						    				request.addOnOkCallback(ViewPicLayout.this);
						    				request.addOnFailCallback(ViewPicLayout.this);
						    				request.Request(curPicture.id);
						            	}
			        				}
			                    } );
			            	}
						}
                    });
                }
            }
        }
        	break;
        // The comment count. A missing "cnt" value is shown as 0.
        case Core.REQUEST_CMNT_COUNT:
        {
            CVarContainer cvar = (CVarContainer)response;
            TextView cntView = (TextView) findViewById(R.id.textCmntCnt);
            // A reply without "cnt" shows 0. The same slide-in and spinner swap as for likes then
            // follows.
            cntView.setText(String.valueOf(cvar.getInt("cnt", 0)));
            Animation animaT2B_100 = new TranslateAnimation(0, 0, -100, 0);
            animaT2B_100.setDuration(500);
            animaT2B_100.setFillAfter(true);
            cntView.setAnimation(animaT2B_100);
            ImageView cmntBtn = (ImageView)findViewById(R.id.imageCmnt);
            cmntBtn.setVisibility(View.VISIBLE);
            
            ProgressBar rotator = (ProgressBar) findViewById(R.id.imageCmntProgress);
            rotator.setVisibility(View.INVISIBLE);

            cmntPanel = (RelativeLayout) findViewById(R.id.cmntPanel);
            cmntPanel.setEnabled(true);
            
            // The comment screen gets curPicture through SharedBuffer as "bufID" under code 388,
            // so onActivityResult refreshes the count when the user returns.
            cmntPanel.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
		            Intent intentP = new Intent(ViewPicLayout.this, CommentsActivity.class);
		            intentP.putExtra("bufID", SharedBuffer.getInstance().push(curPicture));
		            startActivityForResult(intentP, 388);
				}
            });
        }
        	break;
        // A page of best pictures. An empty page hides the progress spinner, and on the
        // first page also the placeholders, and adds nothing.
        case Core.REQUEST_STAR_PIC:
        {
        	// The page is read from requestPic, not from the response argument, and is assumed to
        	// be a list of UPicture.
        	ArrayList<UPicture> pics = (ArrayList<UPicture>)requestPic.getData();
        	if(pics.size() <= 0){
        		progressRotator.setVisibility(View.INVISIBLE);
        		if(shownIds.size() == 0) linearis.removeAllViews();
        		return;
        	}
        	// This frame becomes the arrow tile that loads the next page. It is created for every
        	// page, but only the first page adds it to the strip, and only when hasNext holds.
        	ImageView frame = new ImageView(getApplicationContext());
        	// px2 is 100 dp, the thumbnail side; px3 is 2 dp, the spacer thickness. In a
        	// horizontal strip a spacer is 2 dp wide and 100 dp tall; in a vertical strip it is
        	// the other way round.
        	int px2 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
        	int px3 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        	LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(px2, px2);
        	LinearLayout.LayoutParams vllp2 = null;
        	if( linearis.getOrientation() == LinearLayout.HORIZONTAL )
        		vllp2 = new LinearLayout.LayoutParams(px3, px2);
        	else
        		vllp2 = new LinearLayout.LayoutParams(px2, px3);
            progressRotator.setVisibility(View.INVISIBLE);
        	// An empty shownIds marks the first page. Plain ImageView children, such as the
        	// placeholders, have their images cleared before every child is removed. The exact
        	// class check skips NetworkImageView.
        	if(shownIds.size() == 0){
        		for(int k = 0; k < linearis.getChildCount(); k++){
        			View view = linearis.getChildAt(k);
        			if(view.getClass() == ImageView.class){
        				ImageView img = (ImageView)view;
        				img.setImageBitmap (null);
        			}
        		}
        		linearis.removeAllViews();
        		// The arrow is added first so that later inserts at count minus 1 keep it last.
        		// One picture with a next page gives spacer, thumb, spacer, arrow.
        		if( requestPic.hasNext() ){
	            	frame.setLayoutParams(llp2);
	            	frame.setBackgroundColor(0x88000000);
	            	frame.setScaleType(ScaleType.CENTER_CROP);
	            	if( linearis.getOrientation() == LinearLayout.HORIZONTAL )
	            		frame.setImageResource(R.drawable.aright);
	            	else
	            		frame.setImageResource(R.drawable.adown);
	            	frame.setOnClickListener(nextTapListner);
	        		linearis.addView(frame, linearis.getChildCount() );
        		}
        		// Each picture adds a spacer, a thumbnail and another spacer, so adjacent pictures
        		// are separated by two spacers, 4 dp in all.
        		for(int i = 0; i < pics.size(); i++){
	        		ImageView view = new ImageView(getApplicationContext());
	        		view.setLayoutParams(vllp2);
	        		if( requestPic.hasNext() )
	        			linearis.addView(view, linearis.getChildCount() - 1 );
	        		else
	        			linearis.addView(view, linearis.getChildCount() );
	        		
	            	NetworkImageView iview = new NetworkImageView(getApplicationContext());
	            	iview.setLayoutParams(llp2);
	            	iview.setBackgroundColor(0x88000000);
	            	iview.setScaleType(ScaleType.CENTER_CROP);
	            	// The thumbnail loads from its thumb URL through Core's shared image loader,
	            	// and its tag holds the full UPicture for frameTapListner.
	            	iview.setImageUrl(pics.get(i).thumb, Core.getImageLoader());
	            	iview.setTag(pics.get(i));
	            	iview.setOnClickListener(frameTapListner);
	            	if( requestPic.hasNext() )
	            		linearis.addView(iview, linearis.getChildCount() - 1);
	            	else
	            		linearis.addView(iview, linearis.getChildCount() );
	        		// The id is cast to int before it is stored, so the duplicate check on later
	        		// pages compares these int values.
	        		shownIds.add((int)pics.get(i).id);
	        		
	            	ImageView view1 = new ImageView(getApplicationContext());
	        		view1.setLayoutParams(vllp2);
	        		if( requestPic.hasNext() )
	        			linearis.addView(view1, linearis.getChildCount() - 1);
	        		else
	        			linearis.addView(view1, linearis.getChildCount() );
	        	}
        	}else{
	        	// On later pages only ids not yet in the set are added, so a repeat in the
	        	// response never shows twice. Each thumbnail sits between two spacers, as on the
	        	// first page.
	        	for(int i = 0; i < pics.size(); i++)
	        		if(!shownIds.contains((int)pics.get(i).id)){
	            		ImageView view = new ImageView(getApplicationContext());
	            		view.setLayoutParams(vllp2);
	            		// With curPage at 0, the new spacer goes just before the last child. From
	            		// spacer, thumb, spacer, arrow it lands at index 3, ahead of the arrow.
	            		linearis.addView(view, linearis.getChildCount() - (curPage > 0 ? 2 : 1));
	            		
		            	NetworkImageView iview = new NetworkImageView(getApplicationContext());
		            	iview.setLayoutParams(llp2);
		            	iview.setBackgroundColor(0x88000000);
		            	iview.setScaleType(ScaleType.CENTER_CROP);
		            	iview.setImageUrl(pics.get(i).thumb, Core.getImageLoader());
		            	iview.setTag(pics.get(i));
		            	iview.setOnClickListener(frameTapListner);
	            		if(curPage > 0)
	            			linearis.addView(iview, linearis.getChildCount() - 2);
	            		else
	            			linearis.addView(iview, linearis.getChildCount() - 1);
	            		// The id is recorded, so a picture that appears again on a later page is
	            		// skipped.
	            		shownIds.add((int)pics.get(i).id);
	            		
		            	ImageView view1 = new ImageView(getApplicationContext());
	            		view1.setLayoutParams(vllp2);
	            		linearis.addView(view1, linearis.getChildCount() - (curPage > 0 ? 2 : 1));
	            	}
        	}
    	}
		break;
    }
}

    /**
     * Does nothing without a current picture. Otherwise it swaps the heart for a spinner, disables
     * the panel, slides the count down and requests the like info. The reply re-enables the panel,
     * either in the REQUEST_LIKE_INFO case or in onRequestFail.
     */
    private void RefreshLikesInfo(){
    	if(curPicture!=null){
	    	startRotateHeart();
	        TextView likesView = (TextView) findViewById(R.id.textLikesCnt);
	        likePanel = (RelativeLayout) findViewById(R.id.likePanel);
	        likePanel.setEnabled(false);
	        Animation anima = null;
	        // The count slides from its place to 100 px below and stays there because of
	        // fillAfter, until the reply installs the slide back in from above.
	        anima = new TranslateAnimation(0, 0, 0, 100);
	        anima.setDuration(500);
	        anima.setFillAfter(true);
	        likesView.setAnimation(anima);
	        RequestLikesCount requestLikes = new RequestLikesCount();
	        requestLikes.addOnOkCallback(this);
	        requestLikes.addOnFailCallback(this);
	        requestLikes.Request( curPicture.id );
    	}
    }
    
    /**
     * This follows the same pattern as RefreshLikesInfo but for comments, with the comment panel
     * disabled until the comment count arrives.
     */
    private void RefreshCmntInfo(){
    	if(curPicture!=null){
    		startRotateCmnt();
	        TextView cntView = (TextView) findViewById(R.id.textCmntCnt);
	        cmntPanel = (RelativeLayout) findViewById(R.id.cmntPanel);
	        cmntPanel.setEnabled(false);
	        Animation anima = null;
	        anima = new TranslateAnimation(0, 0, 0, 100);
	        anima.setDuration(500);
	        anima.setFillAfter(true);
	        cntView.setAnimation(anima);
	        RequestCommentsCount requestCmnts = new RequestCommentsCount();
	        requestCmnts.addOnOkCallback(this);
	        requestCmnts.addOnFailCallback(this);
	        requestCmnts.Request( curPicture.id );
    	}
    }
    
    /**
     * Hides the heart and shows its spinner. The REQUEST_LIKE_INFO case and onRequestFail undo
     * this.
     */
    private void startRotateHeart(){
        ImageView heartBtn = (ImageView)findViewById(R.id.imageHeart);
        ProgressBar rotator = (ProgressBar) findViewById(R.id.imageHeartProgress);
        heartBtn.setVisibility(View.INVISIBLE);
        rotator.setVisibility(View.VISIBLE);
    }
    
    /**
     * This does for the comment icon what startRotateHeart does for the heart. It is undone in the
     * REQUEST_CMNT_COUNT case or in onRequestFail.
     */
    private void startRotateCmnt(){
        ImageView cmntBtn = (ImageView)findViewById(R.id.imageCmnt);
        ProgressBar rotator = (ProgressBar) findViewById(R.id.imageCmntProgress);
        cmntBtn.setVisibility(View.INVISIBLE);
        rotator.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onNewItems(BaseRequestData picsList) {
    }

	@Override
	public void onRequestFail(ErrorResponse response) {
		// Only code -1 shows the network error toast. A failed count or like request stops its
		// spinner and enables its panel again.
		if(response.code==-1){ 
	         Toast.makeText(this, ViewPicLayout.this.getString(R.string.net_error), Toast.LENGTH_SHORT).show(); 
		}
		// A failed best-pictures request stops here, so the strip spinner and placeholders are
		// left as they are.
		if(response.requestType == Core.REQUEST_STAR_PIC) return;
		// Every failure other than the comment count, including failed like additions and
		// removals, restores the heart side.
		boolean cmnt = response.requestType == Core.REQUEST_CMNT_COUNT;
		findViewById(cmnt ? R.id.imageCmnt : R.id.imageHeart).setVisibility(View.VISIBLE);
		findViewById(cmnt ? R.id.imageCmntProgress : R.id.imageHeartProgress).setVisibility(View.INVISIBLE);
		findViewById(cmnt ? R.id.cmntPanel : R.id.likePanel).setEnabled(true);
	}
}

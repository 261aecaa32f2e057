/*
 * Lets the user try image effects on one photo drawable, looked up by the "DRID" extra in
 * DrawableManager, and keep or discard the result. onCreate checks the id, shows the bitmap, and
 * hides the toolbox with both buttons disabled while the PhotoObject saves its bitmap. Only after
 * a successful save does the callback build the effect preview buttons and enable confirm and
 * undo. Every button sends its click to onClick, which tells them apart by their Integer tag. A
 * banner ad is loaded unless ads were removed, and onDestroy clears the ad unit chosen by the same
 * checks.
 */
package layouts;

import DataHelpers.AdsHelper;
import DataHelpers.GoodsHelper;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.viewpagerindicator.CirclePageIndicator;
import com.yandex.mobile.ads.banner.BannerAdView;

import pritanor.BaseDrawable;
import pritanor.DrawableManager;
import pritanor.EffectInfo;
import pritanor.EffectManager;
import pritanor.PhotoObject;
import Adapters.TabPagerAdapter;

import interfaces.ITouchCallBack;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;
import java.util.List;

import tortevan.es.R;

import tools.GAnalyticsHelper;

public class EffectsActivity extends Activity implements View.OnClickListener {
	/**
	 * These command tags share onClick with effect buttons tagged by effect_id, so no effect id
	 * may equal -103 or -104, or its button would act as undo or confirm.
	 */
	private static final int UI_SERVICE_COMMAND_UNDO = -103;
	private static final int UI_SERVICE_COMMAND_OK = -104;
	private RelativeLayout topPanel;
	private RelativeLayout toolBox;
	private RelativeLayout progressPanel;
	private ImageViewTouch imgView;
	private ProgressBar progressBar;
	private ProgressBar rotateProgressBar;
	/**
	 * The drawable being edited; it must be a PhotoObject because onCreate casts it before saving.
	 */
	private BaseDrawable curObject;
	private AdView avEffect;
    private BannerAdView avYandexEffect;
    private RelativeLayout adContainer;
	
	private Animation horizHideAnimation;
	private Animation horizShowAnimation;
	private LayoutInflater inflator;
	/**
	 * Chooses the paged toolbox (portrait) or the scrolling one (otherwise) in fillPreviews.
	 */
	private boolean isPortrait = true;
	private boolean isChanged = false;
	private int curEffect = EffectInfo.ACT_EFFECT_NONE;
    public void setStatusColor(){
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.status_color));
        window.setNavigationBarColor(getResources().getColor(R.color.status_color));
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.effect_activity);
        setStatusColor();


		Tracker tracker = GAnalyticsHelper.getInstance(this).getTracker();
		tracker.setScreenName(this.getClass().getName());
		tracker.send(new HitBuilders.AppViewBuilder().build());
		
		adContainer = (RelativeLayout) findViewById(R.id.adsEffe);

        // Only one banner is loaded: the Google one unless the region check selects Yandex. The
        // unused field stays null, as both do when ads are removed.
        if (!GoodsHelper.getInstance(this).isAdsRemoved()) {

            if (!AdsHelper.getInstance(this).isInRussia()) {
                avEffect = AdsHelper.getInstance(this).loadGoogleBanner(this, getString(R.string.admob_bokeh_banner), adContainer, false);
            } else {
                Log.d("ContentValues", "OnGlobalLayoutListener ---------");
                avYandexEffect = AdsHelper
                        .getInstance(this)
                        .loadYandexBanner(this, getString(R.string.yandex_bokeh_banner), adContainer);
            }

        }
		imgView = (ImageViewTouch) findViewById(R.id.previewImgView);
		topPanel = (RelativeLayout) findViewById(R.id.topPanel);

		progressPanel = (RelativeLayout) findViewById(R.id.progressPanel);
		progressBar = (ProgressBar) findViewById(R.id.progressBar2);
		rotateProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		toolBox = (RelativeLayout) findViewById(R.id.toolbox);
		// Slide animations of 100 px over 200 ms; fillAfter keeps the view at its end position
		// once the animation finishes.
		horizHideAnimation = new TranslateAnimation(0, 0, 0, -100);
		horizHideAnimation.setDuration(200);
		horizHideAnimation.setFillAfter(true);

		horizShowAnimation = new TranslateAnimation(0, 0, -100, 0);
		horizShowAnimation.setDuration(200);
		horizShowAnimation.setFillAfter(true);
		

		// Both a missing id and an id unknown to DrawableManager end the activity with result code
		// -2 before any UI work.
		int drawableId = getIntent().getExtras().getInt("DRID", -1);
		if (drawableId == -1) {
			setResult(-2);
			finish();
			return;
		}
		curObject = DrawableManager.getInstance().getObject(drawableId);
		if (curObject == null) {
			setResult(-2);
			finish();
			return;
		}
		BaseDrawable currentSelection = DrawableManager.getInstance().getObject(
				drawableId);
		imgView.setImageBitmap(currentSelection.getBitmap());

		isPortrait = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
		inflator = LayoutInflater.from(this);
		// set up confirm and undo buttons
		ImageButton undoBtn = (ImageButton) findViewById(R.id.undo_btn);
		// Confirm and undo stay disabled until the save below succeeds, and the back handler
		// relies on undo's enabled state.
		undoBtn.setTag(UI_SERVICE_COMMAND_UNDO);
		undoBtn.setOnClickListener(this);
		undoBtn.setEnabled(false);
		ImageButton okBtn = (ImageButton) findViewById(R.id.confirm_btn);
		okBtn.setTag(UI_SERVICE_COMMAND_OK);
		okBtn.setOnClickListener(this);
		okBtn.setEnabled(false);
		
		// The toolbox stays invisible while the photo's bitmap is saved with the rotating progress
		// bar; the callback reports 0 for success.
		toolBox.setVisibility(View.INVISIBLE);
		((PhotoObject) curObject).saveBitmap(rotateProgressBar,
				new ITouchCallBack() {

					@Override
					public void onTouch(int result) {
						if (result == 0) {

							toolBox.setVisibility(View.VISIBLE);
							// This local animation slides the toolbox up from 100 px below and
							// hides the field of the same name.
							final Animation horizShowAnimation = new TranslateAnimation(
									0, 0, 100, 0);
							horizShowAnimation.setDuration(200);
							horizShowAnimation.setFillAfter(true);
							toolBox.setAnimation(horizShowAnimation);
							findViewById(R.id.confirm_btn).setEnabled(true);
							findViewById(R.id.undo_btn).setEnabled(true);
							// The previews are built only after a successful save, since they are
							// made from curObject.
							fillPreviews();
						} else {
							// A failed save ends the activity with result code -3.
							setResult(-3);
							finish();
						}
					}

				});

	}
	
	/**
	 * Rebuilds the toolbox with one button per effect from EffectManager; each button gets a
	 * preview from createPreview and carries its effect_id as its tag.
	 */
	private void fillPreviews() {
		toolBox.removeAllViews();

		final float scale = getResources().getDisplayMetrics().density;
		// Sizes are dp converted to px and rounded: at density 2.0 a button is 140 px with a 4 px
		// margin, so one slot takes 148 px.
		int dim = (int) (70 * scale + 0.5f);
		int margin = (int) (2 * scale + 0.5f);
		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dim,
				dim);
		lp.leftMargin = margin;
		lp.topMargin = margin;
		lp.rightMargin = margin;
		lp.bottomMargin = margin;

		// The preview size is truncated, not rounded: 55 dp at density 1.5 gives 82 px.
		int previewDim = (int) (55 * scale);
		ArrayList<EffectInfo> effectList = EffectManager.getInstance(this)
				.getEffectsList();

		if (isPortrait == true) {
			List<View> pages = new ArrayList<View>();

			RelativeLayout page = new RelativeLayout(this);
			RelativeLayout.LayoutParams pageParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			page.setLayoutParams(pageParams);
			LinearLayout linearLayout = new LinearLayout(this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			linearLayout.setLayoutParams(params);
			page.addView(linearLayout);

			DisplayMetrics dm = getResources().getDisplayMetrics();
			// Starts at 1 so that every page holds at least one button and the modulo below never
			// divides by zero. Example: 1080 px width with 148 px slots grows while 148*(n+1) <
			// 1080, which stops at 7 per page.
			int elemsPerScreen = 1;
			// count how many buttons fit into one page
			while ((dim + 2 * margin) * (elemsPerScreen + 1) < dm.widthPixels) {
				elemsPerScreen = elemsPerScreen + 1;

			}

			for (int i = 0; i < effectList.size(); i++) {
				// A new page starts every elemsPerScreen buttons: 16 effects at 7 per page give
				// pages of 7, 7 and 2.
				if (i % elemsPerScreen == 0 && i > 0) {
					pages.add(page);
					page = new RelativeLayout(this);
					page.setLayoutParams(pageParams);
					linearLayout = new LinearLayout(this);
					linearLayout.setLayoutParams(params);
					page.addView(linearLayout);
				}
				Button btn = (Button) inflator.inflate(R.layout.tool_button,
						null);
				btn.setLayoutParams(lp);
				btn.setVisibility(View.INVISIBLE);
				EffectManager.getInstance(this).createPreview(btn, curObject,
						previewDim, effectList.get(i).effect_id);
				btn.setText(getText(effectList
						.get(i).text_id));
				btn.setTag(effectList.get(i).effect_id);
				btn.setOnClickListener(this);
				linearLayout.addView(btn);
			}
			// The last page is added after the loop, so an empty effect list still yields one
			// empty page.
			pages.add(page);
			TabPagerAdapter adp = new TabPagerAdapter(pages);
			RelativeLayout layout = (RelativeLayout) inflator.inflate(
					R.layout.effect_pager, null);
			ViewPager mViewPager = (ViewPager) layout.findViewById(R.id.pager);
			mViewPager.setAdapter(adp);
			mViewPager.setCurrentItem(0);
			CirclePageIndicator mIndicator = (CirclePageIndicator) layout
					.findViewById(R.id.indicator);
			mIndicator.setViewPager(mViewPager);
			mIndicator.setCurrentItem(0);
			toolBox.addView(layout);
		} else {
			// Outside portrait mode there is no paging: all buttons go into one scrolling
			// container.
			ScrollView scrollView = (ScrollView) inflator.inflate(
					R.layout.tool_scroller, null);
			LinearLayout linearLayout = (LinearLayout) scrollView
					.findViewById(R.id.btn_container);

			for (int i = 0; i < effectList.size(); i++) {
				Button btn = (Button) inflator.inflate(R.layout.tool_button,
						null);
				btn.setLayoutParams(lp);
				btn.setVisibility(View.INVISIBLE);
				EffectManager.getInstance(this).createPreview(btn, curObject,
						previewDim, effectList.get(i).effect_id);
				btn.setText(getText(effectList
						.get(i).text_id));
				btn.setTag(effectList.get(i).effect_id);
				btn.setOnClickListener(this);

				linearLayout.addView(btn);
			}

			toolBox.addView(scrollView);

		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		// Only the Google banner is paused and resumed here; avEffect is null when the Yandex
		// banner was used or ads are removed.
		if (avEffect != null) {
			avEffect.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (avEffect != null) {
			avEffect.resume();
		}
	}

	@Override
	protected void onDestroy() {
		// The checks from onCreate are repeated to clear the same ad unit that was loaded.
		if (!GoodsHelper.getInstance(this).isAdsRemoved()) {
            if(AdsHelper.getInstance(this).isInRussia() == true) {
                AdsHelper.getInstance(this).clearAdUnit(getString(R.string.yandex_bokeh_banner));
            }else {
                AdsHelper.getInstance(this).clearAdUnit(getString(R.string.admob_bokeh_banner));
            }
		}
		if (avEffect != null) {
			avEffect.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the original is still being saved (undo disabled) no effect is on the photo
			// yet, so there is nothing to clear.
			if (!findViewById(R.id.undo_btn).isEnabled()) {
				finish();
				return true;
			}
			// The effect is cleared before finishing, and finishing waits for the clear's
			// callback.
			curObject.clearEffect(progressBar, new ITouchCallBack() {

				@Override
				public void onTouch(int result) {
					finish();
				}
			});
			// Returning true consumes Back, so the default handling does not finish the activity
			// before the clear completes.
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {

		// detect what we have clicked - undo, ok or effect button
		int tag = (Integer) v.getTag();
		switch (tag) {
		case UI_SERVICE_COMMAND_OK:
			// Confirm finishes and leaves the applied effect on the object.
			finish();
			break;
		case UI_SERVICE_COMMAND_UNDO:
			curObject.clearEffect(progressBar, new ITouchCallBack() {

				@Override
				public void onTouch(int result) {
					finish();
				}
			});
			break;
		default:
			// Each tap applies the chosen effect through curObject; the preview image is refreshed
			// only when applyEffect calls back.
			curEffect = (Integer) v.getTag();
			curObject.applyEffect(progressBar, curEffect,
					new ITouchCallBack() {

						@Override
						public void onTouch(int result) {

							imgView.setImageBitmap(curObject.getBitmap());
						}
					});

			break;
		}

	}
}

/*
 * Hosts the bokeh editor for one shared picture. The picture is taken from FrameCanvas.wholes by
 * the "id" extra, and the screen shows a toolbox of bokeh thumbnails. Tapping a thumbnail loads
 * that bokeh through BokehHelper, lays it over the picture and repaints. The seek bar changes the
 * overlay's alpha. Every change is made on the shared picture object: OK keeps it just by
 * finishing, while undo or back first call clearBokeh. The only result the screen sets is -2, on
 * the early exit when the picture cannot be found.
 */
package layouts;

import DataHelpers.AdsHelper;
import DataHelpers.GoodsHelper;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import android.widget.SeekBar;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.viewpagerindicator.CirclePageIndicator;
import com.yandex.mobile.ads.banner.BannerAdView;

import pritanor.BokehHelper;
import pritanor.FrameCanvas;
import Adapters.TabPagerAdapter;

import interfaces.IEffectCallBack;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;
import java.util.List;

import tortevan.es.R;

import tools.GAnalyticsHelper;

public class BokehActivity extends Activity implements View.OnClickListener {
    /**
     * Tags for the undo and confirm buttons. Because both are negative, they cannot clash with the
     * thumbnail tags, which are bokeh indices from 0 to count-1 and reach the default branch of
     * onClick.
     */
    private static final int UI_SERVICE_COMMAND_UNDO = -103;
    private static final int UI_SERVICE_COMMAND_OK = -104;
    private ImageViewTouch imgView;
    private RelativeLayout topPanel;
    private RelativeLayout progressPanel;
    private ProgressBar progressBar, rotateProgressBar;
    private RelativeLayout toolBox;
    private LayoutInflater inflator;
    // Named animation : side menu
    private Animation horizHideAnimation;
    private Animation horizShowAnimation;
    /**
     * The picture being edited, shared through FrameCanvas.wholes. The overlay, its alpha and
     * clearBokeh all act on this object rather than on a copy.
     */
    private FrameCanvas.WholePicture whole;
    private AdView avBokeh;
    private BannerAdView avYandexBokeh;
    private RelativeLayout avContainer;
    private SeekBar alfaSeek;
    /**
     * Set in onCreate from the current configuration. fillPreviews reads it to choose a paged
     * strip in portrait or a plain scroller otherwise.
     */
    private boolean isPortrait = true;
    private boolean isChanged = false;
    /**
     * Index of the bokeh the user tapped last, taken from the button's tag just before the load
     * starts.
     */
    private int curBokehIndex = -1;

    /**
     * Paints in two layers: the surface is drawn onto whole.c first, then, when a bokeh bitmap is
     * set, that bitmap goes on top through bokehMtrx and bokehPaint. The final invalidate makes
     * the preview redraw. Does nothing while whole or its surface is missing.
     */
    private void RenderWhole() {
        if (whole == null)
            return;
        if (whole.surface == null)
            return;
        whole.surface.Draw(whole.c);
        if (whole.bokeh != null)
            whole.c.drawBitmap(whole.bokeh, whole.bokehMtrx, whole.bokehPaint);
        imgView.invalidate();
    }

    /**
     * Translucent status has to be cleared and bar backgrounds drawn by the window, or the bar
     * colours set here do not show. Both bars get the same colour.
     */
    public void setStatusColor() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.status_color));
        window.setNavigationBarColor(getResources().getColor(R.color.status_color));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bokeh_activity);
        setStatusColor();

        Tracker mTracker = GAnalyticsHelper.getInstance(this).getTracker();
        // Set screen name.
        mTracker.setScreenName(this.getClass().getName());
        // Send a screen view.
        mTracker.send(new HitBuilders.AppViewBuilder().build());


        imgView = (ImageViewTouch) findViewById(R.id.previewImgView);
        topPanel = (RelativeLayout) findViewById(R.id.topPanel);
        progressPanel = (RelativeLayout) findViewById(R.id.progressPanel);
        progressBar = (ProgressBar) findViewById(R.id.progressBar2);
        rotateProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
        toolBox = (RelativeLayout) findViewById(R.id.toolbox);
        alfaSeek = (SeekBar) findViewById(R.id.seekBar1);
        avContainer = (RelativeLayout) findViewById(R.id.adsCntr);

        // A banner is loaded only when ads are not removed, and AdsHelper's isInRussia check picks
        // which network supplies it. onDestroy repeats both checks so it clears the same ad unit
        // that was loaded here.
        if (!GoodsHelper.getInstance(this).isAdsRemoved()) {
            if (!AdsHelper.getInstance(this).isInRussia())
                avBokeh = AdsHelper.getInstance(this).loadGoogleBanner(this,
                        getString(R.string.admob_bokeh_banner),
                        avContainer, false);
            else {
                Log.d("ContentValues", "OnGlobalLayoutListener ---------");
                avYandexBokeh = AdsHelper.getInstance(this).loadYandexBanner(this, getString(R.string.yandex_bokeh_banner), avContainer);
            }
        }

        // <editor-fold desc="Creating side panel's animation">
        horizHideAnimation = new TranslateAnimation(0, 0,
                0, -100);
        horizHideAnimation.setDuration(200);
        horizHideAnimation.setFillAfter(true);
        horizShowAnimation = new TranslateAnimation(0, 0,
                -100, 0);
        horizShowAnimation.setDuration(200);
        horizShowAnimation.setFillAfter(true);
        // </editor-fold>


        int wholeId = getIntent().getExtras().getInt("id", -1);
        if (wholeId == -1) {
            setResult(-2);
            finish();
            return;
        }

        whole = FrameCanvas.wholes.get(wholeId);

        if (whole == null) {
            setResult(-2);
            finish();
            return;
        }

        // Alpha runs from 0 to 255. The progress is set before the listener is attached, so the
        // starting value does not trigger a render. Every later change updates whole's alpha and
        // repaints, whether or not the user made it.
        alfaSeek.setMax(255);
        alfaSeek.setProgress(whole.bokehAlpha);
        alfaSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                whole.setAlpha(progress);
                RenderWhole();
            }
        });


        // Paints the current state once before the bitmap is handed to the zoom view.
        RenderWhole();
        imgView.setImageBitmap(whole.bmp);

        isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        inflator = LayoutInflater.from(this);

        ImageButton clearBtn = (ImageButton) findViewById(R.id.undo_btn);
        clearBtn.setTag(UI_SERVICE_COMMAND_UNDO);
        clearBtn.setOnClickListener(this);
        clearBtn.setEnabled(false);

        ImageButton okBtn = (ImageButton) findViewById(R.id.confirm_btn);
        okBtn.setTag(UI_SERVICE_COMMAND_OK);
        okBtn.setOnClickListener(this);
        okBtn.setEnabled(false);

        toolBox.setVisibility(View.VISIBLE);
        // The toolbox slides up from 100 pixels below its place over 200 ms and stays where it
        // ends up.
        Animation animation = new
                TranslateAnimation(0, 0,
                100, 0);

                animation.setDuration(200);
                animation.setFillAfter(true);
                // Set the animation on the custom view
        toolBox.setAnimation(animation);

        // Both buttons were created disabled above and are enabled here, once the toolbox has been
        // started.
        findViewById(R.id.confirm_btn)
                .setEnabled(true);
        findViewById(R.id.undo_btn)
                .setEnabled(true);
        fillPreviews();
    }

    /**
     * Rebuilds the toolbox with one button for each bokeh BokehHelper reports. Sizes are converted
     * from dp to pixels with rounding: at density 2.0 a button is (int)(70*2+0.5) = 140 px square
     * with 4 px margins, and getThumb receives 120.
     */
    private void fillPreviews() {
        toolBox.removeAllViews();
        LinearLayout row;
        ScrollView scrllView;
        Button btn;

        float scale = getResources().getDisplayMetrics().density;
        int wh = (int) (70.0f * scale + 0.5f);
        int bnds = (int) (2.0f * scale + 0.5f);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(wh,
                wh);
        lparams.leftMargin = bnds;
        lparams.topMargin = bnds;
        lparams.rightMargin = bnds;
        lparams.bottomMargin = bnds;

        int txtr = (int) (60.0f * scale);

        int cnt = BokehHelper.getInstance(this).getCount();
        if (isPortrait) {
            List<View> pages = new ArrayList<View>();
            RelativeLayout.LayoutParams pglparams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            RelativeLayout.LayoutParams row_lparams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            row_lparams.addRule(RelativeLayout.CENTER_IN_PARENT);

            RelativeLayout page = new RelativeLayout(this);
            page.setLayoutParams(pglparams);
            row = new LinearLayout(this);
            row.setLayoutParams(row_lparams);
            page.addView(row);


            int bnds2 = bnds * 2;
            int w = getResources().getDisplayMetrics().widthPixels;
            // Buttons per page: as many as fit across the screen, at least one
            int colc = 1;
            // Each button takes wh plus both margins. Worked example: 140+8 = 148 px on a 1080 px
            // screen. Since 148*7 = 1036 < 1080, colc grows to 7, and 148*8 = 1184 stops the loop.
            while ((wh + bnds2) * (colc + 1) < w) {
                colc++;
            }

            // A new page starts at each multiple of colc except 0. The page being filled is only
            // stored when the next one begins, which is why the last page is added after the loop.
            // With cnt = 10 and colc = 7, page one holds 0 to 6 and page two holds 7 to 9. With
            // cnt = 0, one empty page still goes into the pager.
            for (int i = 0; i < cnt; i++) {
                if ((i % colc == 0) && i > 0) {
                    pages.add(page);
                    page = new RelativeLayout(this);
                    page.setLayoutParams(pglparams);
                    row = new LinearLayout(this);
                    row.setLayoutParams(row_lparams);
                    page.addView(row);
                }

                btn = (Button) inflator.inflate(R.layout.tool_button,
                        null);
                btn.setLayoutParams(lparams);

                // The button starts invisible, and this class never makes it visible again. Its
                // tag is its bokeh index, which onClick later passes to getBoeh.
                btn.setVisibility(View.INVISIBLE);
                BokehHelper.getInstance(this).getThumb(btn, i, txtr);
                btn.setTag(i);
                btn.setOnClickListener(this);
                row.addView(btn);
            }

            pages.add(page);
            // The pages go into a ViewPager from the effect_pager layout, with a circle indicator
            // bound to it; both start on page 0.
            TabPagerAdapter pagerAdapter = new TabPagerAdapter(pages);
            RelativeLayout lay = (RelativeLayout) inflator.inflate(
                    R.layout.effect_pager, null);
            ViewPager vp = (ViewPager) lay.findViewById(R.id.pager);
            vp.setAdapter(pagerAdapter);
            vp.setCurrentItem(0);
            CirclePageIndicator ci = (CirclePageIndicator) lay
                    .findViewById(R.id.indicator);
            ci.setViewPager(vp);
            ci.setCurrentItem(0);
            toolBox.addView(lay);
        } else {
            // In landscape all buttons go into a single scrollable container, with no paging.
            scrllView = (ScrollView) inflator.inflate(
                    R.layout.tool_scroller, null);
            row = (LinearLayout) scrllView.findViewById(R.id.btn_container);
            for (int i = 0; i < cnt; i++) {
                btn = (Button) inflator.inflate(R.layout.tool_button,
                        null);
                btn.setLayoutParams(lparams);

                btn.setVisibility(View.INVISIBLE);
                BokehHelper.getInstance(this).getThumb(btn, i, txtr);
                btn.setTag(i);
                btn.setOnClickListener(this);
                row.addView(btn);
            }
            toolBox.addView(scrllView);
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
        // Only the Google banner view is paused here and resumed in onResume. It is null when that
        // banner was not loaded.
        if (avBokeh != null)
            avBokeh.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (avBokeh != null)
            avBokeh.resume();
    }


    @Override
    protected void onDestroy() {
        // Clears the ad unit chosen by the same two checks as in onCreate, then destroys the
        // Google banner view if one exists.
        if (!GoodsHelper.getInstance(this).isAdsRemoved()) {
            if (AdsHelper.getInstance(this).isInRussia())
                AdsHelper.getInstance(this).clearAdUnit(getString(R.string.yandex_bokeh_banner));
            else
                AdsHelper.getInstance(this).clearAdUnit(getString(R.string.admob_bokeh_banner));
        }
        if (avBokeh != null)
            avBokeh.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back works like undo: the bokeh is removed from the shared picture before the screen
        // closes. The method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            whole.clearBokeh();
            finish();
        }

        return false;
    }

    @Override

    public void onClick(View view) {
        // Every view routed here carries an Integer tag. The two negative command tags are handled
        // first; any other tag is taken as a bokeh index.
        int cmnd = (int) view.getTag();
        switch (cmnd) {
            case UI_SERVICE_COMMAND_UNDO:
                whole.clearBokeh();
                finish();
                break;
            // OK only closes the screen, so the bokeh already applied to whole stays on it.
            case UI_SERVICE_COMMAND_OK:
                finish();
                break;
            default:
                curBokehIndex = (int) view.getTag();
                // The toolbox stays hidden while the bokeh loads, so no second choice can be made
                // until onApply shows it again. The rotating progress bar is handed to getBoeh.
                toolBox.setVisibility(View.INVISIBLE);
                BokehHelper.getInstance(this).getBoeh(rotateProgressBar, curBokehIndex, new IEffectCallBack() {
                    @Override
                    public void onApply(Bitmap b) {
                        // Back, undo or OK may have closed the screen while it loaded: too late
                        if (isFinishing())
                            return;
                        whole.SetBokeh(b);
                        RenderWhole();
                        toolBox.setVisibility(View.VISIBLE);
                    }
                });
                break;
        }
    }
}

/*
 * Lets the user pick a photo frame from grids laid out as pages in a ViewPager, and returns the
 * chosen frame to the caller. onCreate sets up only the static parts: the header, the optional
 * rate banner, and the back and store buttons. The pages are built once, inside the
 * FramesHelper.initInstance callback in onResume. Promotional pages are added when GoodsHelper
 * reports ads neither removed nor isolated. onPause saves the current page and the grid's first
 * visible position in SettingsHolder, and every resume restores them. A tap resolves the frame
 * through FramesHelper, downloads it with DownloadManager when FileChecker.CheckFile asks for it,
 * and then finishes with the frame in the "frame_info" extra.
 */
package layouts;

import Adapters.FrameLazyAdapter;
import Adapters.TabPagerAdapter;

import DataHelpers.ContentHelper;
import DataHelpers.FramesHelper;
import DataHelpers.GoodsHelper;

import LanreRa.frameInfo;

import UIwidgets.GridViewWithHeaderAndFooter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.viewpagerindicator.CirclePageIndicator;

import core.Core;

import interfaces.ICommandDoneCallback;
import interfaces.IFrameDownloadCallBack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import tortevan.es.R;

import tools.DownloadManager;
import tools.FileChecker;
import tools.GAnalyticsHelper;
import tools.ImageHelper;
import tools.PackageInfoHolder;
import tools.PkgInfo;
import tools.Rater;
import tools.SettingsHolder;

public class FrameChooseLayout extends BillingV3Activity implements
        AdapterView.OnItemClickListener {

    /**
     * Holds one adapter per frame grid page. A non-empty list also means the pages have been
     * built, which both onPause and onResume check before touching pages.
     */
    private ArrayList<FrameLazyAdapter> frameAdapters = new ArrayList<FrameLazyAdapter>();
    private CirclePageIndicator mCircleIndicator;
    /**
     * Holds the page titles, matched to pages by index. It stays null until the onResume callback
     * fills it in, and the page-change listener reads it to set the header text.
     */
    private ArrayList<String> labels;
    private ViewPager viewPager;
    private TextView titleView;
    private RelativeLayout rateView;
    private LayoutInflater inflator;
    private ProgressBar progressRotator;

    /**
     * Holds the views given to TabPagerAdapter, in page order. Their indexes match labels and the
     * saved "frame_chooser_frame_type" value.
     */
    private ArrayList<View> pages = new ArrayList<View>();

    /**
     * Paints the status and navigation bars with R.color.status_color. The translucent-status flag
     * is cleared and the draw-system-bar-backgrounds flag is set because the window applies these
     * colors only in that state.
     */
    public void setStatusColor()
    {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.status_color));
        window.setNavigationBarColor(getResources().getColor(R.color.status_color));
    }

    /**
     * Builds only the static UI. The pager pages do not exist yet, so the spinner is shown here
     * and hidden once onResume has built them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_fallery);

        setStatusColor();

        GAnalyticsHelper aGAnalyticsHelper = GAnalyticsHelper.getInstance(this);
        Tracker tracker1 = aGAnalyticsHelper.getTracker();
        tracker1.setScreenName(this.getClass().getName());
        tracker1.send(new HitBuilders.AppViewBuilder().build());

        titleView = (TextView) findViewById(R.id.headerTet);

        // The banner is shown only when Rater reports it visible. Either of its buttons calls
        // hideNotifications, so the banner stays gone on later visits, and collapses it right
        // away.
        if (Rater.getInstance(FrameChooseLayout.this).isNotifVisible()) {
            rateView = (RelativeLayout) findViewById(R.id.rateme);
            rateView.setVisibility(View.VISIBLE);

            Button rate_btn = (Button) rateView
                    .findViewById(R.id.rate_btn);
            rate_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Rater.getInstance(FrameChooseLayout.this).hideNotifications();
                    rateView.setVisibility(View.GONE);

                    // Opens this app's own store listing through the market: URI scheme, using
                    // getPackageName as the id.
                    Uri uri = Uri.parse("market://details?id="
                            + getPackageName().toString());

                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }

            });

            Button norate_btn = (Button) rateView
                    .findViewById(R.id.norate_btn);
            norate_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Rater.getInstance(FrameChooseLayout.this).hideNotifications();
                    rateView.setVisibility(View.GONE);
                }

            });

        }

        progressRotator = (ProgressBar) findViewById(R.id.progressBar1);
        progressRotator.setVisibility(View.VISIBLE);

        inflator = LayoutInflater.from(this);

        frameAdapters.clear();
        viewPager = (ViewPager) findViewById(R.id.pager_fra);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // labels is filled in the same callback that installs the pager adapter, so every
                // selectable page has a title at the same index.
                titleView.setText(labels.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
        mCircleIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

        ImageButton backBtn = (ImageButton) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes without result data, so the caller gets no frame.
                setResult(RESULT_CANCELED);
                finish();
            }

        });

        // The store button opens the store; its return (2004) re-reads the purchases.
        findViewById(R.id.store_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(FrameChooseLayout.this, StoreActivity.class), 2004);
            }
        });

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Saves which page is open and where its grid is scrolled, for the next onResume. Nothing is
     * saved until pages exist. A page whose view has no R.id.gridview saves -1 as its position.
     */
    @Override
    public void onPause() {

        if (frameAdapters.size() != 0) {

            int cur_frame = viewPager.getCurrentItem();

            SettingsHolder.getInstance(this).putInt("frame_chooser_frame_type",
                    cur_frame);


            GridView gView = ((GridView) pages.get(cur_frame).findViewById(R.id.gridview));

            if (gView!=null){

                SettingsHolder.getInstance(this).putInt("frame_chooser_first_vis",
                        ((GridView) pages.get(cur_frame).findViewById(R.id.gridview)).getFirstVisiblePosition());
            }else{
                SettingsHolder.getInstance(this).putInt("frame_chooser_first_vis",
                        -1);
            }

        }
        super.onPause();
    }

    /**
     * On the first resume, builds every page once FramesHelper finishes initializing. On later
     * resumes, frameAdapters is non-empty, so only the saved page and grid position are restored.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (frameAdapters.size() == 0) {

            FramesHelper.initInstance(this, new ICommandDoneCallback() {
                @Override
                public void onCommandDone() {
                    // An app_type of -1 gives one grid page per frame type. Any other value gives
                    // one grid for that single type, with promo pages around it when ads apply.
                    int app_type = getResources().getInteger(R.integer.app_type);

                    frameAdapters.clear();
                    labels = new ArrayList<String>();
                    TabPagerAdapter tabPagerAdapter;
                    int loadtype;

                    if (app_type == -1) {

                        for (int i = 0; i < FramesHelper.getInstance(FrameChooseLayout.this)
                                .getFramesTypesCount(); i++) {
                            View v = inflator.inflate(R.layout.choose_my_frame,
                                    null);
                            GridViewWithHeaderAndFooter gallery = (GridViewWithHeaderAndFooter) v
                                    .findViewById(R.id.gridview);
                            FrameLazyAdapter mAdapter = new FrameLazyAdapter(
                                    FrameChooseLayout.this,i);
                            frameAdapters.add(mAdapter);
                            gallery.setAdapter(mAdapter);
                            gallery.setOnItemClickListener(FrameChooseLayout.this);

                            labels.add(FramesHelper
                                    .getInstance(FrameChooseLayout.this)
                                    .getTypeName(i));
                            pages.add(v);

                        }

                        // Page 0, the first frame type, is the default selection here.
                        loadtype = 0;
                        tabPagerAdapter = new TabPagerAdapter(pages, true, labels);

                    } else {

                        // loadtype is the index the frame page will have. It is 1 when a promo
                        // page may come before it, and 0 otherwise.
                        loadtype = 0;

                        if (!GoodsHelper.getInstance(FrameChooseLayout.this).isAdsRemoved() && !GoodsHelper.getInstance(FrameChooseLayout.this).isIsolated()) {
                            loadtype = 1;
                        }

                        if (!GoodsHelper.getInstance(FrameChooseLayout.this).isAdsRemoved() && !GoodsHelper.getInstance(FrameChooseLayout.this).isIsolated()) {
                            // One app is chosen at random from getAppsToAd. For example, three
                            // candidates give nextInt(3), an index from 0 to 2. With no
                            // candidates, loadtype is lowered back to 0 so it still points at the
                            // frame page.
                            ArrayList<PkgInfo> apps_ads = PackageInfoHolder.getInstance(FrameChooseLayout.this).getAppsToAd();
                            if (apps_ads.size() > 0) {
                                PkgInfo api = apps_ads.get(new Random().nextInt(apps_ads.size()));

                                View v = inflator.inflate(R.layout.adv_layout, null);
                                ImageView img = (ImageView) v.findViewById(R.id.AdvImageView);
                                // A nonzero iconRes is used as a bundled drawable. Otherwise the
                                // icon is loaded from the content server address joined with
                                // api.path.
                                if (api.iconRes != 0) {
                                    img.setImageDrawable(getResources().getDrawable(api.iconRes));
                                } else {
                                    ImageHelper.getInstance().setPicture(img, ContentHelper.getInstance(FrameChooseLayout.this).getServer() + api.path, null, FrameChooseLayout.this);
                                }

                                TextView title = (TextView) v.findViewById(R.id.AdbTitleTextView);
                                title.setText(api.aName);

                                TextView desc = (TextView) v.findViewById(R.id.AdvDescTextView);
                                desc.setText(api.aDesc);

                                Button buy_btn = (Button) v.findViewById(R.id.buy_btn);
                                // Each button is wired only if the inflated promo layout contains
                                // it.
                                if (buy_btn != null) {

                                    // The label and the analytics event depend on whether this
                                    // package is installed. Installed gives Open, which launches
                                    // the app; not installed gives Buy, which opens its market
                                    // link.
                                    final PkgInfo proPkg = PackageInfoHolder.getInstance(FrameChooseLayout.this).getPkgInfo(90);
                                    if (proPkg.isInatalled) {
                                        buy_btn.setText(R.string.btn_open);
                                        buy_btn.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                GAnalyticsHelper gh = GAnalyticsHelper.getInstance(FrameChooseLayout.this);
                                                gh.getTracker().send(new HitBuilders.EventBuilder()
                                                        .setCategory(getResources().getString(R.string.ga_event_category_Home_ads))
                                                        .setAction(getResources().getString(R.string.ga_event_action_click_ads))
                                                        .setLabel(getResources().getString(R.string.ga_event_label_frame_chooser_open_pro))
                                                        .build());

                                                startAppByPkg(proPkg.namespace);
                                            }

                                        });
                                    } else {
                                        buy_btn.setText(R.string.btn_buy);
                                        buy_btn.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {

                                                GAnalyticsHelper gh = GAnalyticsHelper.getInstance(FrameChooseLayout.this);
                                                gh.getTracker().send(new HitBuilders.EventBuilder()
                                                        .setCategory(getResources().getString(R.string.ga_event_category_Home_ads))
                                                        .setAction(getResources().getString(R.string.ga_event_action_click_ads))
                                                        .setLabel(getResources().getString(R.string.ga_event_label_frame_chooser_install_pro))
                                                        .build());

                                                openMarketLink(proPkg.marketLink);

                                            }

                                        });
                                    }

                                }

                                Button install_btn = (Button) v.findViewById(R.id.install_btn);
                                // Always offers to install the promoted app, and sends api.id as
                                // the analytics event value.
                                if (install_btn != null) {
                                    install_btn.setText(R.string.btn_install);
                                    install_btn.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            GAnalyticsHelper gh = GAnalyticsHelper.getInstance(FrameChooseLayout.this);


                                            gh.getTracker().send(new HitBuilders.EventBuilder()
                                                    .setCategory(getResources().getString(R.string.ga_event_category_Home_ads))
                                                    .setAction(getResources().getString(R.string.ga_event_action_click_ads))
                                                    .setLabel(getResources().getString(R.string.ga_event_label_frame_chooser_install_another))
                                                    .setValue(api.id)
                                                    .build());

                                            openMarketLink(api.marketLink);
                                        }

                                    });
                                }

                                // Adding the promo page here, before the frame page, is what makes
                                // loadtype 1 correct.
                                pages.add(v);
                                labels.add(api.tName);
                            } else {
                                if (loadtype > 0) {
                                    loadtype--;
                                }
                            }
                        }

                        // The single frame grid for app_type sits at index loadtype. Its title
                        // comes from FramesHelper.getTypeName.
                        View v = inflator.inflate(R.layout.choose_my_frame, null);
                        GridView gallery = (GridView) v.findViewById(R.id.gridview);
                        FrameLazyAdapter mAdapter = new FrameLazyAdapter(FrameChooseLayout.this, app_type);
                        frameAdapters.add(mAdapter);
                        gallery.setAdapter(mAdapter);
                        gallery.setOnItemClickListener(FrameChooseLayout.this);

                        pages.add(v);
                        labels.add(FramesHelper.getInstance(FrameChooseLayout.this).getTypeName(app_type));

                        // A closing HD page is added under the same ad condition. It comes after
                        // the frame page, so loadtype does not change.
                        if (!GoodsHelper.getInstance(FrameChooseLayout.this).isAdsRemoved() && !GoodsHelper.getInstance(FrameChooseLayout.this).isIsolated()) {

                            View vhd = inflator.inflate(R.layout.adv_layout3, null);

                            WebView wv = (WebView) vhd.findViewById(R.id.webView1);

                            // A lang value of 1 loads R.raw.adv_ru; any other value loads
                            // R.raw.adv_en.
                            if (getResources().getInteger(R.integer.lang) != 1) {
                                wv.loadDataWithBaseURL(null, readTextFromResource(R.raw.adv_en), "text/html;", " charset=UTF-8", null);
                            } else {
                                wv.loadDataWithBaseURL(null, readTextFromResource(R.raw.adv_ru), "text/html;", " charset=UTF-8", null);
                            }

                            Button ok_btn = (Button) vhd.findViewById(R.id.okBtn);
                            if (ok_btn != null) {

                                // Set up like the promo buy button. An installed package gets Open
                                // and is launched; otherwise the button gets Install and opens the
                                // market link, and each choice logs its own label.
                                final PkgInfo HDPkg = PackageInfoHolder.getInstance(FrameChooseLayout.this).getPkgInfo(99);
                                if (HDPkg.isInatalled) {
                                    ok_btn.setText(R.string.btn_open);
                                    ok_btn.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            GAnalyticsHelper gh = GAnalyticsHelper.getInstance(FrameChooseLayout.this);


                                            gh.getTracker().send(new HitBuilders.EventBuilder()
                                                    .setCategory(getResources().getString(R.string.ga_event_category_Home_ads))
                                                    .setAction(getResources().getString(R.string.ga_event_action_click_ads))
                                                    .setLabel(getResources().getString(R.string.ga_event_label_frame_chooser_open_hd))
                                                    .build());

                                            startAppByPkg(HDPkg.namespace);
                                        }

                                    });
                                } else {
                                    ok_btn.setText(R.string.btn_install);
                                    ok_btn.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            GAnalyticsHelper gh = GAnalyticsHelper.getInstance(FrameChooseLayout.this);


                                            gh.getTracker().send(new HitBuilders.EventBuilder()
                                                    .setCategory(getResources().getString(R.string.ga_event_category_Home_ads))
                                                    .setAction(getResources().getString(R.string.ga_event_action_click_ads))
                                                    .setLabel(getResources().getString(R.string.ga_event_label_frame_chooser_install_hd))
                                                    .build());
                                            openMarketLink(HDPkg.marketLink);
                                        }

                                    });
                                }

                            }

                            pages.add(vhd);
                            labels.add(getResources().getString(R.string.hd_txt));

                        }

                        tabPagerAdapter = new TabPagerAdapter(pages, true, labels);
                    }

                    // The pager first lands on loadtype. The saved page read below then overrides
                    // it.
                    viewPager.setAdapter(tabPagerAdapter);
                    viewPager.setCurrentItem(loadtype);
                    mCircleIndicator.setViewPager(viewPager);
                    mCircleIndicator.setCurrentItem(loadtype);

                    // -99 marks a key that has never been saved. On the first run, loadtype and
                    // grid position 0 are stored as the defaults, so the restore below falls back
                    // to the frame page.
                    if (SettingsHolder.getInstance(FrameChooseLayout.this).getInt(
                            "frame_chooser_frame_type", -99) == -99) {

                        SettingsHolder.getInstance(FrameChooseLayout.this)
                                .putInt("frame_chooser_frame_type", loadtype);
                    }

                    if (SettingsHolder.getInstance(FrameChooseLayout.this).getInt(
                            "frame_chooser_first_vis", -99) == -99) {

                        SettingsHolder.getInstance(FrameChooseLayout.this)
                                .putInt("frame_chooser_first_vis", 0);
                    }

                    // A saved index beyond the page count resets to page 0. For example, index 2
                    // saved when ads still showed, but now only one page exists, becomes 0.
                    int cur_el = SettingsHolder.getInstance(FrameChooseLayout.this)
                            .getInt("frame_chooser_frame_type", 0);

                    if (cur_el >= pages.size()) {
                        cur_el = 0;
                    }

                    viewPager.setCurrentItem(cur_el);
                    mCircleIndicator.setCurrentItem(cur_el);

                    GridView gaView = ((GridView) pages.get(cur_el).findViewById(R.id.gridview));
                    int selected_pos = SettingsHolder.getInstance(FrameChooseLayout.this)
                            .getInt("frame_chooser_first_vis", 0);

                    // -1, written by onPause for a page without a grid, skips the scroll restore.
                    // So does any page here that has no gridview.
                    if (gaView!=null && selected_pos!=-1){
                        gaView.setSelection(selected_pos);
                    }


                    // Hides the spinner shown in onCreate once the pager has its pages.
                    progressRotator.setVisibility(View.INVISIBLE);

                }

            });

        } else {

            // The pages already exist, so this only repeats the restore: the same bounds check,
            // page selection and grid scroll as after the first build.
            int cur_el = SettingsHolder.getInstance(FrameChooseLayout.this)
                    .getInt("frame_chooser_frame_type", 0);

            if (cur_el >= pages.size()) {
                cur_el = 0;
            }

            viewPager.setCurrentItem(cur_el);
            mCircleIndicator.setCurrentItem(cur_el);

            GridView gaView = ((GridView) pages.get(cur_el).findViewById(R.id.gridview));
            int selected_pos = SettingsHolder.getInstance(FrameChooseLayout.this)
                    .getInt("frame_chooser_first_vis", 0);

            if (gaView!=null && selected_pos!=-1){
                gaView.setSelection(selected_pos);
            }

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Gives DownloadManager this activity and a callback before the base onStart runs. The
     * callback registers the file with FileChecker.PushFile and returns the frame with RESULT_OK,
     * as processFrameLoading does.
     */
    @Override
    protected void onStart() {
        DownloadManager.getInstance(FrameChooseLayout.this).restoreDialog(FrameChooseLayout.this,new IFrameDownloadCallBack() {

            @Override
            public void onDownload(frameInfo fInfo) {
                FileChecker.PushFile(fInfo);

                Intent data = new Intent();
                data.putExtra("frame_info", fInfo);

                setResult(RESULT_OK, data);
                finish();
            }

        });

        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        FramesHelper fH = FramesHelper.getInstance(FrameChooseLayout.this);
        // The adapter's item id is used as the frame type index. For example, with 10 frames of
        // type t, position 0 maps to frame 9.
        int t = (int) id;
        // the grid lists frames in reverse order
        int invPos = fH.getFramesCount(t) - position - 1;
        processFrameLoading(t, invPos);
    }

    /**
     * Logs the choice, then updates Core, Rater and the frames_use_count counter before returning
     * the frame. These updates happen even when getFrame returns null; in that case the activity
     * stays open.
     */
    public void processFrameLoading(int id, int position) {
        final frameInfo fInfo = FramesHelper.getInstance(FrameChooseLayout.this)
                .getFrame(id, position);

        GAnalyticsHelper ga = GAnalyticsHelper.getInstance(this);
        // The analytics label encodes type and index, for example "frame_2_5".
        ga.getTracker().send(new HitBuilders.EventBuilder().setCategory(getResources().getString(R.string.ga_event_category_frame_engine)).setAction(
                getResources().getString(R.string.ga_event_action_user_choose_frame))
                .setLabel("frame_" + String.valueOf(id) + "_" + String.valueOf(position))
                .build());


        Core.getInstance().sendAction(1);

        // Rater's start count is increased only when GoodsHelper does not report isolated.
        if (!GoodsHelper.getInstance(this).isIsolated()) {
            Rater.getInstance(getApplicationContext()).addStart();
        }

        int fCountUsed = SettingsHolder.getInstance(this).getInt("frames_use_count", 0);
        fCountUsed++;
        SettingsHolder.getInstance(this).putInt("frames_use_count", fCountUsed);


        if (fInfo != null) {

            // When CheckFile returns true, the frame is downloaded first and returned in the
            // callback. When it returns false, the frame is returned at once.
            if (FileChecker.CheckFile(fInfo)) {

                DownloadManager.getInstance(FrameChooseLayout.this)
                        .DownloadFrame(fInfo,new IFrameDownloadCallBack() {

                            @Override
                            public void onDownload(frameInfo fInfo) {
                                FileChecker.PushFile(fInfo);

                                // Every grid adapter is refreshed after PushFile and before
                                // finishing.
                                for (FrameLazyAdapter ada : frameAdapters) {
                                    ada.notifyDataSetChanged();
                                }

                                Intent data = new Intent();
                                data.putExtra("frame_info", fInfo);

                                setResult(RESULT_OK, data);
                                finish();
                            }

                        });

            } else {
                Intent data = new Intent();
                data.putExtra("frame_info", fInfo);
                setResult(RESULT_OK, data);
                finish();
            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        switch (requestCode) {
            case 2004:
                updateOwned();
                break;
        }
    }

    @Override
    protected void setBillingSupported(boolean isSupported) {

    }

    /**
     * Starts the package through its launch intent from the PackageManager.
     */
    private void startAppByPkg(String pkg) {
        startActivity(getPackageManager().getLaunchIntentForPackage(pkg));
    }

    /**
     * Starts the market link only if some activity can handle it. Without such an activity, the
     * tap does nothing instead of throwing ActivityNotFoundException.
     */
    private void openMarketLink(String link) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse(link));
        if (goToMarket.resolveActivity(getPackageManager()) != null) {
            startActivity(goToMarket);
        }
    }

    /**
     * Reads the raw resource one byte at a time into memory and decodes it with the platform
     * default charset. If an IOException occurs, it prints the stack trace and returns whatever
     * was read so far.
     */
    private String readTextFromResource(int resourceID) {
        InputStream raw = getResources().openRawResource(resourceID);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        int i;

        try {
            i = raw.read();
            while (i != -1) {
                stream.write(i);

                i = raw.read();
            }

            raw.close();

        } catch (IOException e) {

            e.printStackTrace();
        }

        return stream.toString();
    }

    /**
     * Runs when the store returns. It tells Core to hide ads when the ads-removed purchase is
     * owned, redraws every grid, and hides the store button once stickers are purchased. The store
     * button is skipped if the layout lacks it. It always returns false.
     */
    @Override
    protected boolean updateOwned() {
        Core.getInstance().HideAds(
                GoodsHelper.getInstance(FrameChooseLayout.this).isAdsRemoved());

        for (FrameLazyAdapter aAdapte : frameAdapters) {
            aAdapte.notifyDataSetChanged();
        }

        ImageButton storeBtn = ((ImageButton) findViewById(R.id.store_btn));
        if (storeBtn != null) {
            if (GoodsHelper.getInstance(this).isPurchasedStickers()) {
                storeBtn.setVisibility(View.INVISIBLE);
            } else {
                storeBtn.setVisibility(View.VISIBLE);
            }
        }

        return false;
    }

}

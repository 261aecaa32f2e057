/*
 * Loads and shows banner and interstitial ads through either Google Mobile Ads or the Yandex SDK,
 * behind one process-wide instance. The first setContext call reads the locale country once and
 * sets isInRussia. That flag decides which network serves interstitials: loadNewIntersitial and
 * showIntersitial branch on it. It also chooses which loader is created and which field holds the
 * loaded ad. Banners are built by whichever of loadGoogleBanner or loadYandexBanner the caller
 * picks. Their requests wait for a layout pass of the container, and the shared initedAdUnits set
 * keeps one unit ID from being requested by two banners at once. Load, show and dismiss events
 * reach a single IAdsCallBack registered through setCallBack.
 */
package DataHelpers;

import static android.content.ContentValues.TAG;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowMetrics;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader;

import interfaces.IAdsCallBack;

import java.util.HashSet;

import tortevan.es.R;

public class AdsHelper {
    /**
     * Fixed by the first setContext call and never recomputed, so a later change of locale does
     * not switch the ad network.
     */
    private boolean isInRussia = false;

    /**
     * Only one listener is kept; setCallBack replaces it, and every use is null-checked, so events
     * before registration are dropped.
     */
    private IAdsCallBack callBack;
    private InterstitialAd mInterstitialAd;

    private Context contex;
    /**
     * Set to true on the first Google interstitial load and never reset; after that, isReady
     * depends only on mInterstitialAd.
     */
    private boolean adsLoaded = false;

    /**
     * Unit IDs whose banner request has already been issued; shared by all activities because the
     * instance is a singleton, and emptied only through clearAdUnit.
     */
    private HashSet<String> initedAdUnits = new HashSet<>();

    private com.yandex.mobile.ads.interstitial.InterstitialAd mYInterstitialAd = null;
    private InterstitialAdLoader mInterstitialAdLoader = null;

    private AdsHelper() {
    }

    /**
     * Every call passes the context on, but only the first call does the one-time setup in
     * setContext.
     */
    public static AdsHelper getInstance(Context context) {
        SingletonHolder.instance.setContext(context);
        return SingletonHolder.instance;
    }

    /**
     * Must be called when a banner for this unit is discarded; otherwise a later banner with the
     * same unit ID keeps its layout listener attached and never requests an ad.
     */
    public void clearAdUnit(String adUnitID) {
        initedAdUnits.remove(adUnitID);
    }

    /**
     * Builds an anchored adaptive banner size from the container width in dp, falling back to the
     * window or display width before the container is laid out.
     */
    private AdSize getGoogleAdSize(Activity activity, View rl) {


        Rect bounds = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
            bounds = windowMetrics.getBounds();
        }

        // Before layout the container width can be 0. On API 30 and later the window width is used
        // then; on older APIs the display width.
        float widthPx = rl.getWidth();
        if(widthPx == 0 && bounds != null){
            widthPx = bounds.width();
        }else if(widthPx == 0){
            widthPx = activity.getResources().getDisplayMetrics().widthPixels;
        }
        // Converts pixels to dp, truncating: 1080 px at density 2.75 gives 392.7, cast to 392.
        int adWidth = (int) (widthPx / activity.getResources().getDisplayMetrics().density);
        Log.d(TAG, "ADS: GOOgle width " + String.valueOf(adWidth));
        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * Returns the AdView at once, already added to the container but with no unit, size or request
     * yet; those are set on the first layout pass, when the container width is known. The caller
     * keeps the returned view.
     */
    public AdView loadGoogleBanner(final Activity act, final String unitID, final RelativeLayout adContainer, boolean collapsable){
        final AdView avMain = new AdView(act);
        adContainer.addView(avMain);
        ViewTreeObserver vtoMain = adContainer.getViewTreeObserver();
        // The listener removes itself once it has requested the ad. Until then the initedAdUnits
        // check makes it wait while another banner holds the unit.
        vtoMain.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // While another banner holds this unit ID the listener stays registered and
                // re-checks on every layout pass until clearAdUnit frees the ID.
                if(initedAdUnits.contains(unitID)) return;

                Log.d(TAG, "OnGlobalLayoutListener " + unitID );
                initedAdUnits.add(unitID);
                // The ID is claimed and the listener removed before the request, so later layout
                // passes cannot load the same banner twice.
                adContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                avMain.setAdUnitId(unitID);
                AdSize adSize = getGoogleAdSize(act,adContainer);
                avMain.setAdSize(adSize);

                AdRequest request;
                // The AdMob "collapsible" extra with value "bottom" asks for a collapsible banner
                // anchored at the bottom; otherwise a plain request is sent.
                if(collapsable) {
                    Bundle extras = new Bundle();
                    extras.putString("collapsible", "bottom");
                    request =
                            new AdRequest.Builder()
                                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                .build();

                }else{
                    request = new AdRequest.Builder().build();
                }

                avMain.loadAd(request);
            }
        });

        return avMain;
    }

    /**
     * Unlike the Google sizing, this ignores window bounds and falls back straight to the display
     * width. It rounds instead of truncating: 1080 px at density 2.75 gives 393 dp.
     */
    private BannerAdSize getYandexAdSize(Activity activity, View rl){
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        int widthPx = rl.getWidth();
        if(widthPx == 0){
            widthPx = displayMetrics.widthPixels;
        }

        int adWidth = Math.round(widthPx / displayMetrics.density);
        Log.d(TAG, "OnGlobalLayoutListener YANDEX width " + String.valueOf(adWidth) );
        return BannerAdSize.stickySize(activity, adWidth);
    }


    /**
     * Follows the same deferred pattern as loadGoogleBanner: the size, unit, listener and request
     * are set on the first layout pass in which the unit ID is free.
     */
    public BannerAdView loadYandexBanner(final Activity act, final String unitID, final RelativeLayout adContainer){
        final BannerAdView avMainYandex = new BannerAdView(act);

        adContainer.addView(avMainYandex);
        ViewTreeObserver vtoMain = adContainer.getViewTreeObserver();
        vtoMain.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if(initedAdUnits.contains(unitID)) return;

                Log.d(TAG, "OnGlobalLayoutListener " + unitID );
                initedAdUnits.add(unitID);
                adContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                avMainYandex.setAdSize(getYandexAdSize(act, adContainer));
                avMainYandex.setAdUnitId(unitID);
                avMainYandex.setBannerAdEventListener(new BannerAdEventListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.d(TAG, "OnGlobalLayoutListener --  loaded " + unitID);

                        // An ad may arrive after the activity is gone; the view is destroyed then,
                        // so it does not outlive its activity.
                        if (act.isDestroyed()) {
                            if (avMainYandex != null) {
                                avMainYandex.destroy();
                            }
                        }

                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {
                        Log.d(TAG, "OnGlobalLayoutListener -- failed load " + unitID + adRequestError.toString());
                    }

                    @Override
                    public void onAdClicked() {
                    }

                    @Override
                    public void onLeftApplication() {
                    }
                    @Override
                    public void onReturnedToApplication() {
                    }

                    @Override
                    public void onImpression(@Nullable ImpressionData impressionData) {

                    }
                });

                com.yandex.mobile.ads.common.AdRequest request = new com.yandex.mobile.ads.common.AdRequest.Builder()
                        .build();

                avMainYandex.loadAd(request);

            }
        });

        return avMainYandex;
    }

    /**
     * The one-time setup runs only while contex is still null. It reads the country from the given
     * context's configuration before switching to the application context, and creates the Yandex
     * loader with its listener only on the Yandex path. It then starts the first interstitial
     * load.
     */
    public void setContext(Context context) {
        if (contex == null) {
            isInRussia = (context.getResources().getConfiguration().locale.getCountry().equals("RU"));
            contex = context.getApplicationContext();

            if(isInRussia){
                // The load listener is attached once here; every later loadYandexInterstitialAd
                // reuses this loader, so each result goes through it.
                mInterstitialAdLoader =  new InterstitialAdLoader(contex);
                mInterstitialAdLoader.setAdLoadListener(new InterstitialAdLoadListener() {
                    @Override
                    public void onAdLoaded(com.yandex.mobile.ads.interstitial.InterstitialAd interstitialAd) {
                        mYInterstitialAd = interstitialAd;
                        if(callBack != null)
                            callBack.onAdLoaded();

                        Log.i(TAG, "onYandexAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {
                        Log.d(TAG, adRequestError.toString());
                        if(callBack != null)
                            callBack.onAdLoadError();
                    }
                });
            }
            loadNewIntersitial();
        }
        // Runs on every call, but always stores the application context, so no activity reference
        // is held.
        contex = context.getApplicationContext();
    }

    /**
     * Does nothing on the Google path, where the loader is never created. It reads the ad unit
     * from resources on each call.
     */
    private void loadYandexInterstitialAd() {


        if (mInterstitialAdLoader != null) {
            AdRequestConfiguration adRequestConfiguration =
                    new AdRequestConfiguration.Builder(contex.getString(R.string.yandex_inter_pub_id)).build();
            mInterstitialAdLoader.loadAd(adRequestConfiguration);
        }
    }

    /**
     * Uses the network chosen by isInRussia. On the Google path the content callbacks are attached
     * to each newly loaded ad, and dismissal of that ad triggers the next load. Repeated showing
     * therefore needs only one initial call.
     */
    public void loadNewIntersitial() {
        if(!isInRussia) {
            AdRequest adRequest = new AdRequest.Builder().build();

            InterstitialAd.load(contex, contex.getString(R.string.admob_inter_pub_id), adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            // The mInterstitialAd reference will be null until
                            // an ad is loaded.
                            mInterstitialAd = interstitialAd;
                            // Reported loaded before the content callback is attached; a caller
                            // showing the ad synchronously from onAdLoaded would find no callback
                            // yet.
                            adsLoaded = true;
                            if (callBack != null)
                                callBack.onAdLoaded();
                            Log.i(TAG, "onAdLoaded");

                            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdClicked() {
                                    // Called when a click is recorded for an ad.
                                    Log.d(TAG, "Ad was clicked.");
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {

                                    // Detaches and drops the shown ad before reloading, so
                                    // showIntersitial will not show it again and isReady turns
                                    // false until the next load finishes.
                                    if (mInterstitialAd != null) {
                                        mInterstitialAd.setFullScreenContentCallback(null);
                                        mInterstitialAd = null;
                                    }

                                    loadNewIntersitial();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {

                                    // This path does not request a new ad, so the next
                                    // interstitial needs an explicit loadNewIntersitial call.
                                    Log.e(TAG, "Ad failed to show fullscreen content.");
                                    // Called when ad fails to show.
                                    mInterstitialAd = null;
                                    if (callBack != null)
                                        callBack.onIntersitialShowingError();
                                }

                                @Override
                                public void onAdImpression() {
                                    // Called when an impression is recorded for an ad.
                                    Log.d(TAG, "Ad recorded an impression.");
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Called when ad is shown.
                                    Log.d(TAG, "Ad showed fullscreen content.");
                                    // Fires when the ad appears on screen, not on dismissal,
                                    // despite the callback method's name.
                                    if (callBack != null)
                                        callBack.inIntersitialClosed();
                                }
                            });

                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            // Handle the error
                            Log.d(TAG, loadAdError.toString());
                            // Clearing the reference makes isReady return false; a new load has to
                            // be started by the caller.
                            mInterstitialAd = null;
                            if (callBack != null)
                                callBack.onAdLoadError();
                        }
                    });
        }else{
            loadYandexInterstitialAd();
        }
    }

    /**
     * Shows the loaded interstitial of the active network and does nothing if none has loaded yet.
     * The Yandex listener is installed here on each show, because that ad's events are bound per
     * show rather than at load time.
     */
    public void showIntersitial(Activity mainactivity){

        if(!isInRussia) {
            if (mInterstitialAd != null) {
                mInterstitialAd.show(mainactivity);
            } else {
                Log.d("TAG", "The interstitial ad wasn't ready yet.");
            }
        }else {
            if (mYInterstitialAd != null) {
                mYInterstitialAd.setAdEventListener(new InterstitialAdEventListener() {
                    @Override
                    public void onAdShown() {
                        Log.d(TAG, "Yandex Ad showed fullscreen content.");
                        if (callBack != null)
                            callBack.inIntersitialClosed();
                    }

                    @Override
                    public void onAdFailedToShow(com.yandex.mobile.ads.common.AdError adError) {
                        Log.e(TAG, "Yandex Ad failed to show fullscreen content.");
                        if (callBack != null)
                            callBack.onIntersitialShowingError();
                    }

                    @Override
                    public void onAdDismissed() {

                        // After dismissal the ad is cleared and a new Yandex load starts,
                        // mirroring the Google dismiss path.
                        if (mYInterstitialAd != null) {
                            mYInterstitialAd.setAdEventListener(null);
                            mYInterstitialAd = null;
                        }

                        loadYandexInterstitialAd();
                    }
                    @Override
                    public void onAdClicked() {    }

                    @Override
                    public void onAdImpression(@Nullable ImpressionData impressionData) {    }
                });

                mYInterstitialAd.show(mainactivity);
            }
        }
    }

    public boolean isInRussia() {
        return isInRussia;
    }

    /**
     * On the Yandex path mInterstitialAd is never assigned, so this always returns false there.
     */
    public boolean isReady() {
        return mInterstitialAd != null && adsLoaded;
    }

    public void setCallBack(IAdsCallBack callBack) {
        this.callBack = callBack;
    }


    /**
     * The instance is created when this holder class is first initialised, which happens on the
     * first getInstance call.
     */
    private static class SingletonHolder {
        private static final AdsHelper instance = new AdsHelper();
    }
}

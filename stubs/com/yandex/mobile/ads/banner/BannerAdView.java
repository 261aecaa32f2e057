// Stand-in for Yandex Mobile Ads' com.yandex.mobile.ads.banner.BannerAdView: an empty FrameLayout that loads
// nothing; loadAd reports "no fill" to its BannerAdEventListener on the main thread.
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;

public class BannerAdView extends FrameLayout {
    private BannerAdSize adSize;
    private String adUnitId;
    private BannerAdEventListener listener;

    public BannerAdView(Context context) {
        super(context);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(BannerAdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdEventListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the SDK, no ad is requested: size, unit id and request go unused, and a set listener
     * just gets a posted no-fill failure.
     */
    public void loadAd(AdRequest request) {
        final BannerAdEventListener l = listener;
        if (l != null)
            new Handler(Looper.getMainLooper()).post(() -> l.onAdFailedToLoad(
                    new AdRequestError(AdRequestError.NO_FILL, "Ad request completed successfully, but there are no ads available.")));
    }

    public void destroy() {
        listener = null;
    }
}

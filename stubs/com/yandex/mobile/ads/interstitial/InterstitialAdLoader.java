// Stand-in for Yandex Mobile Ads' com.yandex.mobile.ads.interstitial.InterstitialAdLoader: finds no ad and
// reports "no fill" to its listener on the main thread.
package com.yandex.mobile.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;

public class InterstitialAdLoader {
    private InterstitialAdLoadListener listener;

    public InterstitialAdLoader(Context context) {
    }

    public void setAdLoadListener(InterstitialAdLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the SDK, nothing is requested; every load fails.
     */
    public void loadAd(AdRequestConfiguration configuration) {
        final InterstitialAdLoadListener l = listener;
        if (l != null)
            new Handler(Looper.getMainLooper()).post(() -> l.onAdFailedToLoad(
                    new AdRequestError(AdRequestError.NO_FILL, "Ad request completed successfully, but there are no ads available.")));
    }
}

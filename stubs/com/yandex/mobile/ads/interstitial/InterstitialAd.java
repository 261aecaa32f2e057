// Stand-in for Yandex Mobile Ads' com.yandex.mobile.ads.interstitial.InterstitialAd (never handed out: the
// loader finds no ad).
package com.yandex.mobile.ads.interstitial;

import android.app.Activity;

public interface InterstitialAd {
    void setAdEventListener(InterstitialAdEventListener listener);

    void show(Activity activity);
}

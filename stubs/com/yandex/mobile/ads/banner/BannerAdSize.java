// Stand-in for Yandex Mobile Ads' com.yandex.mobile.ads.banner.BannerAdSize: a banner size in dp.
package com.yandex.mobile.ads.banner;

import android.content.Context;

public final class BannerAdSize {
    private final int width;
    private final int height;

    private BannerAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The given width with a 50 dp banner height. */
    public static BannerAdSize stickySize(Context context, int width) {
        // The SDK derives this height from the screen.
        return new BannerAdSize(width, 50);
    }
}

// Stand-in for Google Analytics v4's com.google.android.gms.analytics.GoogleAnalytics: one per process, hands
// out Trackers that keep their hits in memory (nothing is sent anywhere).
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {}

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    /** A tracker configured by the given XML resource (the resource is not read). */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}

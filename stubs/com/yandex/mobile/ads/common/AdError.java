// Stand-in for Yandex Mobile Ads' com.yandex.mobile.ads.common.AdError: why a loaded ad could not be shown.
package com.yandex.mobile.ads.common;

public class AdError {
    private final String description;

    public AdError(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "AdError{description='" + description + "'}";
    }
}

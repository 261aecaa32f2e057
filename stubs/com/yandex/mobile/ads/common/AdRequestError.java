// Stand-in for Yandex Mobile Ads' com.yandex.mobile.ads.common.AdRequestError: why an ad did not load (the
// stand-ins only report "no fill").
package com.yandex.mobile.ads.common;

public class AdRequestError {
    public static final int NO_FILL = 4;

    private final int code;
    private final String description;

    public AdRequestError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public String toString() {
        return "AdRequestError{code=" + code + ", description='" + description + "'}";
    }
}

// Stand-in for Google Mobile Ads' com.google.android.gms.ads.LoadAdError: the stand-ins only ever report "no fill".
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}

// Stand-in for Google Mobile Ads' com.google.ads.mediation.admob.AdMobAdapter: only its class literal is used,
// as the key of AdMob network extras.
package com.google.ads.mediation.admob;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public final class AdMobAdapter implements MediationExtrasReceiver {
}

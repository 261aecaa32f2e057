// Stand-in for Google Mobile Ads' com.google.android.gms.ads.mediation.MediationExtrasReceiver: marks adapter
// classes that take network extras.
package com.google.android.gms.ads.mediation;

public interface MediationExtrasReceiver {
}

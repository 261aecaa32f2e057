/*
 * Callbacks for ad loading results and for interstitial close or show failure.
 */
package interfaces;

public interface IAdsCallBack {

    void  onAdLoadError();

    void  onAdLoaded();

    void inIntersitialClosed();

    void onIntersitialShowingError();
}

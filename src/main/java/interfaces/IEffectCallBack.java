/*
 * Receives the Bitmap produced by a background load or an effect.
 */
package interfaces;

import android.graphics.Bitmap;

public interface IEffectCallBack {

    void onApply(Bitmap result);
}

/*
 * Receives a BaseDrawable once it has been created, such as a photo or sticker.
 */
package interfaces;

import pritanor.BaseDrawable;

public interface IDrawableCreationCallBack {

    void onCreate(BaseDrawable obj);
}

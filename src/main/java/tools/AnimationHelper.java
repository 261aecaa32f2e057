/*
 * Shows a new image in an ImageView, cross-fading from whatever drawable the view already holds.
 * The Bitmap overloads wrap the bitmap with the view's Resources and pass it to
 * setImageDrawableWithFade, which does the work.
 */
package tools;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

public class AnimationHelper
{
    /**
     * Uses a fixed fade of 150 milliseconds.
     */
    public static void setImageBitmapWithFade(ImageView view, Bitmap b)
    {
        Resources r = view.getResources();
        setImageDrawableWithFade(view, new BitmapDrawable(r, b), 150);
    }

    public static void setImageBitmapWithFade(ImageView view, Bitmap b, int duration)
    {
        Resources r = view.getResources();
        setImageDrawableWithFade(view, new BitmapDrawable(r, b), duration);
    }

    public static void setImageDrawableWithFade(ImageView view, Drawable d, int duration)
    {
        Drawable currDrawable = view.getDrawable();
        // A fade needs a starting image, so a view with no drawable gets the new one at once, with
        // no animation.
        if(currDrawable!=null)
        {
            Drawable[] array = {currDrawable, d};
            TransitionDrawable transition = new TransitionDrawable(array);
            // Without cross-fade the old layer stays fully drawn under the fading-in new one.
            transition.setCrossFadeEnabled(true);
            view.setImageDrawable(transition);
            transition.startTransition(duration);
        }
        else
        {
            view.setImageDrawable(d);
        }
    }
}

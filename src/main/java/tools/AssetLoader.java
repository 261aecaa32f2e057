/*
 * Decodes an image from the application's assets by path and puts it into an ImageView, through
 * one shared instance. getInstance(Context) or setContext must run before loadImage, because
 * loading reads the assets through the stored Context. getInstance() with no argument returns null
 * until some Context has been set. PhotosQueue keeps pending LoadingWork items on a stack that can
 * be purged per view.
 */
package tools;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Stack;

//Loads images from the app's assets folder
public class AssetLoader
{
    /**
     * Shared by every caller of the single instance; the latest setContext call wins.
     */
    private Context contex;
    PhotosQueue photosQueue = new PhotosQueue();

    class PhotosQueue
    {
        private Stack<LoadingWork> photosToLoad = new Stack<LoadingWork>();

        /**
         * Drops every queued item for this view, matched by reference; removal goes through the
         * iterator so the loop does not fail with a ConcurrentModificationException.
         */
        public void Clean(ImageView iv)
        {
            Iterator<LoadingWork> it=photosToLoad.iterator();
            while (it.hasNext())
            {
                LoadingWork work=it.next();
                if(work.iv==iv)
                {
                    it.remove();
                }
            }
        }
    }


    //Work Item
    public class LoadingWork
    {
        String path;
        public ImageView iv = null;
        int minSize = -1;
    }


    private AssetLoader()
    {
    }

    /**
     * The instance is created when this holder class is first used, which the JVM's class
     * initialisation makes lazy and thread-safe.
     */
    private static class SingletonHolder
    {
        private static final AssetLoader instance = new AssetLoader();
    }


    public void loadImage(ImageView p_iv, String path)
    {
        AssetManager assetManager = contex.getAssets();
        Bitmap bmp = null;
        try
        {
            // get a InputStream to read the image from the assets folder
            InputStream is = assetManager.open(path);
            // decodeStream returns null for data it cannot decode, and that null is then set on
            // the view, clearing it.
            bmp = BitmapFactory.decodeStream(is);
            is.close();
        }
        catch (IOException e)
        {
            // A missing or unreadable asset clears the view rather than leaving an old image.
            p_iv.setImageBitmap(null);
            return;
        }
        p_iv.setImageBitmap(bmp);
    }

    public void loadImage(ImageView p_iv, String path, int minSize)
    {

    }

    public void setContext(Context ctx)
    {
        contex = ctx;
    }

    /**
     * Replaces the stored Context on each call, even if one was already set.
     */
    public static AssetLoader getInstance(Context ctx)
    {
        (AssetLoader.SingletonHolder.instance).setContext(ctx);
        return AssetLoader.SingletonHolder.instance;
    }

    public static AssetLoader getInstance()
    {
        if (AssetLoader.SingletonHolder.instance.contex != null)
        {
            return AssetLoader.SingletonHolder.instance;
        }
        else
        {
            return null;
        }
    }
}

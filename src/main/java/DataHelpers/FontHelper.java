/*
 * Singleton that holds a fixed, ordered list of typefaces which callers pick by position. The
 * first setContext call fills the list, and every getInstance(Context) makes that call; later
 * calls only swap the stored context. The order of the add calls defines what each index means to
 * getFont and getFonts callers.
 */
package DataHelpers;

import android.content.Context;
import android.graphics.Typeface;

import java.util.ArrayList;

public class FontHelper {
    private Context contex;
    private ArrayList<Typeface> fonts;
    private FontHelper() {
        fonts = new ArrayList<>();
    }

    public static FontHelper getInstance(Context context) {
        FontHelper.SingletonHolder.instance.setContext(context);
        return FontHelper.SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final FontHelper instance = new FontHelper();
    }

    public int getFontsCount(){
        return fonts.size();
    }

    /**
     * Returns a typeface only for ids from 1 up to getFontsCount() minus one; with the 29 fonts
     * loaded below that is 1 to 28, and any other id gives null.
     */
    public Typeface getFont(int id){
        if (id > 0 && id < fonts.size()){
            return fonts.get(id);
        }
        return null;
    }

    public void setContext(Context cont){
        this.contex = cont;
        // The empty check makes loading happen once per process, and it sits here rather than in
        // the constructor because the asset manager needs a context.
        if (fonts.size() == 0) {


            // Indices 0 to 4 hold the built-in typefaces; the asset fonts start at index 5 with
            // font24, then font1 to font23 at indices 6 to 28.
            fonts.add(Typeface.DEFAULT);
            fonts.add(Typeface.DEFAULT_BOLD);
            fonts.add(Typeface.MONOSPACE);
            fonts.add(Typeface.SANS_SERIF);
            fonts.add(Typeface.SERIF);

            // createFromAsset throws if a file is missing from assets/fonts, which leaves the list
            // partly filled, and a non-empty list is never reloaded.
            fonts.add(Typeface.createFromAsset(this.contex.getAssets(), "fonts/font24.ttf"));
            fonts.add(Typeface.createFromAsset(this.contex.getAssets(), "fonts/font1.ttf"));
            fonts.add(Typeface.createFromAsset(this.contex.getAssets(), "fonts/font2.ttf"));
            fonts.add(Typeface.createFromAsset(this.contex.getAssets(), "fonts/font3.ttf"));
            fonts.add(Typeface.createFromAsset(this.contex.getAssets(), "fonts/font4.ttf"));
            fonts.add(Typeface.createFromAsset(this.contex.getAssets(), "fonts/font5.ttf"));
            fonts.add(Typeface.createFromAsset(this.contex.getAssets(), "fonts/font6.ttf"));
            fonts.add(Typeface.createFromAsset(this.contex.getAssets(), "fonts/font7.ttf"));
            fonts.add(Typeface.createFromAsset(this.contex.getAssets(), "fonts/font8.ttf"));
            fonts.add(Typeface.createFromAsset(this.contex.getAssets(), "fonts/font9.ttf"));
            fonts.add(Typeface.createFromAsset(this.contex.getAssets(), "fonts/font10.ttf"));
            fonts.add(Typeface.createFromAsset(this.contex.getAssets(), "fonts/font11.ttf"));
            fonts.add(Typeface.createFromAsset(this.contex.getAssets(), "fonts/font12.ttf"));
            fonts.add(Typeface.createFromAsset(this.contex.getAssets(), "fonts/font13.ttf"));
            fonts.add(Typeface.createFromAsset(this.contex.getAssets(), "fonts/font14.ttf"));
            fonts.add(Typeface.createFromAsset(this.contex.getAssets(), "fonts/font15.ttf"));
            fonts.add(Typeface.createFromAsset(this.contex.getAssets(), "fonts/font16.ttf"));
            fonts.add(Typeface.createFromAsset(this.contex.getAssets(), "fonts/font17.ttf"));
            fonts.add(Typeface.createFromAsset(this.contex.getAssets(), "fonts/font18.ttf"));
            fonts.add(Typeface.createFromAsset(this.contex.getAssets(), "fonts/font19.ttf"));
            fonts.add(Typeface.createFromAsset(this.contex.getAssets(), "fonts/font20.ttf"));
            fonts.add(Typeface.createFromAsset(this.contex.getAssets(), "fonts/font21.ttf"));
            fonts.add(Typeface.createFromAsset(this.contex.getAssets(), "fonts/font22.ttf"));
            fonts.add(Typeface.createFromAsset(this.contex.getAssets(), "fonts/font23.ttf"));

        }

    }

    /**
     * Returns the live list, so changes made by a caller also change what getFont returns.
     */
    public  ArrayList<Typeface> getFonts(){
        return fonts;
    }
}

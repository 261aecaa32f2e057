package pritanor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ProgressBar;

import interfaces.IEffectCallBack;

import java.util.ArrayList;

/**
 * Class BokehHelper. Класс который загружает изображения Bokeh и их превью
 */
public class BokehHelper {
    /**
     * The holder class gives lazy, thread-safe creation of the single instance.
     */
    private static class SingletonHolder {
        private static final BokehHelper instance = new BokehHelper();
    }
    private Context contex;  //контекст приложения
    private ArrayList<BokehInfo> bokehArray= new ArrayList<>();  //информация о Bokeh
    /**
     * @return Bokeh Helper - Генератор Превью для Bokeh
     */
    public static BokehHelper getInstance(Context contxt) {
        // Every call replaces the stored context, so the instance keeps whichever context was
        // passed last.
        SingletonHolder.instance.setContext(contxt);
        return SingletonHolder.instance;
    }

    /**
     * @param btn, id, size
     * Функция для загрузки превью из ассета
     */
    public void getThumb(final Button btn, int id, final int size) {
        // Out-of-range ids are silently ignored and no callback fires.
        if (id >= 0 && id < bokehArray.size()) {
            BokehInfo bkInf = bokehArray.get(id);
            new DrawableManager.LoadFromResThread(contex, null, bkInf.thumbPath, new IEffectCallBack() {
                @Override
                public void onApply(Bitmap bmp) {
                    // Only a square of side equal to the height is cut from the top-left, so the
                    // thumbnail must be at least as wide as it is tall. The result has side equal
                    // to size.
                    int bmpSize = bmp.getHeight();
                    float scale = (float) size / (float) bmpSize;
                    Matrix mtx = new Matrix();
                    mtx.postScale(scale, scale);
                    Bitmap thumb = Bitmap.createBitmap(bmp, 0, 0, bmp.getHeight(), bmp.getHeight(), mtx, false);
                    // The source bitmap is recycled here, so the loader must not reuse it.
                    bmp.recycle();
                    btn.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(contex.getResources(), thumb), null, null);
                    btn.setVisibility(View.VISIBLE);
                    // The button slides up 100 px into place over 200 ms.
                    Animation anim = new TranslateAnimation(0, 0, 100, 0);
                    anim.setDuration(200);
                    anim.setFillAfter(true);
                    btn.setAnimation(anim);
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }

    /**
     * @param progress, id, cb
     * Функия для загрузки изображения Bokeh
     */
    public void getBoeh(final ProgressBar progress, int id, final IEffectCallBack cb) {
        if (id >= 0 && id < bokehArray.size()) {
            BokehInfo bkInf = bokehArray.get(id);
            new DrawableManager.LoadFromResThread(contex, progress, bkInf.path, new IEffectCallBack() {
                @Override
                public void onApply(Bitmap bmp) {
                    // Ownership of bmp passes to cb; it is not recycled here.
                    cb.onApply(bmp);
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

        }
    }

    private BokehHelper() {
    }

    /**
     * @return int
     * Получение числа Bokeh
     */
    public int getCount() {
        return bokehArray.size();
    }

    /**
     * Инициализация массива Bokeh, как информации, которую будем получать
     */
    public void setContext(Context contxt) {
        contex = contxt;
        //если список пуст, заполняем его
        if (bokehArray.size() == 0) {
            bokehArray.add(new BokehInfo(0));
            bokehArray.add(new BokehInfo(1));
            bokehArray.add(new BokehInfo(2));
            bokehArray.add(new BokehInfo(3));
            bokehArray.add(new BokehInfo(4));
            bokehArray.add(new BokehInfo(5));
            bokehArray.add(new BokehInfo(6));
            bokehArray.add(new BokehInfo(7));
            bokehArray.add(new BokehInfo(8));
            bokehArray.add(new BokehInfo(9));
            bokehArray.add(new BokehInfo(10));
            bokehArray.add(new BokehInfo(11));
            bokehArray.add(new BokehInfo(12));
            bokehArray.add(new BokehInfo(13));
        }
    }

    /**
     * @param id
     * @return int
     * Получить ID изображения товара в ресурсах
     */
    private int getGoodsImgRes(int id) {
        String identifier = "goods_" + String.valueOf(id) + "_img";
        // getIdentifier returns 0 when no resource has that name.
        return contex.getResources().getIdentifier(identifier, "drawable", contex.getPackageName());
    }

    /**
     * @param id
     * @return String
     * Получить название товара из строкового ресурса
     */
    private String getGoodsName(int id) {
        String identifier = "goods_" + String.valueOf(id) + "_name";
        int resID = contex.getResources().getIdentifier(identifier, "string", contex.getPackageName());
        try {
            // A missing resource id makes getString throw, which is turned into "N/A".
            return contex.getResources().getString(resID);
        } catch (Exception e) {
            return "N/A";
        }
    }

    /**
     * @param id
     * @return String
     * Получить описание товара из строкового ресурса
     */
    private String getGoodsDesc(int id) {
        String identifier = "goods_" + String.valueOf(id) + "_desc";
        int resID = contex.getResources().getIdentifier(identifier, "string", contex.getPackageName());
        try {
            return contex.getResources().getString(resID);
        } catch (Exception e) {
            return "N/A";
        }
    }

    /**
     * Class BokehInfo. Класс контейнер, который сохраняет Bokeh
     */
    public class BokehInfo {
        //ID Bokeh
        public int bokehID;
        //загружаемый файл
        public String path;
        //путь к загружаемой иконке
        public String thumbPath;

        /**
         * @param id
         * Конструктор класса, который сразу устанавливает загружаемый ресурс
         */
        public BokehInfo(int id) {
            bokehID = id;
            path = "bokeh/" + String.valueOf(bokehID) + ".jpg";
            thumbPath = "bokeh/t/" + String.valueOf(bokehID) + ".jpg";
        }
    }

}

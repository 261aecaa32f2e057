/*
 * Composes a picture in three layers: user photos inside the frame's regions, the frame image over
 * them, and free-floating objects on top. Everything is drawn into an offscreen bitmap at the
 * frame's own pixel size, and that bitmap is shown scaled and centered in the view. Init starts
 * loading the frame through DrawableManager and builds a WholePicture for each usable region;
 * onMeasure and update compute finalMatrix, and touches go back through its inverse to frame
 * pixels for hit testing. Tapping an empty region opens a quick menu that sets wholeToInsert, and
 * the photo later arrives through calcSizeForPhoto and addPhoto. Selection lives in the
 * DrawableManager singleton, savedName tracks whether the current picture has been exported since
 * the last edit, and Clear must run before a new frame reuses the static region list and its ID
 * counter.
 */
package pritanor;

import DataHelpers.GoodsHelper;
import DataHelpers.TumbsHelper;

import LanreRa.frameInfo;
import LanreRa.rect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import gesturedetectors.MoveGestureDetector;
import gesturedetectors.RotateGestureDetector;

import interfaces.IDrawableCreationCallBack;
import interfaces.IEffectCallBack;
import interfaces.ISaveCallBack;
import interfaces.ITouchCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Stack;

import tortevan.es.R;

import quickaction.ActionItem;
import quickaction.QuickAction;

import tools.GAnalyticsHelper;
import tools.SettingsHolder;

/**
 * The view does not override onTouchEvent. Raw touches reach it through the public
 * onTouch(MotionEvent), and toolbar button codes reach it through the ITouchCallBack onTouch(int),
 * which UIController.prepareButtons is given as the listener.
 */
public class FrameCanvas extends View implements ITouchCallBack {

    /**
     * Quick-action item IDs for the two fixed menu entries. Thumbnail entries use SLIDER_LIMIT
     * plus their index, which starts at 100, so they do not overlap these.
     */
    private static final int ID_GALLERY = 1;
    private static final int ID_CAMERA = 2;

    /**
     * Request codes given to startActivityForResult. The Activity that gets the result tells the
     * source apart by these values.
     */
    public static final int GALLERY_ACTIVITY_RESULT = 300;
    public static final int CAMERA_ACTIVITY_RESULT = 301;
    public static final int NEWFRAME_ACTIVITY_RESULT = 302;
    /**
     * Name of the last non-temporary export, or null once any edit, gesture or failed write
     * happens after it; getSavedName lets callers check whether the current picture is already on
     * disk.
     */
    private String savedName=null;
    /**
     * Decoded once here and drawn by SaveThread over exported images when the watermark is
     * requested.
     */
    private Bitmap watermark = null;

    /**
     * One photo region of the frame, in frame pixel coordinates. bmp is a bitmap the size of the
     * region that c draws into; surface is the photo placed there, or null while the region is
     * empty. bokeh is an optional overlay blended over the photo inside the same bitmap, so it is
     * clipped to the region. mtrx only translates bmp to (x, y) on the rendered canvas.
     */
    public class WholePicture {
        public Bitmap bmp;
        public Bitmap bokeh;
        /**
         * SCREEN blending only lightens what lies below, so the overlay brightens the photo and
         * cannot darken it.
         */
        public Paint bokehPaint = new Paint();
        public Matrix bokehMtrx = new Matrix();
        public int bokehAlpha = 255;
        public Matrix mtrx = new Matrix();
        public Canvas c;
        public int x, y;
        public float width, height;
        public PhotoObject surface;
        /**
         * Taken from the static counter, so IDs are unique among regions built since the last
         * Clear; wholeToInsert and selectedWhole lookups match on this value.
         */
        public int ID;

        public WholePicture(){
            this.bokehPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
            this.bokehPaint.setAlpha(bokehAlpha);
            this.ID = nextWholeID;
            nextWholeID++;
        }

        /**
         * Values outside 0..255 are ignored and the previous alpha stays; the paint and the stored
         * field are kept in step.
         */
        public void setAlpha(int alpha){
            if (alpha > 255 || alpha < 0) return;
            this.bokehAlpha = alpha;
            this.bokehPaint.setAlpha(alpha);
        }

        /**
         * Any previous overlay is recycled first, and clearBokeh resets bokehMtrx, so the
         * postScale below starts from identity instead of stacking on an old scale.
         */
        public void SetBokeh(Bitmap b){
            if (this.bokeh != null)
                this.clearBokeh();
            this.bokeh = b;
            //Сразу же масштабируем его под размер области
            float scale = this.height/this.bokeh.getHeight();
            // The overlay is scaled to cover the region: fit by height first, then by width if
            // that leaves a gap. For a 400x300 region and an 800x400 overlay, 300/400 gives 0.75
            // and 800*0.75=600 covers 400, so 0.75 stays. For a 400x800 overlay, 300/800 gives
            // 0.375, 150 is under 400, so the scale becomes 1.0.
            if (this.bokeh.getWidth()*scale < this.width) scale = this.width/this.bokeh.getWidth();
            this.bokehMtrx.postScale(scale, scale);
        }

        /**
         * The bitmap is recycled, so the caller must not keep using the one it passed to SetBokeh.
         */
        public void clearBokeh(){
            if (this.bokeh!=null) {
                this.bokeh.recycle();
                this.bokeh = null;
            }
            this.bokehMtrx.reset();
        }
    }

    /**
     * Fills the rendered canvas before anything else is drawn, so it shows wherever neither photos
     * nor the frame are opaque.
     */
    private int baseColor = Color.BLACK;
    /**
     * Static, so the counter is shared by every FrameCanvas instance; Clear sets it back to 0.
     */
    protected static int nextWholeID = 0;

    private Paint mainPaint;
    /**
     * The rendered canvas and bitmap are created at the frame's pixel size once the frame loads.
     * They stay null before that and after Clear, and onDraw treats null as not ready.
     */
    private Canvas renderedCanvas;
    private Bitmap renderedBitmap;
    private Matrix idMtrx = new Matrix();//единичная матрица для отрисовки рамки
    /**
     * Maps frame pixels to view pixels (uniform scale, then centering offset); its inverse turns
     * touch points into frame pixels.
     */
    private Matrix finalMatrix = new Matrix();
    private Bitmap frameBitmap;
    private frameInfo frame;
    /**
     * View pixels per frame pixel, e.g. 1.08 when a 1000-pixel-wide frame fills a 1080-pixel-wide
     * view.
     */
    private float frameScale;

    /**
     * The raw measure specs from the last onMeasure, kept so the frame-load callback can call
     * update without a new layout pass.
     */
    private int mesWidth;
    private int mesHeight;

    private Bitmap plusBitmap;
    /**
     * Half the icon size, used to center the plus icon on a region's midpoint.
     */
    private PointF plusBitmapHalfSize;

    /**
     * Free objects in drawing order: index 0 is drawn first, the last element is drawn on top and
     * is tested first on touches.
     */
    private Stack<BaseDrawable> objectStack = new Stack<BaseDrawable>();

    private boolean isInited = false;
    private boolean photoLoading = false;
    /**
     * Selection remembered by saveSelection so restoreSelection can put it back after a preview.
     */
    private int selectedDrawable = DrawableManager.NO_SELECTION;
    private boolean isMenuShown = false;
    /**
     * While true, empty regions are drawn without the plus icon, as they are while photoLoading is
     * set.
     */
    private boolean isPreview = false;

    private Context contex;

    protected ScaleGestureDetector mScaleDetector;
    protected RotateGestureDetector mRotateDetector;
    protected MoveGestureDetector mMoveDetector;
    private PointF downPoint = new PointF();

    /**
     * ID of the object whose close button was pressed, read later by the confirmation dialog; -1
     * means nothing is pending.
     */
    private int idToDel = -1;
    /**
     * Static, so the regions and the selected region are shared by every instance and outlive the
     * view until Clear empties them.
     */
    public static ArrayList<WholePicture> wholes = new ArrayList<WholePicture>();
    public static WholePicture selectedWhole;
    /**
     * ID of the region chosen from the quick menu; -1 means the next loaded photo becomes a free
     * object instead.
     */
    private int wholeToInsert = -1;
    private ProgressBar progressView;

    /**
     * Sets up the shared paint with antialiasing and bitmap filtering, loads the plus icon and
     * watermark, and creates the three gesture detectors whose listeners act on DrawableManager's
     * selected object.
     */
    public FrameCanvas(Context context) {
        super(context);
        setFocusable(true);
        contex = context;

        mainPaint = new Paint();
        mainPaint.setStyle(Paint.Style.FILL);
        mainPaint.setAntiAlias(true);
        mainPaint.setFilterBitmap(true);

        plusBitmap = BaseDrawable.loadFromRes(R.drawable.plus_image, contex);
        plusBitmapHalfSize = new PointF(plusBitmap.getWidth()/2f, plusBitmap.getHeight()/2f);

        mScaleDetector = new ScaleGestureDetector(contex, new ScaleListener());
        mRotateDetector = new RotateGestureDetector(contex, new RotateListener());
        mMoveDetector = new MoveGestureDetector(contex, new MoveListener());
        watermark = BitmapFactory.decodeResource(context.getResources(), R.drawable.watermark);

        this.getRootView();
    }

    /**
     * An earlier initialized frame is cleared first. The frame file path is
     * externalCacheDir/frames/<frameType>/<name>. Regions are built from frameInfo right after
     * loadFrame is started, because they need only the rectangles and not the loaded bitmap.
     */
    public void Init(ProgressBar progress, frameInfo frame_new){
        progressView = progress;
        if (isInited)Clear();

        frame = frame_new;

        String path = contex.getExternalCacheDir() + File.separator + "frames" + File.separator + String.valueOf(frame_new.frameType) + File.separator + frame_new.name;
        DrawableManager.getInstance().loadFrame(progress, path, new IEffectCallBack(){
            @Override
            public void onApply(Bitmap result) {
                if (result != null){
                    // The callback builds the offscreen target at the frame's full resolution, so
                    // composition and export both work in frame pixels and the screen only sees a
                    // scaled copy.
                    frameBitmap = result;
                    renderedBitmap = Bitmap.createBitmap(frameBitmap.getWidth(), frameBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    renderedCanvas = new Canvas(renderedBitmap);

                    // The flag is true when the width is the smaller side (portrait or square).
                    // Then the frame is fitted by width first and falls back to height if it would
                    // overflow: a 1000x1500 frame in a 1080x1920 view gets 1.08, and
                    // 1500*1.08=1620 fits under 1920.
                    boolean isLandscapeImage = Math.min(frameBitmap.getWidth(), frameBitmap.getHeight()) == frameBitmap.getWidth();
                    int vWidth = getMeasuredWidth();
                    int vHeight = getMeasuredHeight();
                    //Вычисляем масштаб, чтобы рамка вписалась в вид
                    if (isLandscapeImage) {
                        frameScale = vWidth/(float) frameBitmap.getWidth();
                        if (frameScale*frameBitmap.getHeight() > vHeight) frameScale = vHeight/(float) frameBitmap.getHeight();
                    }else{
                        frameScale = vHeight/(float) frameBitmap.getHeight();
                        if (frameScale*frameBitmap.getWidth() > vWidth) frameScale = vWidth/(float) frameBitmap.getWidth();
                    }

                    if (frame.wholes.size()<0){
                        frame.wholes.add(new rect(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight()));
                    }

                    // Setting isInited lets AddObj accept objects. update reuses the specs saved
                    // by the last onMeasure, so a frame that arrives after layout is fitted and
                    // drawn at once.
                    isInited = true;
                    update(mesWidth, mesHeight);
                }else{
                    // A failed load resets the whole view, regions included, and shows a not-found
                    // message.
                    Clear();
                    Toast.makeText(contex, R.string.error_404, Toast.LENGTH_SHORT).show();
                }
            }
        });

        for (int i = 0; i<frame.wholes.size(); i++){
            //Области меньше 20 пикселей пропускаем
            if (frame.wholes.get(i).right-frame.wholes.get(i).left< 20 ||
                    frame.wholes.get(i).bottom-frame.wholes.get(i).top < 20 )
                continue;
            // A rect(100, 50, 500, 350) gives x=100, y=50 and a 400x300 region bitmap, and mtrx
            // translates that bitmap by (100, 50) when it is drawn onto the rendered canvas.
            WholePicture wp = new WholePicture();
            wp.x = frame.wholes.get(i).left;
            wp.y = frame.wholes.get(i).top;
            wp.width = frame.wholes.get(i).right-frame.wholes.get(i).left;
            wp.height = frame.wholes.get(i).bottom-frame.wholes.get(i).top;
            wp.mtrx.postTranslate(wp.x, wp.y);
            wp.bmp = Bitmap.createBitmap((int)wp.width, (int)wp.height, Bitmap.Config.ARGB_8888);
            wp.c = new Canvas(wp.bmp);
            wholes.add(wp);
        }
    }

    /**
     * Turns the measure specs into sizes, picks frameScale by the same fit rule as Init, and
     * rebuilds finalMatrix. For a 1000x1500 frame in a 1080x1920 view the scale is 1.08, the
     * scaled frame is 1080x1620, and the offset is (0, 150).
     */
    private void update(int widthMeasureSpec, int heightMeasureSpec){
        // Before the frame loads there is nothing to fit; Init's load callback calls update again
        // once it exists.
        if (frameBitmap == null)
            return;

        float frameScreenUIScaleByX;
        float frameScreenUIScaleByY;

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        boolean isLandscapeImage = Math.min(frameBitmap.getWidth(), frameBitmap.getHeight()) == frameBitmap.getWidth();
        if (isLandscapeImage) {
            frameScreenUIScaleByX = width/(float)frameBitmap.getWidth();
            frameScale = frameScreenUIScaleByX;
            if (frameScreenUIScaleByX*frameBitmap.getHeight() > height){
                frameScale = height/(float)frameBitmap.getHeight();
            }
        }else{
            frameScreenUIScaleByY = height/(float)frameBitmap.getHeight();
            //noinspection SuspiciousNameCombination
            frameScale = frameScreenUIScaleByY;
            if (frameScreenUIScaleByY*frameBitmap.getWidth() > width){
                //noinspection SuspiciousNameCombination
                frameScale = width/(float)frameBitmap.getWidth();
            }
        }

        // Matrix post calls accumulate, so the matrix is reset before the new scale and offset are
        // applied.
        finalMatrix.reset();
        //noinspection SuspiciousNameCombination
        finalMatrix.postScale(frameScale, frameScale);
        // Half the leftover space on each axis centers the scaled frame in the view.
        finalMatrix.postTranslate((width-frameBitmap.getWidth()*frameScale)/2, (height-frameBitmap.getHeight()*frameScale)/2);

        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The raw specs are stored, not the sizes, because update decodes them itself with
        // MeasureSpec.getSize.
        mesWidth = widthMeasureSpec;
        mesHeight = heightMeasureSpec;
        update(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Clears the selection and asks for a redraw, then returns the rendered bitmap field itself.
     * Its contents change at each onDraw and Clear recycles it.
     */
    public Bitmap getBitmap() {
        DrawableManager.getInstance().setSelectedID(DrawableManager.NO_SELECTION);
        invalidate();
        return renderedBitmap;
    }

    /**
     * The file name comes from the current time to the second, so two exports in the same second
     * share a name. savedName is set only for non-temporary saves, and any later edit or a failed
     * write clears it again. The save thread works on a copy, so redraws cannot change it.
     */
    public void export(final ProgressBar progressBar, boolean temp, final ISaveCallBack callBack, boolean isWm){
        // The name has the form PIC-yyyyMMdd-HHmmss.jpg, built from the local time.
        final String name = "PIC-"+new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date())+".jpg";
        // The thread-pool executor lets several saves run at once instead of queueing on
        // AsyncTask's serial executor; the string argument is not read by doInBackground.
        new SaveThread(renderedBitmap.copy(renderedBitmap.getConfig(), false), progressBar, name, temp, callBack, isWm).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        // savedName is set as soon as the task starts, so getSavedName already reports it while
        // the write is still running.
        if (!temp) savedName = name;
    }

    /**
     * Keeps the current selection and enters preview mode, which hides the plus icons;
     * restoreSelection reverses both and must follow it.
     */
    public void saveSelection(){
        isPreview=true;
        selectedDrawable = DrawableManager.getInstance().getSelectedID();
    }

    public void restoreSelection(){
        isPreview =false;
        DrawableManager.getInstance().setSelectedID(selectedDrawable);
        invalidate();
    }

    /**
     * With no target region the object becomes a free object through AddObj. Otherwise the region
     * whose ID equals wholeToInsert gets it as its surface at scale 0.75, centered in region-local
     * coordinates. If no region has that ID, the object falls back to AddObj. When a region is
     * targeted, obj must be a PhotoObject for the cast to succeed.
     */
    public void addPhoto(BaseDrawable obj){
        // A load that failed hands on null: it only ends the loading state.
        photoLoading = false;
        if (obj == null) return;
        if (wholeToInsert==-1){
            AddObj(obj);
        }else{
            for (final WholePicture wp: wholes){
                if (wp.ID==wholeToInsert){
                    wp.surface = (PhotoObject) obj;
                    wp.surface.setScale(0.75f);
                    // The focus point is in region-local coordinates, so a 400x300 region centers
                    // the photo at (200, 150), not at the region's position in the frame.
                    wp.surface.setFocusPoint(wp.width/2.f, wp.height/2.f);
                    wp.surface.Update();
                    invalidate();
                    // For frameType 6 the photo's bitmap is saved first. The sepia effect is
                    // applied only once that save reports back.
                    if (frame.frameType==6){
                        wp.surface.saveBitmap(progressView, new ITouchCallBack() {
                            @Override
                            public void onTouch(int eventId) {
                                wp.surface.applyEffect(null, EffectInfo.ACT_EFFECT_SEPIA, new ITouchCallBack() {
                                    @Override
                                    public void onTouch(int eventId) {
                                        invalidate();
                                    }
                                });
                            }
                        }) ;
                    }
                    // The close button opens a confirmation dialog. On yes, every region whose
                    // surface has the stored ID loses its photo and overlay, so it shows the plus
                    // icon again and can be refilled.
                    wp.surface.setCloseCallBack(new ITouchCallBack() {
                        @Override
                        public void onTouch(int eventId) {
                            // idToDel is the same field used by AddObj's dialogs, so only one
                            // deletion can be pending at a time.
                            idToDel = eventId;
                            new AlertDialog.Builder(contex)
                                    .setIcon(R.drawable.publish2_btn)
                                    .setTitle(contex.getString(R.string.deleting_txt))
                                    .setMessage(contex.getString(R.string.q_deleting_txt))
                                    .setPositiveButton(contex.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            if (idToDel != -1){
                                                for (WholePicture _wh : wholes){
                                                    if (_wh.surface != null && _wh.surface.ID == idToDel){
                                                        _wh.surface.Recycle();
                                                        _wh.surface = null;
                                                        _wh.clearBokeh();
                                                    }
                                                }
                                            }
                                            UIController.getInstance().prepareButtons(null);
                                            invalidate();
                                        }})
                                    .setNegativeButton(contex.getString(android.R.string.no), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            idToDel = -1;
                                        }})
                                    .setCancelable(false)
                                    .show();
                        }
                    });
                    // Reset so that the next photo loaded without a menu choice is not routed into
                    // this region again.
                    wholeToInsert = -1;
                    // Selecting the new photo makes onDraw draw its handle bundle and routes
                    // gestures to it.
                    DrawableManager.getInstance().setSelectedID(wp.surface.ID);
                    invalidate();
                    savedName = null;
                    return;
                }
            }
            // Reached when the target region no longer exists, for example after Clear emptied the
            // list during the load.
            AddObj(obj);
        }
        invalidate();
    }

    /**
     * This sets photoLoading, which hides the plus icons and blocks the DOWN menu until addPhoto
     * gets the loaded photo, or null for a failed load, or Clear runs. The requested size is 1.5
     * times the region's longer side, e.g. 400x300 gives 600. With no target region it is 1030.
     */
    public float calcSizeForPhoto(){
        photoLoading = true;
        if (wholeToInsert != -1){
            for (final WholePicture wp: wholes){
                if (wp.ID == wholeToInsert){
                    return Math.max(wp.width, wp.height)*1.5f;
                }
            }
        }
        return 1030f;
    }

    /**
     * Does nothing before the frame has loaded, because the center position needs renderedBitmap.
     * A 1000x1500 frame puts the object's center at (500, 750) in frame pixels. The object is
     * selected and pushed on top, so it is drawn last and hit first.
     */
    public void AddObj(BaseDrawable obj){
        if (!isInited) return;

        obj.setPosOfCenter(renderedBitmap.getWidth()/2f, renderedBitmap.getHeight()/2f);
        obj.setCloseCallBack(new ITouchCallBack() {
            @Override
            public void onTouch(int eventId) {
                idToDel = eventId;
                new AlertDialog.Builder(contex)
                        .setIcon(R.drawable.publish2_btn)
                        .setTitle(contex.getString(R.string.deleting_txt))
                        .setMessage(contex.getString(R.string.q_deleting_txt))
                        .setPositiveButton(contex.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (idToDel != -1){
                                    // Deletion removes the first object with the stored ID,
                                    // recycles it and resets the toolbar; if the ID is no longer
                                    // in the stack, idToDel stays set until the next close
                                    // request.
                                    for (int i = 0; i< objectStack.size(); i++){
                                        if (objectStack.get(i).getID() == idToDel){
                                            objectStack.get(i).Recycle();
                                            objectStack.remove(i);
                                            idToDel = -1;
                                            invalidate();
                                            UIController.getInstance().prepareButtons(null);
                                            break;
                                        }
                                    }
                                }
                            }})
                        .setNegativeButton(contex.getString(android.R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                idToDel = -1;
                            }})
                        .setCancelable(false)
                        .show();
            }
        });
        obj.setSelectCallBack(new ITouchCallBack() {
            @Override
            public void onTouch(int eventId) {
                // The loop walks from the top down. Moving index i to the end shifts only the
                // elements above it, so the indexes still to be visited are unchanged and the
                // moved object is not visited twice.
                for (int i = objectStack.size()-1; i >= 0; i--) {
                    if (objectStack.get(i).getID() == eventId){
                        BaseDrawable temp = objectStack.get(i);
                        DrawableManager.getInstance().setSelectedID(eventId);
                        objectStack.remove(i);
                        objectStack.push(temp);
                    }
                }
            }
        });
        DrawableManager.getInstance().setSelectedID(obj.getID());
        objectStack.push(obj);
        savedName = null;
        invalidate();
    }

    /**
     * Releases the frame, rendered bitmap, free objects and every region's bitmap, photo and
     * overlay, and resets all flags and the selection. Because the region list and ID counter are
     * static, this also empties them for any other instance, and the next Init numbers its regions
     * from 0.
     */
    public void Clear(){
        if (frameBitmap != null){
            frameBitmap.recycle();
            frameBitmap =null;
        }
        if (renderedBitmap != null){
            renderedBitmap.recycle();
            renderedBitmap = null;
        }

        baseColor = Color.BLACK;
        renderedCanvas = null;

        frame = null;
        for (BaseDrawable o: objectStack) o.Recycle();
        objectStack.clear();
        idToDel = -1;
        photoLoading = false;

        // A fresh identity matrix, so touches mapped before the next update are not bent by the
        // old frame's scale.
        finalMatrix = new Matrix();

        nextWholeID = 0;
        isInited = false;
        selectedDrawable = DrawableManager.NO_SELECTION;
        DrawableManager.getInstance().setSelectedID(DrawableManager.NO_SELECTION);


        // Region bitmaps are recycled before the list is cleared, since the WholePicture objects
        // become unreachable after that.
        for (final WholePicture wp: wholes){
            if (wp.bmp != null) wp.bmp.recycle();
            if (wp.surface != null){
                wp.surface.Recycle();
            }
            wp.clearBokeh();
        }
        wholes.clear();
        selectedWhole = null;
        wholeToInsert = -1;
        savedName = null;
    }

    protected Bitmap render(int y) {
        return null;
    }

    /**
     * Draw order: black view background, then on the offscreen canvas the base color, region
     * photos, the frame over them, free objects, and last the selected region photo's handles. The
     * offscreen bitmap is then drawn through finalMatrix. Frame pixels cover photo edges, and only
     * its transparent holes show the photos.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.BLACK);

        // Before the frame loads, and after Clear, the view shows only black.
        if (renderedCanvas == null) return;
        renderedCanvas.drawColor(baseColor);

        WholePicture selectedWholePicture = null;

        //рисуем области под фото
        for (final WholePicture wp: wholes){
            // The surface draws in region-local coordinates into the region bitmap, which is then
            // placed at (x, y) on the frame-sized canvas.
            if (wp.surface != null){
                // The surface clears the region's bitmap before it draws (PhotoObject.Draw).
                wp.surface.Draw(wp.c);
                // The overlay goes into the region bitmap, so it cannot spill outside the region's
                // rectangle.
                if (wp.bokeh!=null){
                    wp.c.drawBitmap(wp.bokeh, wp.bokehMtrx, wp.bokehPaint);
                }
                renderedCanvas.drawBitmap(wp.bmp, wp.mtrx, mainPaint);
                // The selected region photo's handles are drawn after the frame and objects, so
                // they are not hidden under them.
                if (wp.surface.getID()==DrawableManager.getInstance().getSelectedID()){
                    selectedWholePicture = wp;
                }
            }else{
                // The canvas is scaled by 1/frameScale so the icon keeps its own pixel size on
                // screen. With frameScale 0.5 and a region center at (300, 200), the icon is drawn
                // centered at (150, 100) in the scaled space, which is (300, 200) in frame pixels,
                // and finalMatrix shrinks it back to native size.
                if (!photoLoading && !isPreview) {
                    renderedCanvas.scale(1.f / frameScale, 1.f / frameScale);
                    renderedCanvas.drawBitmap(plusBitmap, (wp.x + wp.width / 2.f) * frameScale - plusBitmapHalfSize.x, (wp.y + wp.height / 2.f) * frameScale - plusBitmapHalfSize.y, mainPaint);
                    // Scaling back by frameScale undoes the temporary scale before the next region
                    // or the frame is drawn.
                    renderedCanvas.scale(frameScale, frameScale);
                }
            }
        }

        //Рисуем саму рамку
        if (frameBitmap !=null && renderedCanvas !=null )
            renderedCanvas.drawBitmap(frameBitmap, idMtrx, mainPaint);

        //рисуем расположенные объекты
        for (BaseDrawable obj: objectStack) {
            obj.Draw(renderedCanvas);
        }

        if (selectedWholePicture != null){
            // The region's offset is passed because the surface's own coordinates are
            // region-local.
            selectedWholePicture.surface.DrawBundle(renderedCanvas, new PointF(selectedWholePicture.x, selectedWholePicture.y));
        }

        if (renderedBitmap !=null )
            canvas.drawBitmap(renderedBitmap, finalMatrix, mainPaint);
    }

    private static final int SLIDER_LIMIT = 100;
    /**
     * Builds a menu anchored at the touch point: gallery always, camera only if the device reports
     * one, then one untitled icon per recent thumbnail with ID 100 plus its index. Each choice
     * starts a load whose result reaches addPhoto, which places it using the wholeToInsert set
     * before this menu opened.
     */
    private void ShowMenu(Point point) {
        ActionItem galItem = new ActionItem(ID_GALLERY, contex.getString(R.string.choose_photo), getResources().getDrawable(R.drawable.gallery));
        ActionItem camItem = new ActionItem(ID_CAMERA, contex.getString(R.string.capture_photo), getResources().getDrawable(R.drawable.camera));
        galItem.setSticky(true);
        camItem.setSticky(true);

        QuickAction mQuickAction  = new QuickAction(contex, 1);
        mQuickAction.addActionItem(galItem);
        PackageManager manager = contex.getPackageManager();
        if (manager.hasSystemFeature(PackageManager.FEATURE_CAMERA))
            mQuickAction.addActionItem(camItem);

        int count = TumbsHelper.getInstance().getThCount();
        for (int i = 0; i<count; i++){
            //без имени чтобы не показывалось
            ActionItem photoItem = new ActionItem(SLIDER_LIMIT+i, "", new BitmapDrawable(getResources(), TumbsHelper.getInstance().getThumbinal(i).second));
            photoItem.setSticky(true);
            mQuickAction.addActionItem(photoItem);
        }

        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                switch (actionId) {
                    case ID_GALLERY:
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        ((Activity)contex).startActivityForResult(Intent.createChooser(intent, contex.getString(R.string.choose_photo)), GALLERY_ACTIVITY_RESULT);
                        break;
                    case ID_CAMERA:
                        PackageManager manager = contex.getPackageManager();

                        if (manager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                            String fileDir = contex.getExternalCacheDir() + File.separator + "Temp" + File.separator;
                            // The camera writes into cache Temp/tmpPhoto.jpg. The .nomedia file is
                            // the Android convention that keeps the media scanner from indexing
                            // this folder.
                            new File(fileDir).mkdirs();

                            try {
                                File nm = new File(fileDir + ".nomedia");
                                if (!nm.exists()) nm.createNewFile();

                                File photo = new File(fileDir + "tmpPhoto.jpg");
                                String provaider = SettingsHolder.getInstance(contex).getString("provider", "");
                                // The FileProvider authority comes from the settings key
                                // "provider"; when it is empty no intent is started and no message
                                // is shown.
                                if (provaider.length() > 0) {
                                    Uri photoURI = FileProvider.getUriForFile(contex, provaider, photo);
                                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                    ((Activity) contex).startActivityForResult(takePictureIntent, CAMERA_ACTIVITY_RESULT);
                                }
                            }catch (Exception e){
                                Toast.makeText(contex, contex.getString(R.string.error_camera_not_found), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(contex, contex.getString(R.string.error_camera_not_found), Toast.LENGTH_SHORT).show();
                        }

                        break;
                    default:
                        // Only IDs from 100 up reach this branch with a non-negative index; 100
                        // maps to thumbnail 0.
                        int toLoad = actionId - SLIDER_LIMIT;
                        if (toLoad >= 0) {
                            Uri loadUri = TumbsHelper.getInstance().getThumbinal(toLoad).first;
                            // calcSizeForPhoto also sets photoLoading, which hides the plus icons
                            // and blocks a new menu until addPhoto runs.
                            float size = calcSizeForPhoto();
                            DrawableManager.getInstance().loadPhotoObj(contex, null, loadUri, size, new IDrawableCreationCallBack() {
                                @Override
                                public void onCreate(BaseDrawable obj) {
                                    addPhoto(obj);
                                }
                            }, getFScale());
                        }

                }
                // The menu is dismissed after any choice, including a camera choice that started
                // nothing.
                source.dismiss();
            }
        });

        mQuickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

        mQuickAction.show(this, point);
    }

    /**
     * All three gesture detectors see every event first, and they act on the selected object. DOWN
     * and UP then run hit tests in frame pixels, after which the event is offered to free objects
     * from the top down, and then to the selected region's photo in region-local coordinates. The
     * first one that consumes it ends the call with true; otherwise false is returned.
     */
    public boolean onTouch(MotionEvent event) {
        // Let the ScaleGestureDetector inspect all events.
        mScaleDetector.onTouchEvent(event);
        mRotateDetector.onTouchEvent(event);
        mMoveDetector.onTouchEvent(event);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // Kept so UP can tell a tap from a drag.
                downPoint = new PointF(event.getX(), event.getY());
                // Cleared on each DOWN so the UP of this gesture can decide afresh whether to open
                // the menu.
                isMenuShown = false;
                // Hit testing on DOWN runs only when nothing is selected. Touch points are mapped
                // back to frame pixels through the inverse of finalMatrix. Only the first region
                // under the finger counts, and of the free objects only the topmost one under it.
                if (DrawableManager.getInstance().getSelectedObj()==null) {
                    selectedWhole = null;
                    boolean found = false;
                    for (final WholePicture wp: wholes) {
                        final float[] pt = new float[] { event.getX(), event.getY() };
                        final Matrix tempMtrx = new Matrix();
                        // Matrix.invert leaves tempMtrx as identity when finalMatrix cannot be
                        // inverted, so the point then stays in view coordinates.
                        finalMatrix.invert(tempMtrx);
                        tempMtrx.mapPoints(pt);
                        final float _x = pt[0] - wp.x;
                        final float _y = pt[1] - wp.y;
                        // RectF.contains includes the left and top edges and excludes the right
                        // and bottom: for a 400x300 region, local (0, 0) is inside and (400, 10)
                        // is not.
                        if (!(new RectF(0, 0, wp.width, wp.height)).contains(_x, _y)) continue;
                        selectedWhole = wp;
                        // A region with a photo selects that photo and counts as found. An empty
                        // region stays in selectedWhole without being found, which is what lets
                        // the menu open below.
                        if (selectedWhole.surface!=null){
                            DrawableManager.getInstance().setSelectedID(selectedWhole.surface.ID);
                            found = true;
                        }
                        //Нашли область под пальцем, дальше не проверяем
                        break;
                    }
                    // Objects are tested after the region, so an object over a filled region takes
                    // the selection instead.
                    for (int i = objectStack.size() - 1; i >= 0; i--) {
                        final float[] pt = new float[] { event.getX(), event.getY() };
                        final Matrix mtrx = new Matrix();
                        finalMatrix.invert(mtrx);
                        mtrx.mapPoints(pt);
                        if (objectStack.get(i).testFocus(pt[0], pt[1])) {
                            DrawableManager.getInstance().setSelectedID(objectStack.get(i).ID);
                            found = true;
                            break;
                        }
                    }

                    // The menu opens on DOWN only for an empty region with no object over it and
                    // no photo already loading; wholeToInsert records which region the photo is
                    // for.
                    if (selectedWhole!=null && !found && !photoLoading) {
                        isMenuShown = true;
                        wholeToInsert = selectedWhole.ID;
                        //быстрое меню: галерея, камера или одна из последних фоток
                        ShowMenu(new Point((int)event.getX(), (int)event.getY()));
                    }else{
                        isMenuShown = false;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Movement under 10 view pixels counts as a tap: DOWN (100, 100) and UP (106, 107)
                // give about 9.2, while UP (106, 108) gives exactly 10 and is not a tap.
                final float dx = downPoint.x-event.getX();
                final float dy = downPoint.y-event.getY();
                final float lenght = (float)Math.sqrt(dx*dx+dy*dy);
                if (lenght < 10) {
                    // Unlike DOWN, the tap test runs even when something is already selected, so a
                    // tap can move the selection or clear it.
                    selectedWhole = null;
                    boolean found = false;
                    for (final WholePicture wp: wholes){
                        final float[] pt = new float[] { event.getX(), event.getY() };
                        final Matrix tempMtrx = new Matrix();
                        finalMatrix.invert(tempMtrx);
                        tempMtrx.mapPoints(pt);
                        final float _x = pt[0] - wp.x;
                        final float _y = pt[1] - wp.y;
                        if (!(new RectF(0, 0, wp.width, wp.height)).contains(_x, _y)) continue;
                        selectedWhole = wp;
                        if (selectedWhole.surface!=null){
                            DrawableManager.getInstance().setSelectedID(selectedWhole.surface.ID);
                            found = true;
                        }
                        //Нашли область под пальцем, дальше не проверяем
                        break;
                    }
                    for (int i = objectStack.size() - 1; i >= 0; i--) {
                        final float[] pt = new float[] { event.getX(), event.getY() };
                        final Matrix tempMtrx = new Matrix();
                        finalMatrix.invert(tempMtrx);
                        tempMtrx.mapPoints(pt);
                        if (objectStack.get(i).testFocus(pt[0], pt[1])) {
                            DrawableManager.getInstance().setSelectedID(objectStack.get(i).ID);
                            found = true;
                            break;
                        }
                    }
                    // A tap on nothing selectable clears the selection, hiding the handles.
                    if (!found) DrawableManager.getInstance().setSelectedID(DrawableManager.NO_SELECTION);

                    // isMenuShown stops a second menu when DOWN of the same tap already opened
                    // one.
                    if (selectedWhole!=null && !found && !isMenuShown) {
                        wholeToInsert = selectedWhole.ID;
                        ShowMenu(new Point((int)event.getX(), (int)event.getY()));
                    }
                }
                break;
            }
        }

        // Each event is offered to free objects topmost first, in frame coordinates; the first
        // that consumes it stops the search.
        for (int i = objectStack.size()-1; i >= 0; i--) {
            float[] pt = new float[] { event.getX(), event.getY() };
            Matrix mtx = new Matrix();
            finalMatrix.invert(mtx);
            mtx.mapPoints(pt);
            if (objectStack.get(i).onTouch(event, pt[0], pt[1], true)) {
                invalidate();
                return true;
            }
        }

        // selectedWhole comes from the latest hit test, so a photo keeps getting drag events even
        // when the finger leaves its region.
        if (selectedWhole != null){
            float[] pt = new float[] { event.getX(), event.getY() };
            Matrix mtx = new Matrix();
            finalMatrix.invert(mtx);
            mtx.mapPoints(pt);
            float x = pt[0] - selectedWhole.x;
            float y = pt[1] - selectedWhole.y;

            if (selectedWhole.surface != null && selectedWhole.surface.onTouch(event, x, y, true)){
                invalidate();
                return true;
            }
        }

        // The event is not consumed, but a redraw is still requested since the detectors may have
        // changed something.
        invalidate();
        return false;
    }

    public int getBaseColor() {
        return baseColor;
    }

    /**
     * The frame-to-view ratio, passed to photo loads and to move gestures.
     */
    public float getFScale() {
        return frameScale;
    }

    /**
     * The color is applied on the next onDraw, which fills the offscreen canvas with it first.
     */
    public void SetBaseColor(int color){
        baseColor = color;
        invalidate();
    }

    /**
     * A non-temporary save goes to the public Pictures folder and returns the file name. A
     * temporary save goes to the cache Temp folder and returns the file path. A failed write
     * returns null. The callback runs on the UI thread.
     */
    public class SaveThread  extends AsyncTask<String, Integer, String> {

        private boolean waterMark;
        /**
         * The copy made in export, read only by this task.
         */
        private Bitmap bibitmap;
        private ProgressBar bar;
        private String name;
        private Boolean temp;
        private ISaveCallBack call;

        public SaveThread(Bitmap bitmap, ProgressBar progressBar, String fileName, Boolean isTemp, ISaveCallBack _call, boolean isWm) {
            super();
            waterMark = isWm;
            bibitmap = bitmap;
            name = fileName;
            call = _call;
            bar = progressBar;
            temp = isTemp;
            // The constructor runs on the caller's thread, so the progress bar is shown before the
            // background work starts.
            if (bar!=null) bar.setVisibility(VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            if (!temp) {

                try {
                    OutputStream fOut = null;
                    // From Android Q the image is inserted through MediaStore under
                    // Pictures/<folder_name>; on older versions it is written directly into that
                    // folder of the public Pictures directory.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // getting the contentResolver
                        final ContentResolver resolver = contex.getContentResolver();

                        // Define the desired values
                        final ContentValues contentValues = new ContentValues();
                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH,
                                Environment.DIRECTORY_PICTURES + "/" + contex.getString(R.string.folder_name));

                        // Finally insert the values into the desired contentResolver
                        final Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        fOut = resolver.openOutputStream(uri);
                    } else {
                        String folderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + File.separator + contex.getString(R.string.folder_name);
                        File dir = new File(folderPath);
                        if (!dir.exists()) {
                            // mkdir creates only the last level, so the public Pictures directory
                            // itself must exist for this to work.
                            dir.mkdir();
                        }

                        File file = new File(folderPath, name);
                        fOut = new FileOutputStream(file);
                    }

                    // The watermark is drawn at the bottom-left, 17 pixels above the bottom edge,
                    // onto a copy of the image. It is skipped when the ads-removed purchase is
                    // active.
                    // compress reports a failed write by returning false.
                    boolean written;
                    if (waterMark && !GoodsHelper.getInstance(contex).isAdsRemoved()){
                        // The watermark goes onto a new bitmap of the same size and config, so the
                        // copy passed in stays unchanged.
                        Bitmap res = Bitmap.createBitmap(bibitmap.getWidth(), bibitmap.getHeight(), bibitmap.getConfig());
                        Canvas canvas = new Canvas(res);
                        canvas.drawBitmap(bibitmap, new Matrix(), null);
                        canvas.drawBitmap(watermark, 0, bibitmap.getHeight()-17, null);
                        // JPEG at quality 92 is used for every save path.
                        written = res.compress(Bitmap.CompressFormat.JPEG, 92, fOut);
                    }else
                        written = bibitmap.compress(Bitmap.CompressFormat.JPEG, 92, fOut);
                    fOut.flush();
                    fOut.close();
                    return written ? name : null;
                } catch (IOException e) {
                    // An IOException falls through to the final return null, which onPostExecute
                    // treats as a failed save.
                    e.printStackTrace();
                }
            }else{
                // Temporary saves go to cache Temp/<name>, next to the camera's temp photo, with
                // the same .nomedia marker.
                String path = contex.getExternalCacheDir() + File.separator + "Temp" + File.separator;
                new File(path).mkdirs();
                path +=  name;

                try {
                    File nm = new File(contex.getExternalCacheDir() + File.separator + "Temp" + File.separator + ".nomedia");
                    if (!nm.exists()) nm.createNewFile();

                    // The image is encoded into memory first and then written in one call;
                    // try-with-resources closes the file stream even if the write throws.
                    ByteArrayOutputStream bs = new ByteArrayOutputStream();
                    if (waterMark && !GoodsHelper.getInstance(contex).isAdsRemoved()){
                        Bitmap res = Bitmap.createBitmap(bibitmap.getWidth(), bibitmap.getHeight(), bibitmap.getConfig());
                        Canvas canvas = new Canvas(res);
                        canvas.drawBitmap(bibitmap, new Matrix(), null);
                        canvas.drawBitmap(watermark, 0, bibitmap.getHeight()-17, null);
                        res.compress(Bitmap.CompressFormat.JPEG, 92, bs);
                    }else
                        bibitmap.compress(Bitmap.CompressFormat.JPEG, 92, bs);

                    File f = new File(contex.getExternalCacheDir() + File.separator + "Temp" + File.separator + name);
                    f.createNewFile();

                    try (FileOutputStream fos = new FileOutputStream(f)) {
                        fos.write(bs.toByteArray());
                    }
                    // A temporary save returns the full path, not just the name, unlike the public
                    // save.
                    return f.getPath();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread: a failed non-temporary save clears savedName again, the
            // progress bar is hidden, and the callback gets the name, path or null.
            if (result == null && !temp) savedName = null;
            if (bar!=null) bar.setVisibility(INVISIBLE);
            if (call!=null)
                call.onSave(result);
        }

        @Override
        protected void onPreExecute() {}

        @Override
        protected void onProgressUpdate(Integer... values) {}
    }

    public String getSavedName() {
        return savedName;
    }

    public void setContext(Context context) {
        contex = context;
    }

    /**
     * Each gesture listener applies to the selected object unless it is locked. savedName is
     * cleared on every callback, even when nothing is selected or the object is locked.
     */
    protected class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            BaseDrawable current = DrawableManager.getInstance().getSelectedObj();
            if (current!=null && !current.isLocked)
                current.onScale(detector);
            savedName = null;
            // For ScaleGestureDetector, returning true marks the factor as used, so the next
            // factor is measured from this point.
            return true;
        }
    }

    protected class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {

        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            BaseDrawable current = DrawableManager.getInstance().getSelectedObj();
            if (current!=null && !current.isLocked)
                current.onRotate(detector);
            savedName = null;
            return true;
        }
    }

    protected class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            BaseDrawable current = DrawableManager.getInstance().getSelectedObj();
            if (current!=null && !current.isLocked)
                current.onMove(detector, frameScale);
            savedName = null;
            return true;
        }
    }

    /**
     * Toolbar event codes are split by target: ACT_PHOTO_FLIP, ACT_PHOTO_DELETE, ACT_PHOTO_LOCK and
     * ACT_LOCKED_PHOTO_UNLOCK act on region photos, and the others act on free objects. Each one
     * matches by the ID of UIController's current object.
     */
    @Override
    public void onTouch(int eventId) {
        // Fetched once for the cases that report at once; the dialog cases fetch the tracker again
        // when the user confirms.
        final Tracker tracker = GAnalyticsHelper.getInstance(contex).getTracker();
        switch (eventId){
            case ActionButtonInfo.ACT_TEXT_DELETE:
            case ActionButtonInfo.ACT_STICKER_DELETE: //удаление объекта
                // Deletion asks for confirmation, and UIController's object is read at confirm
                // time. The first stack entry with that ID is recycled and removed, the toolbar is
                // reset and an analytics event is sent.
                new AlertDialog.Builder(contex)
                        .setIcon(R.drawable.publish2_btn)
                        .setTitle(contex.getString(R.string.deleting_txt))
                        .setMessage(contex.getString(R.string.q_deleting_txt))
                        .setPositiveButton(contex.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (UIController.getInstance().getObject()!=null){
                                    for (int i = 0; i< objectStack.size(); i++){
                                        if (objectStack.get(i).getID() == UIController.getInstance().getObject().getID()){
                                            objectStack.get(i).Recycle();
                                            objectStack.remove(i);
                                            invalidate();
                                            UIController.getInstance().prepareButtons(null);
                                            GAnalyticsHelper.getInstance(contex).getTracker().send(new HitBuilders.EventBuilder()
                                                    .setCategory(contex.getResources().getString(R.string.ga_event_category_frame_engine))
                                                    .setAction(contex.getResources().getString(R.string.ga_event_action_click_base))
                                                    .setLabel(contex.getResources().getString(R.string.ga_event_label_main_delete_btn))
                                                    .build());
                                            break;
                                        }
                                    }
                                }
                            }})
                        .setNegativeButton(contex.getString(android.R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }})
                        .setCancelable(false)
                        .show();
                break;
            // Flips every region photo whose ID matches the current object, then redraws.
            case ActionButtonInfo.ACT_PHOTO_FLIP: //отражение фото в рамке
                if (UIController.getInstance().getObject()!=null){
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory(contex.getResources().getString(R.string.ga_event_category_frame_engine))
                            .setAction(contex.getResources().getString(R.string.ga_event_action_click_base))
                            .setLabel(contex.getResources().getString(R.string.ga_event_label_main_flip_btn))
                            .build());
                    for (final WholePicture wp: wholes) {
                        if (wp.surface != null && wp.surface.getID() == UIController.getInstance().getObject().getID()){
                            wp.surface.flip();
                            invalidate();
                        }
                    }
                }
                break;
            case ActionButtonInfo.ACT_STICKER_FLIP: //отражение объекта
                if (UIController.getInstance().getObject()!=null){
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory(contex.getResources().getString(R.string.ga_event_category_frame_engine))
                            .setAction(contex.getResources().getString(R.string.ga_event_action_click_base))
                            .setLabel(contex.getResources().getString(R.string.ga_event_label_main_flip_btn))
                            .build());
                    for (BaseDrawable o: objectStack){
                        if (o.getID() == UIController.getInstance().getObject().getID()){
                            o.flip();
                            invalidate();
                        }
                    }
                }
                break;
            // Locks the matching region photo, which the gesture listeners then skip, and passes
            // it with this view back to UIController.prepareButtons.
            case ActionButtonInfo.ACT_PHOTO_LOCK: //блокировка фото в рамке
                if (UIController.getInstance().getObject()!=null){
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory(contex.getResources().getString(R.string.ga_event_category_frame_engine))
                            .setAction(contex.getResources().getString(R.string.ga_event_action_click_base))
                            .setLabel(contex.getResources().getString(R.string.ga_event_label_main_lock_btn))
                            .build());
                    for (final WholePicture wp: wholes) {
                        if (wp.surface != null &&  wp.surface.getID() == UIController.getInstance().getObject().getID()){
                            wp.surface.setLocked(true);
                            UIController.getInstance().prepareButtons(wp.surface, this);
                        }
                    }
                }
                break;
            case ActionButtonInfo.ACT_TEXT_LOCK:
            case ActionButtonInfo.ACT_STICKER_LOCK: //блокировка объекта
                if (UIController.getInstance().getObject()!=null){
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory(contex.getResources().getString(R.string.ga_event_category_frame_engine))
                            .setAction(contex.getResources().getString(R.string.ga_event_action_click_base))
                            .setLabel(contex.getResources().getString(R.string.ga_event_label_main_lock_btn))
                            .build());
                    // Unlike the unlock loop below, this loop does not stop at the first match and
                    // visits every stack entry.
                    for (BaseDrawable o: objectStack) {
                        if (o.getID() == UIController.getInstance().getObject().getID()){
                            o.setLocked(true);
                            UIController.getInstance().prepareButtons(o, this);
                        }
                    }
                }
                break;
            // On confirm the matching region loses its photo and overlay and shows the plus icon
            // again, ready for a new photo.
            case ActionButtonInfo.ACT_PHOTO_DELETE: //удаление фото из рамки
                new AlertDialog.Builder(contex)
                        .setIcon(R.drawable.publish2_btn)
                        .setTitle(contex.getString(R.string.deleting_txt))
                        .setMessage(contex.getString(R.string.q_deleting_txt))
                        .setPositiveButton(contex.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (UIController.getInstance().getObject()!=null){
                                    for (final WholePicture wp: wholes){
                                        if (wp.surface != null && wp.surface.ID == UIController.getInstance().getObject().getID()){
                                            wp.surface.Recycle();
                                            wp.surface = null;
                                            wp.clearBokeh();
                                            invalidate();
                                            UIController.getInstance().prepareButtons(null);
                                            GAnalyticsHelper.getInstance(contex).getTracker().send(new HitBuilders.EventBuilder()
                                                    .setCategory(contex.getResources().getString(R.string.ga_event_category_frame_engine))
                                                    .setAction(contex.getResources().getString(R.string.ga_event_action_click_base))
                                                    .setLabel(contex.getResources().getString(R.string.ga_event_label_main_delete_btn))
                                                    .build());
                                            break;
                                        }
                                    }
                                }
                            }})
                        .setNegativeButton(contex.getString(android.R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }})
                        .setCancelable(false)
                        .show();
                break;
            // Unlocks the matching region photo so gestures move it again, and passes it back to
            // prepareButtons.
            case ActionButtonInfo.ACT_LOCKED_PHOTO_UNLOCK: //разблокировка фото в рамке
                if (UIController.getInstance().getObject()!=null){
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory(contex.getResources().getString(R.string.ga_event_category_frame_engine))
                            .setAction(contex.getResources().getString(R.string.ga_event_action_click_base))
                            .setLabel(contex.getResources().getString(R.string.ga_event_label_main_unlock_btn))
                            .build());

                    for (final WholePicture wp: wholes) {
                        if (wp.surface != null && wp.surface.getID() == UIController.getInstance().getObject().getID()){
                            wp.surface.setLocked(false);
                            UIController.getInstance().prepareButtons(wp.surface, this);
                        }
                    }
                }
                break;
            case ActionButtonInfo.ACT_LOCKED_TEXT_UNLOCK:
            case ActionButtonInfo.ACT_LOCKED_STICKER_UNLOCK: //разблокировка объекта
                if (UIController.getInstance().getObject()!=null){
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory(contex.getResources().getString(R.string.ga_event_category_frame_engine))
                            .setAction(contex.getResources().getString(R.string.ga_event_action_click_base))
                            .setLabel(contex.getResources().getString(R.string.ga_event_label_main_unlock_btn))
                            .build());

                    // Stops at the first free object with the current object's ID.
                    for (BaseDrawable o: objectStack){
                        if (o.getID() == UIController.getInstance().getObject().getID()){
                            o.setLocked(false);
                            UIController.getInstance().prepareButtons(o, this);
                            break;
                        }
                    }
                }
                break;
        }
    }
}

/*
 * Shows a frame picture with photo areas (one WholePicture per large enough rectangle in
 * frameInfo.wholes) and a stack of free objects, lets the user fill, move, flip, lock and delete
 * them by touch, and saves the composite as a JPEG. Init asks DrawableManager for the frame bitmap
 * and builds the wholes. Once the frame arrives, onMeasure and update fit it into the view through
 * finalMatrix, and onDraw composes background, whole photos, frame, objects and the selected
 * whole's bundle into renderedBitmap before scaling that onto the screen. onTouch maps view points
 * back through the inverse of finalMatrix to pick a whole or an object, and a tap on an empty
 * whole opens ShowMenu. A thumbnail choice then flows through calcSizeForPhoto,
 * DrawableManager.loadPhotoObj and addPhoto into the whole whose ID is in wholeToInsert. The
 * selection lives in DrawableManager, the wholes list and its ID counter are static, and AddObj
 * does nothing until a frame has loaded.
 */
package pritanor;

import DataHelpers.TumbsHelper;

import LanreRa.frameInfo;
import LanreRa.rect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Stack;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

import tortevan.es.R;

import quickaction.ActionItem;
import quickaction.QuickAction;

/**
 * Three coordinate spaces are in play: view pixels from MotionEvent, frame pixels of
 * renderedBitmap (view pixels mapped through the inverse of finalMatrix), and each whole's local
 * pixels (frame pixels minus the whole's x and y). Hit tests and drawing must use the matching
 * space, or touches land off target.
 */
public class PhotoCanvas extends FrameCanvas {
    /**
     * Request codes passed with startActivityForResult from ShowMenu, so the activity's result
     * handling can tell a gallery pick from a camera shot.
     */
    public static final int GALLERY_ACTIVITY_RESULT = 300;
    public static final int CAMERA_ACTIVITY_RESULT = 301;
    /**
     * Action IDs of the two fixed menu items; the click handler in ShowMenu switches on the item
     * position, not on these IDs.
     */
    private static final int ID_GALLERY = 1;
    private static final int ID_CAMERA = 2;
    /**
     * Static, so it is shared by every PhotoCanvas instance and outlives any one view. Init
     * appends one entry per usable rectangle, and Clear recycles their bitmaps and empties the
     * list.
     */
    public static ArrayList<WholePicture> wholes = new ArrayList<WholePicture>();
    /**
     * The whole under the latest down or tap, or null. Each hit test in onTouch resets it before
     * searching, and the end of onTouch uses it to route the event to that whole's surface.
     */
    public static WholePicture selectedWhole;
    /**
     * Counter that the WholePicture constructor reads and increments. Clear sets it back to 0, so
     * the IDs of a new frame's wholes start again from 0.
     */
    protected static int nextWholeID = 0;
    private String savedName = null;
    /**
     * Opaque black until the color picker changes it; onDraw fills renderedBitmap with it first,
     * so it shows wherever neither a whole nor the frame covers the picture. Clear restores black.
     */
    private int baseColor = 0xFF000000;
    private Context contex;
    /**
     * The frame description given to Init; its wholes rectangles are in frame pixels. Null after
     * Clear.
     */
    private frameInfo frame;
    /**
     * renderedBitmap is created with the frame's size, so frame pixels and renderedBitmap pixels
     * are the same space. It holds the composite that onDraw scales to the screen and that export
     * saves.
     */
    private Bitmap frameBitmap, renderedBitmap;
    private Canvas renderedCanvas;
    /**
     * Drawn from bottom to top, so the last element is on top. Hit tests walk it from the end, and
     * the select callback moves a chosen object to the end.
     */
    private Stack<BaseDrawable> objectStack = new Stack<BaseDrawable>();
    /**
     * ID of the object whose close button was pressed, held while the confirm dialog is open; -1
     * means none.
     */
    private int idToDel = -1;
    /**
     * Factor from frame pixels to view pixels, chosen so the whole frame fits the view without
     * being enlarged. It is also handed to the selected object's onMove.
     */
    private float frameScale;
    private Paint mainPaint = new Paint();
    /**
     * Left as identity, so the frame is drawn at 0,0 of renderedBitmap with no scaling.
     */
    private Matrix idMtrx = new Matrix();
    /**
     * Maps frame pixels to view pixels (scale by frameScale, then centre). Rebuilt by update;
     * every touch path inverts it to get frame pixels.
     */
    private Matrix finalMatrix = new Matrix();
    /**
     * True only after the frame bitmap has loaded successfully; it makes a second Init call Clear
     * first and lets AddObj accept objects.
     */
    private boolean isInited = false;
    /**
     * Set by calcSizeForPhoto() and cleared when addPhoto() gets the loaded photo (or null for a
     * failed load) or Clear() runs. While it is true, the plus markers are hidden and no new menu
     * opens.
     */
    private boolean photoLoading = false;
    /**
     * Selection ID stored by saveSelection and put back by restoreSelection.
     */
    private int selectedDrawable = DrawableManager.NO_SELECTION;
    /**
     * Set on ACTION_DOWN when that down opened the menu, so the ACTION_UP of the same tap does not
     * open a second one.
     */
    private boolean isMenuShown = false;
    /**
     * True between saveSelection and restoreSelection; while set, onDraw leaves out the plus
     * markers.
     */
    private boolean isPreview = false;
    /**
     * Marker drawn in the centre of every whole that has no photo; its half size is kept to offset
     * the draw position to the marker's centre.
     */
    private Bitmap plusBitmap;
    private PointF plusBitmapHalfSize;
    /**
     * Where the current gesture went down, in view pixels; ACTION_UP compares against it to tell a
     * tap from a drag.
     */
    private PointF downPoint = new PointF();
    /**
     * ID of the whole the menu was opened for, or -1. addPhoto places the next loaded photo into
     * this whole and then resets it.
     */
    private int wholeToInsert = -1;
    /**
     * Raw MeasureSpec values from onMeasure, not sizes; update decodes them with
     * MeasureSpec.getSize. They are kept so the frame-load callback can redo the layout.
     */
    private int mesWidth, mesHeight;
    /**
     * All three detectors receive every event at the top of onTouch; their listeners act on
     * DrawableManager's selected object.
     */
    protected ScaleGestureDetector mScaleDetector;
    protected RotateGestureDetector mRotateDetector;
    protected MoveGestureDetector mMoveDetector;

    public PhotoCanvas(Context context) {
        super(context);
        setFocusable(true);
        contex = context;
        mainPaint.setStyle(Paint.Style.FILL);
        mainPaint.setAntiAlias(true);
        mainPaint.setFilterBitmap(true);
        // The marker is loaded once per view and reused on every draw.
        plusBitmap = BaseDrawable.loadFromRes(R.drawable.plus_image, contex);
        plusBitmapHalfSize = new PointF(plusBitmap.getWidth() / 2f,
                plusBitmap.getHeight() / 2f);

        mScaleDetector = new ScaleGestureDetector(contex, new ScaleListener());
        mRotateDetector = new RotateGestureDetector(contex,
                new RotateListener());
        mMoveDetector = new MoveGestureDetector(contex, new MoveListener());

        getRootView();
    }

    @Override
    protected Bitmap render(int quality) {
        return null;
    }

    /**
     * Starts loading the frame into the view. The wholes are built from frame.wholes right after
     * loadFrame is called, without waiting for its callback, so they exist even before the frame
     * bitmap has arrived.
     */
    @Override
    public void Init(ProgressBar p, frameInfo i) {
        // Re-initialising recycles the previous frame, objects and the static wholes first, so old
        // photos never mix with the new frame.
        if (isInited)
            Clear();
        frame = i;
        // Frames are read from the external cache under frames/<frameType>/<name>.
        String path = contex.getExternalCacheDir() + File.separator + "frames"
                + File.separator + String.valueOf(frame.frameType)
                + File.separator + frame.name;
        DrawableManager.getInstance().loadFrame(p, path, new IEffectCallBack() {

            @Override
            public void onApply(Bitmap b) {
                // On a failed load the view is reset and a toast is shown; isInited stays false,
                // so AddObj keeps ignoring objects.
                if (b == null) {
                    Clear();
                    Toast.makeText(contex, R.string.error_404,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                frameBitmap = b;
                // ARGB_8888 keeps an alpha channel, so transparent parts of the frame stay
                // transparent in the composite until the background is painted.
                renderedBitmap = Bitmap.createBitmap(frameBitmap.getWidth(),
                        frameBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                renderedCanvas = new Canvas(renderedBitmap);

                // Width counts as the short side when it is smaller than or equal to the height.
                // Frame 1000x1500 in a 720x1280 view: fitByWidth, 1000 >= 720 gives 0.72, and
                // 1500*0.72 = 1080 fits 1280, so 0.72 stays. Frame 600x1200 in 720x1000: 600 < 720
                // gives 1, but 1200 > 1000, so the scale drops to 1000/1200, about 0.83.
                boolean fitByWidth = Math.min(frameBitmap.getWidth(),
                        frameBitmap.getHeight()) == frameBitmap.getWidth();
                // Here the view's measured sizes are used directly, while update works from the
                // stored MeasureSpecs.
                int measuredWidth = getMeasuredWidth();
                int measuredHeight = getMeasuredHeight();
                if (fitByWidth) {
                    if (frameBitmap.getWidth() < measuredWidth) {
                        frameScale = 1;
                    } else {
                        frameScale = measuredWidth
                                / (float) frameBitmap.getWidth();
                    }
                    float cheked = frameScale * frameBitmap.getHeight();
                    if (cheked > measuredHeight)
                        frameScale = measuredHeight
                                / (float) frameBitmap.getHeight();
                } else {
                    if (frameBitmap.getHeight() < measuredHeight) {
                        frameScale = 1;
                    } else {
                        frameScale = measuredHeight
                                / (float) frameBitmap.getHeight();
                    }
                    float cheked = frameScale * frameBitmap.getWidth();
                    if (cheked > measuredWidth)
                        frameScale = measuredWidth
                                / (float) frameBitmap.getWidth();
                }
                if (frame.wholes.size() < 0)
                    frame.wholes.add(new rect(0, 0, frameBitmap.getWidth(),
                            frameBitmap.getHeight()));
                // update recomputes frameScale and builds finalMatrix from the last specs passed
                // to onMeasure, then redraws. If onMeasure has not run yet, both specs are 0, and
                // the next onMeasure call builds the matrix again.
                isInited = true;
                update(mesWidth, mesHeight);
            }
        });
        for (int j = 0; j < frame.wholes.size(); j++) {
            // Rectangles under 20 px on either side get no WholePicture and so use up no ID.
            if (frame.wholes.get(j).right - frame.wholes.get(j).left < 20
                    || frame.wholes.get(j).bottom - frame.wholes.get(j).top < 20)
                continue;
            WholePicture wn = new WholePicture();
            wn.x = frame.wholes.get(j).left;
            wn.y = frame.wholes.get(j).top;
            wn.width = frame.wholes.get(j).right - frame.wholes.get(j).left;
            wn.height = frame.wholes.get(j).bottom - frame.wholes.get(j).top;
            // mtrx only translates, placing the whole's bitmap at its top-left corner in frame
            // pixels.
            wn.mtrx.postTranslate(wn.x, wn.y);
            // The whole's own bitmap and canvas have the rectangle's size, so a surface drawn into
            // it is cut off at the whole's edges.
            wn.bmp = Bitmap.createBitmap((int) wn.width, (int) wn.height,
                    Bitmap.Config.ARGB_8888);
            wn.c = new Canvas(wn.bmp);
            PhotoCanvas.wholes.add(wn);
        }
    }

    /**
     * Takes MeasureSpec values, not sizes. Does nothing until the frame bitmap exists, and repeats
     * the fit rule used in Init.
     */
    private void update(int widthMeasureSpec, int heightMeasureSpec) {
        if (frameBitmap == null) {
            return;
        }
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        boolean fitByWidth = Math.min(frameBitmap.getWidth(),
                frameBitmap.getHeight()) == frameBitmap.getWidth();
        if (fitByWidth) {
            if (frameBitmap.getWidth() < measuredWidth) {
                frameScale = 1;
            } else {
                frameScale = measuredWidth
                        / (float) frameBitmap.getWidth();
            }
            float cheked = frameScale * frameBitmap.getHeight();
            if (cheked > measuredHeight)
                frameScale = measuredHeight
                        / (float) frameBitmap.getHeight();
        } else {
            if (frameBitmap.getHeight() < measuredHeight) {
                frameScale = 1;
            } else {
                frameScale = measuredHeight
                        / (float) frameBitmap.getHeight();
            }
            float cheked = frameScale * frameBitmap.getWidth();
            if (cheked > measuredWidth)
                frameScale = measuredWidth
                        / (float) frameBitmap.getWidth();
        }
        // Scale first, then translate, so the translation is in view pixels. Frame 1000x1500 at
        // 0.72 in 720x1280: tX = (720 - 720) / 2 = 0 and tY = (1280 - 1080) / 2 = 100, which
        // centres the frame with 100 px bands above and below.
        finalMatrix.reset();
        finalMatrix.postScale(frameScale, frameScale);
        float tX = (measuredWidth - frameBitmap.getWidth() * frameScale) / 2;
        float tY = (measuredHeight - frameBitmap.getHeight() * frameScale) / 2;
        finalMatrix.postTranslate(tX, tY);
        invalidate();
    }

    @Override
    protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec) {
        // The specs are stored as well as applied, so a frame that finishes loading later can
        // reuse them.
        super.onMeasure(pWidthMeasureSpec, pHeightMeasureSpec);
        mesWidth = pWidthMeasureSpec;
        mesHeight = pHeightMeasureSpec;
        update(pWidthMeasureSpec, pHeightMeasureSpec);
    }

    @Override
    public void setContext(Context context) {
        contex = context;
    }

    /**
     * Clears the selection, then returns the live renderedBitmap itself, not a copy, so later
     * draws change what the caller holds. Returns null before a frame has loaded.
     */
    @Override
    public Bitmap getBitmap() {
        DrawableManager.getInstance().setSelectedID(
                DrawableManager.NO_SELECTION);
        return renderedBitmap;
    }

    /**
     * The file name is taken from the current time, e.g. PIC-20240101-120000.jpg. isTemp writes
     * into the Temp cache folder and does not record savedName. Otherwise the name is remembered
     * for getSavedName(), and any later edit or a failed write resets it to null. The save thread
     * gets a copy of the picture, so redraws cannot change it.
     */
    public void export(ProgressBar p, boolean isTemp, ISaveCallBack pSCB) {
        // Formatted with the default locale, down to the second, so two exports in the same second
        // get the same name and the later write overwrites the earlier file.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd-HHmmss");
        String formattedDate = df.format(new Date());
        // Needs a loaded frame, since renderedBitmap is dereferenced. The copy is made on the
        // calling thread; the thread pool executor lets several saves run at the same time.
        new SaveThread(renderedBitmap.copy(renderedBitmap.getConfig(), false), p,
                "PIC-" + formattedDate + ".jpg", isTemp, pSCB).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, "");
        // savedName is set as soon as the save starts, before the write has finished;
        // onPostExecute clears it again if a non-temp write fails.
        if (!isTemp)
            savedName = "PIC-" + formattedDate + ".jpg";
    }

    /**
     * Writes one bitmap as a JPEG off the UI thread. The constructor runs on the caller's thread
     * and shows the progress bar at once; doInBackground returns the full path or null, and
     * onPostExecute hides the bar and passes that result to the callback.
     */
    public class SaveThread extends AsyncTask<String, Integer, String> {
        private Bitmap bitmap;
        private String name;
        private Boolean temp;
        private ISaveCallBack callBack;
        private ProgressBar progress;

        public SaveThread(Bitmap pBmp, ProgressBar p, String n,
                          Boolean isTemp, ISaveCallBack pCb) {
            bitmap = pBmp;
            name = n;
            callBack = pCb;
            progress = p;
            temp = isTemp;
            if (progress != null)
                progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected String doInBackground(String... params) {
            // The JPEG is compressed fully into memory at quality 92 before any file is touched;
            // JPEG has no alpha channel, so transparency is lost.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 92, bytes);
            String filePath = "";
            // Temp exports go to the Temp subfolder of the external cache, the same folder the
            // camera capture uses; others go to the cache root.
            if (temp) {
                filePath = contex.getExternalCacheDir() + File.separator
                        + "Temp" + File.separator;
            } else {
                filePath = contex.getExternalCacheDir() + File.separator;
            }
            File f = new File(filePath);
            // The mkdirs result is ignored; a folder that could not be made shows up as an
            // IOException below, and the task then returns null.
            f.mkdirs();
            try {
                if (temp) {
                    // An empty .nomedia file marks the Temp folder so Android's media scanner
                    // skips its images.
                    File fn = new File(filePath + ".nomedia");
                    if (!fn.exists()) {
                        fn.createNewFile();
                    }
                }
                f = new File(filePath + name);
                // createNewFile returns false when the file already exists; the stream below then
                // overwrites it.
                f.createNewFile();
                // try-with-resources closes the stream even if the write throws, and the
                // IOException is caught by the outer block.
                try (FileOutputStream fo = new FileOutputStream(f)) {
                    fo.write(bytes.toByteArray());
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return filePath + name;

        }

        @Override
        protected void onPostExecute(String result) {
            // Only a failed non-temp save clears savedName; a temp save never set it.
            if (result == null && !temp)
                savedName = null;
            if (progress != null)
                progress.setVisibility(View.INVISIBLE);
            if (callBack != null)
                callBack.onSave(result);
        }

    }

    /**
     * Enters preview: remembers the current selection and hides the plus markers. The selection
     * itself is left unchanged here, and restoreSelection puts the stored ID back.
     */
    @Override
    public void saveSelection() {
        isPreview = true;
        selectedDrawable = DrawableManager.getInstance().getSelectedID();
    }

    @Override
    public void restoreSelection() {
        isPreview = false;
        DrawableManager.getInstance().setSelectedID(selectedDrawable);
    }

    @Override
    public void addPhoto(BaseDrawable obj) {
        // A load that failed hands on null: it only ends the loading state.
        photoLoading = false;
        if (obj == null)
            return;
        // With a whole pending, the photo becomes that whole's surface; without one, it is added
        // to the object stack like any other object.
        if (wholeToInsert != -1) {
            for (WholePicture w : wholes) {
                if (w.ID == wholeToInsert) {
                    // The cast means that whenever a whole is waiting, the loaded object must be a
                    // PhotoObject.
                    w.surface = (PhotoObject) obj;
                    // The photo starts at 0.75 scale, focused on the whole's centre in whole-local
                    // pixels, e.g. (200, 300) for a 400x600 whole.
                    w.surface.setScale(0.75f);
                    w.surface.setFocusPoint(w.width / 2f, w.height / 2f);
                    w.surface.Update();
                    invalidate();
                    // The close button of a surface asks for confirmation and then empties the
                    // whole holding that surface, dropping its bokeh as well, so the plus marker
                    // appears there again.
                    w.surface.setCloseCallBack(new ITouchCallBack() {

                        @Override
                        public void onTouch(int tID) {
                            idToDel = tID;
                            new AlertDialog.Builder(contex)
                                    .setIcon(R.drawable.publish2_btn)
                                    .setTitle(contex.getString(R.string.deleting_txt))
                                    .setMessage(
                                            contex.getString(R.string.q_deleting_txt))
                                    .setPositiveButton(
                                            contex.getString(android.R.string.yes),
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    // The loop does not stop at the first match, so
                                                    // every whole whose surface has that ID is emptied.
                                                    if (idToDel != -1) {
                                                        for (WholePicture ww : wholes) {
                                                            if (ww.surface != null
                                                                    && ww.surface.ID == idToDel) {
                                                                ww.surface
                                                                        .Recycle();
                                                                ww.surface = null;
                                                                ww.clearBokeh();
                                                            }
                                                        }
                                                    }
                                                    // prepareButtons(null) lets UIController update its
                                                    // buttons now that the removed surface is gone.
                                                    UIController
                                                            .getInstance()
                                                            .prepareButtons(null);
                                                    invalidate();
                                                }
                                            })
                                    .setNegativeButton(
                                            contex.getString(android.R.string.no),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    idToDel = -1;
                                                }
                                            }).setCancelable(false).show();

                        }
                    });
                    // Resetting the pending whole sends any later photo to the object stack unless
                    // a new menu is opened.
                    wholeToInsert = -1;
                    // The new surface becomes the selection, so onDraw draws its bundle and the
                    // gesture listeners act on it.
                    DrawableManager.getInstance().setSelectedID(w.surface.ID);
                    invalidate();
                    savedName = null;
                    return;
                }
            }
            // When no whole carries the pending ID, for example after the wholes were rebuilt, the
            // photo falls back to the object stack.
            AddObj(obj);
        } else
            AddObj(obj);
        invalidate();
    }

    @Override
    public void AddObj(BaseDrawable obj) {
        // Before a frame has loaded there is no renderedBitmap to centre on, so the object is
        // dropped.
        if (!isInited)
            return;
        // New objects are centred on the picture in frame pixels, e.g. (500, 750) for a 1000x1500
        // frame.
        obj.setPosOfCenter(renderedBitmap.getWidth() / 2f,
                renderedBitmap.getHeight() / 2f);
        // Close button callback: after confirmation, the first object with the stored ID is
        // recycled and removed, and the buttons are refreshed.
        obj.setCloseCallBack(new ITouchCallBack() {

            @Override
            public void onTouch(int tID) {
                idToDel = tID;
                new AlertDialog.Builder(contex)
                        .setIcon(R.drawable.publish2_btn)
                        .setTitle(contex.getString(R.string.deleting_txt))
                        .setMessage(contex.getString(R.string.q_deleting_txt))
                        .setPositiveButton(
                                contex.getString(android.R.string.yes),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Only the first matching object is removed, because the
                                        // handler returns right after it.
                                        if (idToDel != -1) {
                                            for (int zz = 0; zz < objectStack
                                                    .size(); zz++) {
                                                if (objectStack.get(zz).getID() == idToDel) {
                                                    objectStack.get(zz)
                                                            .Recycle();
                                                    objectStack.remove(zz);
                                                    idToDel = -1;
                                                    invalidate();
                                                    UIController
                                                            .getInstance()
                                                            .prepareButtons(
                                                                    null);
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                })
                        .setNegativeButton(
                                contex.getString(android.R.string.no),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        idToDel = -1;
                                    }
                                }).setCancelable(false).show();
            }
        });
        // Select callback: the chosen object is selected and moved to the end of the stack, which
        // draws it on top and tests it first.
        obj.setSelectCallBack(new ITouchCallBack() {

            @Override
            public void onTouch(int tID) {
                for (int zz = objectStack.size() - 1; zz >= 0; zz--) {
                    if (objectStack.get(zz).getID() == tID) {
                        BaseDrawable fnd = objectStack.get(zz);
                        DrawableManager.getInstance().setSelectedID(tID);
                        objectStack.remove(zz);
                        objectStack.push(fnd);
                    }
                }
            }
        });
        // A newly added object is selected and pushed on top.
        DrawableManager.getInstance().setSelectedID(obj.getID());
        objectStack.push(obj);
        savedName = null;
        invalidate();
    }

    /**
     * Recycles every bitmap and drawable held by the view and the static wholes, then resets all
     * state to its initial values, including the static ID counter and the selection in
     * DrawableManager. Afterwards onDraw paints only black and AddObj ignores objects until Init
     * succeeds again.
     */
    @Override
    public void Clear() {
        if (frameBitmap != null) {
            frameBitmap.recycle();
            frameBitmap = null;
        }
        if (renderedBitmap != null) {
            renderedBitmap.recycle();
            renderedBitmap = null;
        }
        baseColor = 0xFF000000;
        renderedCanvas = null;
        frame = null;
        for (BaseDrawable bd : objectStack) {
            bd.Recycle();
        }
        objectStack.clear();
        idToDel = -1;
        photoLoading = false;
        // A fresh identity matrix; update builds the real one once the next frame has loaded.
        finalMatrix = new Matrix();
        nextWholeID = 0;
        isInited = false;
        selectedDrawable = DrawableManager.NO_SELECTION;
        DrawableManager.getInstance().setSelectedID(DrawableManager.NO_SELECTION);
        for (WholePicture ww : wholes) {
            if (ww.bmp != null)
                ww.bmp.recycle();
            if (ww.surface != null)
                ww.surface.Recycle();
            ww.clearBokeh();
        }
        wholes.clear();
        selectedWhole = null;
        wholeToInsert = -1;
        savedName = null;
    }

    /**
     * Draw order decides what covers what: background colour, whole photos with their bokeh, the
     * frame over them, free objects, and finally the selected whole's bundle on top of everything.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Black fills the view around the centred picture and is all that shows before a frame is
        // ready.
        canvas.drawColor(0xFF000000);
        if (renderedCanvas == null)
            return;
        renderedCanvas.drawColor(baseColor);
        // The selected whole is only remembered during the loop, so its bundle can be drawn after
        // the frame and the objects.
        WholePicture selected = null;
        for (WholePicture w : wholes) {
            if (w.surface != null) {
                // The surface clears the hole canvas before it draws (PhotoObject.Draw).
                w.surface.Draw(w.c);
                // The bokeh is drawn over the photo inside the whole's own bitmap, so it is cut to
                // the whole's size as well.
                if (w.bokeh != null) {
                    w.c.drawBitmap(w.bokeh, w.bokehMtrx, w.bokehPaint);
                }
                // The finished whole bitmap is placed into the composite by its translate-only
                // matrix.
                renderedCanvas.drawBitmap(w.bmp, w.mtrx, mainPaint);
                if (w.surface.getID() == DrawableManager.getInstance()
                        .getSelectedID())
                    selected = w;
            } else {
                // Empty wholes show the marker unless a photo is loading or a preview is running.
                if (!photoLoading && !isPreview) {
                    // Centring in frame pixels: for a whole at x = 100 that is 400 wide and a
                    // marker 64 px wide, the left edge is 100 + 200 - 32 = 268.
                    renderedCanvas.drawBitmap(plusBitmap, w.x + w.width / 2f
                                    - plusBitmapHalfSize.x, w.y + w.height / 2f
                                    - plusBitmapHalfSize.y, mainPaint
                    );
                }
            }
        }
        if (frameBitmap != null) {
            // The frame is drawn after the wholes, so only its transparent parts let the photos
            // show through.
            renderedCanvas.drawBitmap(frameBitmap, idMtrx, mainPaint);
        }
        // Objects are drawn in stack order, so the last element is on top.
        for (BaseDrawable bd : objectStack) {
            bd.Draw(renderedCanvas);
        }
        if (selected != null) {
            // The whole's top-left corner is passed as the offset between whole-local and frame
            // pixels.
            selected.surface.DrawBundle(renderedCanvas,
                    new PointF(selected.x, selected.y));
        }
        // The composite is scaled and centred into the view by finalMatrix.
        if (renderedBitmap != null)
            canvas.drawBitmap(renderedBitmap, finalMatrix, mainPaint);
    }

    /**
     * Menu positions: 0 is gallery, 1 is camera, and then one item per thumbnail. Those thumbnail
     * items get action IDs 100+k, from which the click handler takes the thumbnail index.
     */
    private void ShowMenu(final Point about) {
        ActionItem gallery = new ActionItem(ID_GALLERY,
                contex.getString(R.string.choose_photo), getResources()
                .getDrawable(R.drawable.gallery));
        ActionItem cam = new ActionItem(ID_CAMERA,
                contex.getString(R.string.capture_photo), getResources()
                .getDrawable(R.drawable.camera));
        // One extra menu item per thumbnail known to TumbsHelper.
        int lastActionItem = TumbsHelper.getInstance().getThCount();
        gallery.setSticky(true);
        cam.setSticky(true);

        final QuickAction quickAction = new QuickAction(contex, 1);
        quickAction.addActionItem(gallery);
        quickAction.addActionItem(cam);
        for (int k = 0; k < lastActionItem; k++) {
            // The thumbnail item's icon comes from the second part of getThumbinal(k); its ID is
            // 100 + k.
            ActionItem ai = new ActionItem(100 + k, "", new BitmapDrawable(
                    getResources(), TumbsHelper.getInstance()
                    .getThumbinal(k).second));
            ai.setSticky(true);
            quickAction.addActionItem(ai);
        }

        quickAction
                .setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(QuickAction source, int pos,
                                            int actionId) {
                        // Positions 0 and 1 are the fixed gallery and camera items; every other
                        // position is a thumbnail.
                        switch (pos) {
                            case 0:
                                // Gallery: opens a chooser for any image type; the picked result
                                // returns through the activity under GALLERY_ACTIVITY_RESULT.
                                Intent photoPickerIntent = new Intent();
                                photoPickerIntent.setType("image/*");
                                photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
                                ((Activity) contex)
                                        .startActivityForResult(
                                                Intent.createChooser(
                                                        photoPickerIntent,
                                                        contex.getString(R.string.choose_photo)),
                                                GALLERY_ACTIVITY_RESULT);
                                break;
                            case 1:
                                // The camera item only proceeds when the device reports a camera;
                                // otherwise it shows the camera error toast.
                                if (contex
                                        .getPackageManager()
                                        .hasSystemFeature(
                                                PackageManager.FEATURE_CAMERA)) {
                                    String dPath = contex.getExternalCacheDir()
                                            + File.separator + "Temp"
                                            + File.separator;
                                    File fl = new File(dPath);
                                    fl.mkdirs();
                                    try {
                                        File fn = new File(dPath
                                                + ".nomedia");
                                        if (!fn.exists()) {
                                            fn.createNewFile();
                                        }
                                        // Every capture uses the same file name, so each new shot
                                        // overwrites the previous temp photo.
                                        String filePath = dPath + "tmpPhoto.jpg";
                                        Intent intent = new Intent(
                                                MediaStore.ACTION_IMAGE_CAPTURE);
                                        // EXTRA_OUTPUT asks the camera app to write the full-size
                                        // image to that file.
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                                Uri.fromFile(new File(filePath)));
                                        ((Activity) contex).startActivityForResult(
                                                intent,
                                                CAMERA_ACTIVITY_RESULT);
                                    } catch (Exception e) {
                                        // Any failure here, including a missing camera app when
                                        // the activity starts, shows the same camera error toast.
                                        Toast.makeText(
                                                contex,
                                                contex.getString(R.string.error_camera_not_found),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(
                                            contex,
                                            contex.getString(R.string.error_camera_not_found),
                                            Toast.LENGTH_SHORT).show();
                                }
                                break;
                            default:
                                // Thumbnail k arrives as pos = k+2 with actionId = 100+k.
                                if (actionId - 100 >= 0) {
                                    Uri u = TumbsHelper.getInstance()
                                            .getThumbinal(actionId - 100).first;
                                    // calcSizeForPhoto must run before the load starts, since it
                                    // sets photoLoading, which addPhoto then clears when the
                                    // result arrives.
                                    float size = calcSizeForPhoto();
                                    DrawableManager.getInstance()
                                            .loadPhotoObj(contex, null, u, size,
                                                    new IDrawableCreationCallBack() {

                                                        @Override
                                                        public void onCreate(
                                                                BaseDrawable obj) {
                                                            // addPhoto places the loaded photo into the whole
                                                            // stored in wholeToInsert.
                                                            addPhoto(obj);
                                                        }
                                                    }, getFScale());
                                }
                        }
                        // The menu closes after any item, including the gallery and camera paths,
                        // which only start an activity here and do not set photoLoading.
                        quickAction.dismiss();
                    }
                });

        quickAction
                .setOnDismissListener(new QuickAction.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });

        // The menu is anchored at the touch point in view pixels.
        quickAction.show(this, about);
    }

    /**
     * This also sets photoLoading, which hides the plus markers and blocks new menus until
     * addPhoto() gets the load's result. Size is 1.5x the hole's larger side (e.g. a 400x600 hole
     * gives 900), or 1030 when no hole is waiting.
     */
    @Override
    public float calcSizeForPhoto() {
        photoLoading = true;
        if (wholeToInsert != -1) {
            for (WholePicture w : wholes) {
                if (w.ID == wholeToInsert) {
                    return 1.5f * Math.max(w.width, w.height);
                }
            }
        }
        return 1030;
    }

    /**
     * Runs the gesture detectors first, then hit tests on down and on a tap, and finally offers
     * the event to the objects from the top down and then to the selected whole's surface. The
     * first one that handles it ends the call with true.
     */
    @Override
    public boolean onTouch(MotionEvent event) {
        // Every event reaches all three detectors before any selection logic, so a pinch, rotation
        // or drag acts on whatever is selected at that moment.
        mScaleDetector.onTouchEvent(event);
        mRotateDetector.onTouchEvent(event);
        mMoveDetector.onTouchEvent(event);

        boolean selectionFinded = false;
        switch (event.getAction()) {
            // A down only hit-tests when nothing is selected; with a selection, the down keeps it,
            // so gestures keep acting on the selected object.
            case MotionEvent.ACTION_DOWN:
                downPoint = new PointF(event.getX(), event.getY());
                if (DrawableManager.getInstance().getSelectedObj() == null) {
                    PhotoCanvas.selectedWhole = null;
                    // only the first whole under the touch point is taken
                    for (WholePicture w : PhotoCanvas.wholes) {
                        // View to frame pixels through the inverse of finalMatrix. With scale 0.72
                        // and tY = 100, the view point (360, 640) maps to (500, 750).
                        float[] touchPoint = new float[2];
                        touchPoint[0] = event.getX();
                        touchPoint[1] = event.getY();
                        Matrix inv = new Matrix();
                        finalMatrix.invert(inv);
                        inv.mapPoints(touchPoint);
                        // Frame to whole-local pixels, so the containment test uses the whole's
                        // own 0..width, 0..height box.
                        float mappedX = touchPoint[0] - w.x;
                        float mappedY = touchPoint[1] - w.y;
                        if (new RectF(0f, 0f, w.width, w.height).contains(mappedX,
                                mappedY)) {
                            PhotoCanvas.selectedWhole = w;
                            if (w.surface != null) {
                                selectionFinded = true;
                                DrawableManager.getInstance()
                                        .setSelectedID(w.surface.ID);
                            }
                            break;
                        }
                    }
                    // The loop walks from top to bottom and stops at the first match, the topmost.
                    for (int k = objectStack.size() - 1; k >= 0; k--) {
                        float[] touchPoint = new float[2];
                        touchPoint[0] = event.getX();
                        touchPoint[1] = event.getY();
                        Matrix inv = new Matrix();
                        finalMatrix.invert(inv);
                        inv.mapPoints(touchPoint);
                        // Objects test focus in frame pixels.
                        if (objectStack.get(k).testFocus(touchPoint[0],
                                touchPoint[1])) {
                            DrawableManager.getInstance().setSelectedID(
                                    objectStack.get(k).ID);
                            selectionFinded = true;
                            break;
                        }
                    }
                    // The menu opens only for a whole without a photo that no object covers, and
                    // only while no photo is loading.
                    if (PhotoCanvas.selectedWhole != null && !selectionFinded && !photoLoading) {
                        wholeToInsert = PhotoCanvas.selectedWhole.ID;
                        ShowMenu(new Point((int) event.getX(), (int) event
                                .getY()));
                        isMenuShown = true;
                    } else
                        isMenuShown = false;
                }
                break;
            // A gesture counts as a tap when the up lands within 10 view pixels of the down. Down
            // (100, 100) and up (106, 108) are exactly 10 apart, so they do not count.
            case MotionEvent.ACTION_UP:
                float mX = downPoint.x - event.getX(), mY = downPoint.y
                        - event.getY(), mR = (float) Math.sqrt(mX * mX + mY
                        * mY);
                if (mR < 10) {
                    // Unlike the down branch, a tap hit-tests even when something is already
                    // selected, so tapping elsewhere changes or clears the selection.
                    PhotoCanvas.selectedWhole = null;
                    for (WholePicture w : PhotoCanvas.wholes) {
                        float[] touchPoint = new float[2];
                        touchPoint[0] = event.getX();
                        touchPoint[1] = event.getY();
                        Matrix inv = new Matrix();
                        finalMatrix.invert(inv);
                        inv.mapPoints(touchPoint);
                        float mappedX = touchPoint[0] - w.x;
                        float mappedY = touchPoint[1] - w.y;
                        if (new RectF(0f, 0f, w.width, w.height).contains(mappedX,
                                mappedY)) {
                            PhotoCanvas.selectedWhole = w;
                            if (w.surface != null) {
                                selectionFinded = true;
                                DrawableManager.getInstance()
                                        .setSelectedID(w.surface.ID);
                            }
                            break;
                        }
                    }
                    for (int k = objectStack.size() - 1; k >= 0; k--) {
                        float[] touchPoint = new float[2];
                        touchPoint[0] = event.getX();
                        touchPoint[1] = event.getY();
                        Matrix inv = new Matrix();
                        finalMatrix.invert(inv);
                        inv.mapPoints(touchPoint);
                        if (objectStack.get(k).testFocus(touchPoint[0],
                                touchPoint[1])) {
                            DrawableManager.getInstance().setSelectedID(
                                    objectStack.get(k).ID);
                            selectionFinded = true;
                            break;
                        }
                    }
                    // A tap on nothing selectable clears the selection.
                    if (!selectionFinded)
                        DrawableManager.getInstance().setSelectedID(DrawableManager.NO_SELECTION);
                    // isMenuShown holds the result of this gesture's down, so a tap whose down
                    // already opened the menu does not open it again.
                    if (PhotoCanvas.selectedWhole != null && !selectionFinded && !isMenuShown) {
                        wholeToInsert = PhotoCanvas.selectedWhole.ID;
                        ShowMenu(new Point((int) event.getX(), (int) event
                                .getY()));
                    }
                }
                break;
        }

        // Every event, not only taps, is offered to the objects from top to bottom in frame
        // pixels; the first that handles it redraws and ends the call.
        for (int k = objectStack.size() - 1; k >= 0; k--) {
            float[] touchPoint = new float[2];
            touchPoint[0] = event.getX();
            touchPoint[1] = event.getY();
            Matrix inv = new Matrix();
            finalMatrix.invert(inv);
            inv.mapPoints(touchPoint);
            if (objectStack.get(k).onTouch(event, touchPoint[0], touchPoint[1],
                    true)) {
                invalidate();
                return true;
            }
        }
        // If no object handled the event, the selected whole's surface gets it in whole-local
        // pixels.
        if (PhotoCanvas.selectedWhole != null) {
            float[] touchPoint = new float[2];
            touchPoint[0] = event.getX();
            touchPoint[1] = event.getY();
            Matrix inv = new Matrix();
            finalMatrix.invert(inv);
            inv.mapPoints(touchPoint);
            float mappedX = touchPoint[0] - PhotoCanvas.selectedWhole.x;
            float mappedY = touchPoint[1] - PhotoCanvas.selectedWhole.y;
            if (PhotoCanvas.selectedWhole.surface != null
                    && PhotoCanvas.selectedWhole.surface.onTouch(event, mappedX,
                    mappedY, true)) {
                invalidate();
                return true;
            }
        }
        // Redraws even when nothing handled the event; false reports it as not consumed.
        invalidate();
        return false;
    }

    /**
     * Handles the toolbar buttons by view ID. The target is UIController's current object, matched
     * by ID against whole surfaces or stacked objects depending on the button.
     */
    @Override
    public void onTouch(int m) {
        switch (m) {
            case R.id.btn_color:
                // The picker opens on the current background colour, and each colour change
                // repaints the view at once.
                ColorPickerDialog d = new ColorPickerDialog(
                        contex, baseColor);
                d.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        baseColor = color;
                        invalidate();
                    }
                });
                d.show();
                break;
            // Flip acts on the whole surface whose ID matches UIController's object.
            case R.id.btn_flip:
                if (UIController.getInstance().getObject() != null) {
                    for (WholePicture ww : wholes) {
                        if (ww.surface != null
                                && ww.surface.getID() == UIController
                                .getInstance().getObject().getID()) {
                            ww.surface.flip();
                            invalidate();
                        }
                    }
                }
                break;
            // Flip acts on the stacked object with the matching ID.
            case R.id.btn_text_flip:
                if (UIController.getInstance().getObject() != null) {
                    for (BaseDrawable b : objectStack) {
                        if (b.getID() == UIController.getInstance()
                                .getObject().getID()) {
                            b.flip();
                            invalidate();
                        }
                    }
                }
                break;
            // Sticker and text deletion share one path: after confirmation, the first stacked
            // object with the ID of UIController's object is recycled and removed.
            case R.id.btn_del_sticker:
            case R.id.btn_del_text:
                new AlertDialog.Builder(contex)
                        .setIcon(R.drawable.publish2_btn)
                        .setTitle(contex.getString(R.string.deleting_txt))
                        .setMessage(contex.getString(R.string.q_deleting_txt))
                        .setPositiveButton(
                                contex.getString(android.R.string.yes),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        if (UIController.getInstance().getObject() != null) {
                                            for (int zz = 0; zz < objectStack
                                                    .size(); zz++) {
                                                if (objectStack
                                                        .get(zz)
                                                        .getID() == UIController
                                                        .getInstance()
                                                        .getObject().getID()) {
                                                    objectStack.get(zz)
                                                            .Recycle();
                                                    objectStack.remove(zz);
                                                    invalidate();
                                                    UIController
                                                            .getInstance()
                                                            .prepareButtons(
                                                                    null);
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                })
                        .setNegativeButton(
                                contex.getString(android.R.string.no),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                    }
                                }).setCancelable(false).show();
                break;
            // After confirmation, the first whole whose surface matches UIController's object is
            // emptied and its bokeh cleared, which brings its plus marker back.
            case R.id.btn_del_surface:
                new AlertDialog.Builder(contex)
                        .setIcon(R.drawable.publish2_btn)
                        .setTitle(contex.getString(R.string.deleting_txt))
                        .setMessage(contex.getString(R.string.q_deleting_txt))
                        .setPositiveButton(
                                contex.getString(android.R.string.yes),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        if (UIController.getInstance().getObject() != null) {
                                            for (WholePicture ww : PhotoCanvas.wholes) {
                                                if (ww.surface != null
                                                        && ww.surface.ID == UIController
                                                        .getInstance()
                                                        .getObject().getID()) {
                                                    ww.surface.Recycle();
                                                    ww.surface = null;
                                                    ww.clearBokeh();
                                                    invalidate();
                                                    UIController
                                                            .getInstance()
                                                            .prepareButtons(
                                                                    null);
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                })
                        .setNegativeButton(
                                contex.getString(android.R.string.no),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                    }
                                }).setCancelable(false).show();
                break;
            // Locking makes the scale, rotate and move listeners skip the surface; prepareButtons
            // gets the surface so it can show the buttons for its new state.
            case R.id.btn_lock_surface:
                if (UIController.getInstance().getObject() != null) {
                    for (WholePicture ww : wholes) {
                        if (ww.surface != null
                                && ww.surface.getID() == UIController
                                .getInstance().getObject().getID()) {
                            ww.surface.setLocked(true);
                            UIController.getInstance().prepareButtons(
                                    ww.surface, this);
                        }
                    }
                }
                break;
            // Stickers and text share the lock path; every stacked object with the matching ID is
            // locked.
            case R.id.btn_lock_sticker:
            case R.id.btn_lock_text:
                if (UIController.getInstance().getObject() != null) {
                    for (BaseDrawable b : objectStack) {
                        if (b.getID() == UIController.getInstance()
                                .getObject().getID()) {
                            b.setLocked(true);
                            UIController.getInstance().prepareButtons(b,
                                    this);
                        }
                    }
                }
                break;
            case R.id.btn_unlock_surface:
                if (UIController.getInstance().getObject() != null) {
                    for (WholePicture ww : wholes) {
                        if (ww.surface != null
                                && ww.surface.getID() == UIController
                                .getInstance().getObject().getID()) {
                            ww.surface.setLocked(false);
                            UIController.getInstance().prepareButtons(
                                    ww.surface, this);
                        }
                    }
                }
                break;
            // Unlocking stops at the first matching object, while the lock loop checks them all.
            case R.id.btn_unlock_sticker:
            case R.id.btn_unlock_text:
                if (UIController.getInstance().getObject() != null) {
                    for (BaseDrawable b : objectStack) {
                        if (b.getID() == UIController.getInstance()
                                .getObject().getID()) {
                            b.setLocked(false);
                            UIController.getInstance().prepareButtons(b,
                                    this);
                            return;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Null until a non-temp export starts, and again after any edit, gesture or failed save.
     */
    @Override
    public String getSavedName() {
        return savedName;
    }

    /**
     * A rectangular area of the frame with its own bitmap and canvas. Its surface photo and
     * optional bokeh are drawn into that bitmap, which onDraw then places into the composite at x,
     * y through mtrx.
     */
    public class WholePicture {
        /**
         * Taken from nextWholeID at construction; wholeToInsert and addPhoto find the whole by
         * this value.
         */
        public int ID;
        /**
         * Top-left corner in frame pixels; width and height are the rectangle's size, at least 20
         * for every whole Init creates.
         */
        public int x, y;
        public float width, height;
        public Bitmap bmp;
        /**
         * Optional overlay owned by this whole; clearBokeh recycles it.
         */
        public Bitmap bokeh;
        public Matrix bokehMtrx = new Matrix();
        public Paint bokehPaint = new Paint();
        public int bokehAlpha = 255;
        /**
         * The photo shown in this whole, or null when it is empty.
         */
        public PhotoObject surface;
        public Canvas c;
        public Matrix mtrx = new Matrix();

        /**
         * Values outside 0..255 are ignored, so setAlpha(300) leaves the current alpha unchanged.
         */
        public void setAlpha(int pAlpha) {
            if (pAlpha <= 255 && pAlpha >= 0) {
                bokehAlpha = pAlpha;
                bokehPaint.setAlpha(bokehAlpha);
            }
        }

        public WholePicture() {
            // SCREEN blending can only lighten the photo below, so a dark bokeh image adds little.
            bokehPaint.setXfermode(new PorterDuffXfermode(
                    PorterDuff.Mode.SCREEN));
            bokehPaint.setAlpha(bokehAlpha);
            ID = nextWholeID;
            nextWholeID++;
        }

        /**
         * Takes ownership of b and recycles any earlier bokeh; b must not be null. The scale makes
         * the image cover the whole, anchored at its top-left corner. Whole 400x600 with a
         * 1000x1000 image: 600/1000 = 0.6 gives 600x600, already wide enough. Whole 800x300: 0.3
         * gives 300 wide, too narrow, so 800/1000 = 0.8 is used.
         */
        public void SetBokeh(Bitmap b) {
            if (bokeh != null) {
                clearBokeh();
            }
            bokeh = b;
            float sc = height / (float) bokeh.getHeight();
            if (bokeh.getWidth() * sc < width) {
                sc = width / (float) bokeh.getWidth();
            }
            // postScale starts from a reset matrix, since clearBokeh resets it, so scales never
            // add up across calls.
            bokehMtrx.postScale(sc, sc);
        }

        /**
         * Also resets the matrix, so the next SetBokeh starts from identity.
         */
        public void clearBokeh() {
            if (bokeh != null) {
                bokeh.recycle();
                bokeh = null;
            }
            bokehMtrx.reset();
        }
    }

    /**
     * Forwards pinch scaling to the selected object unless it is locked. savedName is cleared on
     * every scale event, even when nothing was changed.
     */
    protected class ScaleListener extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (DrawableManager.getInstance().getSelectedObj() != null
                    && !DrawableManager.getInstance().getSelectedObj().isLocked)
                DrawableManager.getInstance().getSelectedObj().onScale(detector);
            savedName = null;
            return true;
        }
    }

    /**
     * Forwards rotation to the selected object unless it is locked, and clears savedName on every
     * event.
     */
    protected class RotateListener extends
            RotateGestureDetector.SimpleOnRotateGestureListener {

        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            if (DrawableManager.getInstance().getSelectedObj() != null
                    && !DrawableManager.getInstance().getSelectedObj().isLocked)
                DrawableManager.getInstance().getSelectedObj()
                        .onRotate(detector);
            savedName = null;
            return true;
        }
    }

    /**
     * Forwards drags to the selected object unless it is locked, together with the current
     * frameScale, and clears savedName on every event.
     */
    protected class MoveListener extends
            MoveGestureDetector.SimpleOnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            if (DrawableManager.getInstance().getSelectedObj() != null
                    && !DrawableManager.getInstance().getSelectedObj().isLocked)
                DrawableManager.getInstance().getSelectedObj()
                        .onMove(detector, frameScale);
            savedName = null;
            return true;
        }
    }
}

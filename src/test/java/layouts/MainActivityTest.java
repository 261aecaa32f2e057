/*
 * Drives the editor MainActivity and the screens its toolbox opens under Robolectric with native
 * graphics. setUp starts the stub server, builds the editor, sets the "provider" setting to the
 * package's FileProvider authority, clears FileProvider's static cache, copies the frame and
 * writes the test photo into the external cache, then answers the frame chooser the editor starts
 * on launch and waits until the canvas has a scale. Helpers turn frame coordinates into view
 * coordinates, build finger events for the FrameCanvas, and render the canvas into a bitmap to
 * read the colour the user sees. Child screens are built from the intent the editor started, and
 * their results are handed back through receiveResult. The canvas, its holes, the selection and
 * the current object are static, so each test relies on setUp and tearDown to reset them.
 */
package layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import DataHelpers.FramesHelper;
import DataHelpers.TumbsHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import core.Core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import pritanor.BaseDrawable;
import pritanor.DrawableManager;
import pritanor.EffectInfo;
import pritanor.FrameCanvas;
import pritanor.TextObject;
import pritanor.TextParams;
import pritanor.UIController;

import stubserver.StubServer;

import testutil.StandIn;

import tools.SettingsHolder;

import tortevan.es.R;

/**
 * The editor's jobs, from putting a photo into a hole to My pictures, on frame f2 (two holes,
 * 400x300) as the frame chooser hands it over, and a photo (red left half, blue right half) from
 * the gallery.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    private StubServer server;
    /**
     * Kept so tearDown and the home test can drive the lifecycle down to destroy.
     */
    private ActivityController<MainActivity> editor;
    private MainActivity act;
    /**
     * MainActivity's static canvas, read once the chosen frame has been handed over.
     */
    private FrameCanvas dw;
    /** A 300x200 picture, red on the left half and blue on the right. */
    private File photo;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // setup() runs the editor to resumed; by then it has started the frame chooser that setUp
        // answers below.
        editor = Robolectric.buildActivity(MainActivity.class).setup();
        act = editor.get();
        StandIn.initCore(act);
        // The camera and share tests expect uris with this authority.
        SettingsHolder.getInstance(act).putString("provider", act.getPackageName() + ".provider");
        // The recent-photos test waits for exactly one thumbnail, so counts left by earlier tests
        // must go.
        TumbsHelper.getInstance().clear();
        // FileProvider keeps the folders of the first context it saw; each test has its own
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Frame 1,1 is read from frames/1 in the external cache, so the file must exist before the
        // chooser's answer arrives.
        File frame = new File(act.getExternalCacheDir(), "frames/1/f2.png");
        frame.getParentFile().mkdirs();
        Files.copy(new File("stubs/content/1/f2.png").toPath(), frame.toPath());
        photo = new File(act.getExternalCacheDir(), "photo.png");
        writePhoto(photo);

        ShadowActivity.IntentForResult chooser = shadowOf(act).getNextStartedActivityForResult();
        shadowOf(act).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra("frame_info", FramesHelper.getInstance(act).getFrame(1, 1)));
        dw = MainActivity.dw;
        // The scale stays 0 until the frame is loaded and fitted to the view; every coordinate
        // helper divides the view by it.
        StandIn.waitFor(() -> dw.getFScale() > 0);
    }

    @After
    public void tearDown() {
        // The home test has already destroyed the editor, and driving the lifecycle again on a
        // destroyed activity would fail.
        if (!act.isDestroyed()) editor.pause().stop().destroy();
        server.stop();
    }

    private static void writePhoto(File f) throws IOException {
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.RED);
        // The clip limits the second fill to x 150..300, leaving the left half red.
        c.clipRect(150, 0, 300, 200);
        c.drawColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the red and blue stay exact when the editor decodes the file.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // ---- the user's hands

    private float viewX(float frameX) {
        // Scales a frame x and adds half the width left over around the centred 400 px frame; with
        // scale 0.8 in a 400 px view, x 100 maps to 80 + (400 - 320) / 2 = 120.
        return frameX * dw.getFScale() + (dw.getWidth() - 400 * dw.getFScale()) / 2;
    }

    private float viewY(float frameY) {
        // Same mapping as viewX for the 300 px frame height.
        return frameY * dw.getFScale() + (dw.getHeight() - 300 * dw.getFScale()) / 2;
    }

    /** One event with the given fingers (view coordinates x0, y0, x1, y1...). */
    private void touch(int action, float... xy) {
        // Coordinates come in x,y pairs, one pair per finger, so 4 values give 2 pointers.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow the array order, which the pointer-index shifts in twoFingers
            // rely on.
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long t = SystemClock.uptimeMillis();
        // Down and event time are both now; the remaining arguments give no meta state or buttons,
        // precision 1 and zero device, edge flags, source and flags.
        MotionEvent e = MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        // Sent straight to the canvas view, so nothing else in the window sees it.
        dw.dispatchTouchEvent(e);
        e.recycle();
        // Advances the paused main looper's clock by 20 ms and runs what the event posted, so the
        // next event is later and any pending tap handling has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private void tap(float frameX, float frameY) {
        // A down and an up at the same point, with the looper idled after each, form a tap.
        touch(MotionEvent.ACTION_DOWN, viewX(frameX), viewY(frameY));
        touch(MotionEvent.ACTION_UP, viewX(frameX), viewY(frameY));
    }

    /** One finger from a point of the frame 16 view pixels to the right. */
    private void dragRight16(float frameX, float frameY) {
        float x = viewX(frameX), y = viewY(frameY);
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Four 4 px moves make the gesture a drag rather than a tap before the up at +16.
        for (int i = 1; i <= 4; i++) touch(MotionEvent.ACTION_MOVE, x + 4 * i, y);
        touch(MotionEvent.ACTION_UP, x + 16, y);
    }

    private void tapHole(int hole) {
        FrameCanvas.WholePicture wp = FrameCanvas.wholes.get(hole);
        // The hole's centre in frame coordinates, where the "+" sits while it is empty.
        tap(wp.x + wp.width / 2, wp.y + wp.height / 2);
    }

    /** Taps the hole and picks a row of the menu that opens (0 gallery, then camera, then recent photos). */
    private void menuRow(int hole, int row) {
        // Remembered so the check below fails if tapping the hole opened no new popup.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tapHole(hole);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu != before && menu.isShowing());
        ViewGroup rows = (ViewGroup) menu.getContentView();
        // A negative row counts from the end: with three rows, -1 picks row 2.
        rows.getChildAt(row < 0 ? rows.getChildCount() + row : row).performClick();
    }

    private void galleryPhotoInto(int hole) {
        menuRow(hole, 0);
        ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        // The gallery pick goes out as a chooser whose inner intent, under EXTRA_INTENT, is the
        // GET_CONTENT request.
        assertEquals(FrameCanvas.GALLERY_ACTIVITY_RESULT, pick.requestCode);
        Intent get = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());
        // A file uri to the test photo stands for the gallery's answer.
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The photo is decoded in the background; the hole's surface is set only when it is ready.
        StandIn.waitFor(() -> FrameCanvas.wholes.get(hole).surface != null);
    }

    /** The colour the user sees at a point of the frame. */
    private int shown(float frameX, float frameY) {
        // The whole canvas is drawn, so frame, photos, objects and background all count as the
        // user sees them.
        Bitmap b = Bitmap.createBitmap(dw.getWidth(), dw.getHeight(), Bitmap.Config.ARGB_8888);
        dw.draw(new Canvas(b));
        // The cast truncates to the pixel containing the point.
        return b.getPixel((int) viewX(frameX), (int) viewY(frameY));
    }

    private int shownInHole(int hole, float x, float y) {
        FrameCanvas.WholePicture wp = FrameCanvas.wholes.get(hole);
        // Hole coordinates are offsets from the hole's top-left corner in the frame.
        return shown(wp.x + x, wp.y + y);
    }

    private View toolButton(int id) {
        // a new button set is laid out on the next frame
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewGroup box = act.findViewById(R.id.toolbox);
        ViewPager pager = box.findViewById(R.id.pager);
        // Pages through the toolbox pager until a button tagged with the id shows up; if no page
        // has it the result is null, which the tests use to check that a button is hidden.
        for (int page = 0; box.findViewWithTag(id) == null && page < pager.getAdapter().getCount(); page++)
            pager.setCurrentItem(page, false);
        return box.findViewWithTag(id);
    }

    private void press(int id) {
        toolButton(id).performClick();
    }

    // ---- Put a photo into a hole

    @Test
    public void photoFromTheGalleryAndThenAsARecentPhotoFillsTheHoles() {
        // Before any photo, the middle of the 170 px wide hole shows the white "+".
        assertEquals(Color.WHITE, shownInHole(0, 85, 120));
        galleryPhotoInto(0);
        FrameCanvas.WholePicture left = FrameCanvas.wholes.get(0);
        // The surface keeps the photo at its full 300 px width and scales it when drawing.
        assertEquals(300, left.surface.getBitmap().getWidth());
        assertEquals(0.75f, left.surface.getScale(), 0);
        // 1203 is the effects button, which opens once a photo is in a hole.
        assertNotNull(toolButton(1203));
        // the photo, centred in the hole at 3/4 size, shows through the frame where the "+" was
        assertEquals(Color.RED, shownInHole(0, 60, 120));
        assertEquals(Color.BLUE, shownInHole(0, 110, 120));

        // The gallery photo is kept as a thumbnail, which makes it available under recent photos.
        StandIn.waitFor(() -> TumbsHelper.getInstance().getThCount() == 1);
        // Row -1 is the last row of the menu, the recent photos.
        menuRow(1, -1);
        StandIn.waitFor(() -> FrameCanvas.wholes.get(1).surface != null);
        assertEquals(Color.RED, shownInHole(1, 60, 120));
        // The second hole gets its own drawable, not the first hole's.
        assertTrue(left.surface != FrameCanvas.wholes.get(1).surface);
    }

    @Test
    public void cancelledGalleryPickLoadsNothingAndTheCameraPhotoComesFromItsFile() throws Exception {
        // With the camera feature on, row 1 of the menu is the camera.
        shadowOf(act.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        menuRow(1, 0);
        ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        // A cancelled pick brings no data; idling lets the editor handle the result.
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(FrameCanvas.wholes.get(1).surface);
        assertEquals(Color.WHITE, shownInHole(1, 85, 120));

        menuRow(1, 1);
        ShadowActivity.IntentForResult camera = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(FrameCanvas.CAMERA_ACTIVITY_RESULT, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // EXTRA_OUTPUT is a content uri from the package's FileProvider, set up in setUp.
        assertEquals("tortevan.es.vintage.provider", out.getAuthority());
        // the camera app writes its picture where the FileProvider uri points
        writePhoto(new File(act.getExternalCacheDir(), "Temp/tmpPhoto.jpg"));
        // The camera returns no data, so the editor must read the photo from the file behind the
        // uri.
        shadowOf(act).receiveResult(camera.intent, Activity.RESULT_OK, null);
        StandIn.waitFor(() -> FrameCanvas.wholes.get(1).surface != null);
        assertEquals(Color.RED, shownInHole(1, 60, 120));
    }

    // ---- Select, move, scale and rotate objects

    /**
     * Two fingers opposite each other around the middle of the view, turning from fromDeg to toDeg
     * and moving from fromR to toR away from it.
     */
    private void twoFingers(double fromDeg, double toDeg, float fromR, float toR) {
        // Both fingers circle the view's centre, so the gesture rotates and scales about it.
        float cx = dw.getWidth() / 2f, cy = dw.getHeight() / 2f;
        float[] xy = new float[4];
        for (int step = 0; step <= 6; step++) {
            // Seven steps interpolate angle and radius; from 0 to 90 degrees, step 3 is at 45.
            double a = Math.toRadians(fromDeg + (toDeg - fromDeg) * step / 6);
            float r = fromR + (toR - fromR) * step / 6;
            // The fingers sit at opposite ends of a diameter, so they are 2r apart.
            xy = new float[] {cx - (float) (r * Math.cos(a)), cy - (float) (r * Math.sin(a)),
                    cx + (float) (r * Math.cos(a)), cy + (float) (r * Math.sin(a))};
            if (step == 0) {
                touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
                // The first finger goes down alone, then the second joins with pointer index 1
                // shifted into the action.
                touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), xy);
            } else {
                touch(MotionEvent.ACTION_MOVE, xy);
            }
        }
        // The second finger lifts first, by pointer index, then the last up ends the gesture.
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), xy);
        touch(MotionEvent.ACTION_UP, xy[0], xy[1]);
    }

    @Test
    public void selectedPhotoMovesScalesAndTurnsWithGesturesAndWithTheZoomAndRotateButtons() {
        galleryPhotoInto(0);
        BaseDrawable p = FrameCanvas.wholes.get(0).surface;
        // a tap on the frame between the holes drops the selection, a tap on the photo selects it
        tap(200, 150);
        assertEquals(DrawableManager.NO_SELECTION, DrawableManager.getInstance().getSelectedID());
        // 1103 is the background colour button, shown while nothing is selected.
        assertNotNull(toolButton(1103));
        tapHole(0);
        assertEquals(p.getID(), DrawableManager.getInstance().getSelectedID());
        // 1801 is the zoom button, shown for a selected photo.
        assertNotNull(toolButton(1801));
        // the photo spans -27.5..197.5 of the hole's 170 px width; a drag right by 16 view px
        // (20 frame px) moves its left edge to -7.5
        assertTrue(p.testFocus(-10, 120));
        dragRight16(105, 150);
        // After the drag the left edge is at -7.5, so -5 is inside and -10 is outside.
        assertTrue(p.testFocus(-5, 120) && !p.testFocus(-10, 120));

        // spreading the fingers from 180 to 280 px apart grows the photo (the platform's detector
        // starts counting after its slop)
        twoFingers(0, 0, 90, 140);
        // The upper bound is the full 280/180 spread applied to the 0.75 starting scale; the lower
        // bound leaves room for the detector's slop.
        assertTrue(p.getScale() > 0.75f * 1.25f && p.getScale() <= 0.75f * 280 / 180);
        // Same radius throughout, so this gesture only turns the photo by 90 degrees.
        twoFingers(0, 90, 100, 100);
        assertEquals(90, p.getRotation(), 1);
        // The gestures keep the same photo selected.
        assertEquals(p.getID(), DrawableManager.getInstance().getSelectedID());

        View seek = act.findViewById(R.id.seekBar1);
        press(1801);
        assertEquals(View.VISIBLE, seek.getVisibility());
        // The editor is the bar's change listener, so calling it directly stands for the user
        // moving the bar.
        act.onProgressChanged((SeekBar) seek, 28, true);
        assertEquals(3.0f, p.getScale(), 0.001f);
        press(1802);
        // Both readings fit progress = rotation + 180: 270 for the current 90 degrees and, below,
        // 225 for 45.
        assertEquals(270, ((SeekBar) seek).getProgress());
        act.onProgressChanged((SeekBar) seek, 225, true);
        assertEquals(45, p.getRotation(), 0);
    }

    // ---- Flip, lock, unlock and delete objects

    private void yes() {
        // The positive button answers the question the editor is showing; idling runs what the
        // answer posts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void photoInAHoleFlipsLocksUnlocksAndIsDeletedAfterAsking() {
        galleryPhotoInto(0);
        BaseDrawable p = FrameCanvas.wholes.get(0).surface;
        // 1201 mirrors the photo, so its blue half now shows on the left of the hole.
        press(1201);
        assertEquals(Color.BLUE, shownInHole(0, 60, 120));

        // 1205 locks the photo; 1603 unlocks it and 1201 is hidden while locked.
        press(1205);
        assertEquals(BaseDrawable.DrawableType.FRAME_PIC_LOCK, p.getType());
        assertNotNull(toolButton(1603));
        assertNull(toolButton(1201));
        // a locked photo stays where it is
        dragRight16(105, 150);
        assertTrue(p.testFocus(-10, 120));

        press(1603);
        assertEquals(BaseDrawable.DrawableType.FRAME_PIC, p.getType());
        // 1204 deletes the photo, but only after the question is answered with yes.
        press(1204);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        yes();
        assertNull(FrameCanvas.wholes.get(0).surface);
        assertEquals(Color.WHITE, shownInHole(0, 85, 120));
        // With the hole empty and nothing selected, the frame buttons are back.
        assertNotNull(toolButton(1103));
    }

    private BaseDrawable addObject(int button, Intent result) {
        press(button);
        // The screen the button started is never built; its answer is handed back directly.
        ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
        shadowOf(act).receiveResult(started.intent, Activity.RESULT_OK, result);
        // The object is added asynchronously; UIController holds it once ready.
        StandIn.waitFor(() -> UIController.getInstance().getObject() != null);
        return UIController.getInstance().getObject();
    }

    @Test
    public void stickerAndTextFlipLockUnlockAndAreDeletedByTheirButtonsAndHandles() {
        // The frame's own colour at the centre of the canvas, before any sticker covers it.
        int green = shown(200, 150);
        // Sticker type 0, number 0, is placed at the centre of the canvas.
        BaseDrawable sticker = addObject(1102, new Intent().putExtra("type", 0).putExtra("num", 0));
        assertEquals(BaseDrawable.DrawableType.STICKER, sticker.getType());
        assertEquals(Color.rgb(229, 57, 53), shown(200, 150));
        // the sample stickers are symmetric: the mirrored one looks the same
        press(1504);
        assertEquals(Color.rgb(229, 57, 53), shown(200, 150));
        // 1503 locks the sticker and 1602 unlocks it; 1504 is hidden while locked.
        press(1503);
        assertEquals(BaseDrawable.DrawableType.STICKER_LOCK, sticker.getType());
        assertNull(toolButton(1504));
        press(1602);
        assertEquals(BaseDrawable.DrawableType.STICKER, sticker.getType());
        // the "x" handle on the top left corner of the 64 px sticker centred on the canvas
        tap(168, 118);
        yes();
        assertEquals(green, shown(200, 150));

        TextParams params = new TextParams();
        params.text = "Hi";
        // objid -1 asks for a new text object rather than an edit of an existing one.
        BaseDrawable text = addObject(1101, new Intent().putExtra("params", params).putExtra("objid", -1));
        assertEquals(BaseDrawable.DrawableType.TEXT, text.getType());
        // 1403 locks the text, 1601 unlocks it and 1402 deletes it after asking.
        press(1403);
        assertEquals(BaseDrawable.DrawableType.TEXT_LOCK, text.getType());
        press(1601);
        assertEquals(BaseDrawable.DrawableType.TEXT, text.getType());
        press(1402);
        yes();
        assertNull(UIController.getInstance().getObject());
        assertEquals(green, shown(200, 150));
    }

    // ---- Photos, objects, effects and saving: a photo that cannot be read, overlapping stickers,
    // the photo's copy lost, a picture that cannot be written

    @Test
    public void aPickedFileThatIsNoPictureBringsTheHolesPlusBack() throws Exception {
        File broken = new File(act.getExternalCacheDir(), "broken.jpg");
        // Bytes that no image decoder accepts.
        Files.write(broken.toPath(), "not a picture".getBytes());
        menuRow(0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(broken)));
        View progress = act.findViewById(R.id.progressBar1);
        // The progress bar is hidden when loading ends, whether or not the decode worked.
        StandIn.waitFor(() -> progress.getVisibility() != View.VISIBLE);
        assertNull(FrameCanvas.wholes.get(0).surface);
        assertEquals(Color.WHITE, shownInHole(0, 85, 120));
    }

    @Test
    public void aTapWhereTwoStickersOverlapSelectsTheOneOnTop() {
        // The colour of sticker type 1 at the canvas centre.
        int blue = Color.rgb(30, 136, 229);
        addObject(1102, new Intent().putExtra("type", 0).putExtra("num", 0));
        // a tap on the frame above the holes drops the selection
        tap(200, 15);
        BaseDrawable top = addObject(1102, new Intent().putExtra("type", 1).putExtra("num", 0));
        assertEquals(blue, shown(200, 150));
        // Clears the selection so the next tap has to hit-test where the two stickers overlap.
        tap(200, 15);
        tap(200, 150);
        assertEquals(top.getID(), DrawableManager.getInstance().getSelectedID());
        assertEquals(blue, shown(200, 150));
    }

    @Test
    public void effectsOpenAgainAfterThePhotosCopyCouldNotBeWritten() throws Exception {
        galleryPhotoInto(0);
        // the Temp folder cannot be made: a file has taken its name
        File temp = new File(act.getExternalCacheDir(), "Temp");
        // createNewFile returns true only because nothing by that name existed yet.
        assertTrue(temp.createNewFile());
        EffectsActivity fx = open(1203, EffectsActivity.class, UIController.ACTIVITY_EFFECT);
        // The effects screen gives up on its own and finishes.
        StandIn.waitFor(fx::isFinishing);
        back(fx);
        // Removing the file lets the Temp folder be made again.
        assertTrue(temp.delete());
        EffectsActivity again = open(1203, EffectsActivity.class, UIController.ACTIVITY_EFFECT);
        // The confirm button is enabled only once the screen is ready to apply effects.
        StandIn.waitFor(() -> again.findViewById(R.id.confirm_btn).isEnabled());
    }

    @Test
    public void undoAfterTheCacheWasEmptiedKeepsThePhoto() {
        galleryPhotoInto(0);
        EffectsActivity fx = open(1203, EffectsActivity.class, UIController.ACTIVITY_EFFECT);
        StandIn.waitFor(() -> fx.findViewById(R.id.confirm_btn).isEnabled());
        // the system clears the app's cache while the screen is open
        for (File f : new File(act.getExternalCacheDir(), "Temp").listFiles()) assertTrue(f.delete());
        fx.findViewById(R.id.undo_btn).performClick();
        StandIn.waitFor(fx::isFinishing);
        back(fx);
        // Undo still restores the original red even though the cached copy was deleted.
        assertTrue(isRed(shownInHole(0, 60, 120)));
    }

    @Test
    public void aPictureTheMediaStoreCannotTakeIsNotReportedAsSaved() {
        // the storage is full: writing the media store's new row fails
        shadowOf(act.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), new java.io.OutputStream() {
                    @Override
                    public void write(int b) throws IOException {
                        // Every write fails, as on a full device.
                        throw new IOException("No space left on device");
                    }
                });
        act.findViewById(R.id.save_btn).performClick();
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(act.getString(R.string.picture_not_saved_txt), ShadowToast.getTextOfLatestToast());
        // No saved name is recorded for a picture that could not be written.
        assertNull(dw.getSavedName());
    }

    // ---- Effects, bokeh, texts and stickers: the screens the toolbox opens

    private ShadowActivity.IntentForResult request;

    /** Presses the button and starts the screen it asked for. */
    private <T extends Activity> T open(int button, Class<T> screen, int requestCode) {
        press(button);
        request = shadowOf(act).getNextStartedActivityForResult();
        // Checks the button started the expected screen with the request code the editor will read
        // the result by.
        assertEquals(screen.getName(), request.intent.getComponent().getClassName());
        assertEquals(requestCode, request.requestCode);
        // The screen is built from the very intent the editor started, extras included.
        return Robolectric.buildActivity(screen, request.intent).setup().get();
    }

    /** Hands the finished screen's answer back to the editor. */
    private void back(Activity screen) {
        assertTrue(screen.isFinishing());
        // Passes on whatever result code and intent the screen set before finishing.
        shadowOf(act).receiveResult(request.intent, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
    }

    /** Grey, not black, as far as the 16 bit effect bitmaps can tell. */
    private static boolean isGray(int c) {
        // In 16 bit bitmaps red and blue keep 5 bits, so equal channels can drift apart by up to 8
        // after conversion; green above 20 rules out black.
        return Math.abs(Color.red(c) - Color.green(c)) < 9 && Math.abs(Color.green(c) - Color.blue(c)) < 9
                && Color.green(c) > 20;
    }

    private static boolean isRed(int c) {
        // Close to pure red, allowing a little loss in conversion.
        return Color.red(c) > 240 && Color.green(c) < 16 && Color.blue(c) < 16;
    }

    @Test
    public void effectIsPreviewedAppliedToThePhotoAndUndone() {
        galleryPhotoInto(0);
        EffectsActivity fx = open(1203, EffectsActivity.class, UIController.ACTIVITY_EFFECT);
        StandIn.waitFor(() -> fx.findViewById(R.id.confirm_btn).isEnabled());
        // Effect buttons are tagged with their EffectInfo constant.
        View gray = fx.findViewById(R.id.toolbox).findViewWithTag(EffectInfo.ACT_EFFECT_GRAYSCALE);
        StandIn.waitFor(() -> gray.getVisibility() == View.VISIBLE);
        // Index 1 of the compound drawables is the top one, where the button shows its effect
        // preview.
        assertNotNull(((Button) gray).getCompoundDrawables()[1]);
        gray.performClick();
        BaseDrawable p = FrameCanvas.wholes.get(0).surface;
        // Pixel 10,100 lies in the photo bitmap's red left half, so a grey value there means the
        // effect was applied to the photo itself.
        StandIn.waitFor(() -> isGray(p.getBitmap().getPixel(10, 100)));
        fx.findViewById(R.id.confirm_btn).performClick();
        back(fx);
        assertTrue(isGray(shownInHole(0, 60, 120)));

        EffectsActivity again = open(1203, EffectsActivity.class, UIController.ACTIVITY_EFFECT);
        StandIn.waitFor(() -> again.findViewById(R.id.confirm_btn).isEnabled());
        // Sepia is applied on top of the confirmed grey version.
        again.findViewById(R.id.toolbox).findViewWithTag(EffectInfo.ACT_EFFECT_SEPIA).performClick();
        StandIn.waitFor(() -> {
            int c = p.getBitmap().getPixel(10, 100);
            // Neither grey nor red means sepia changed the photo.
            return !isGray(c) && !isRed(c);
        });
        again.findViewById(R.id.undo_btn).performClick();
        StandIn.waitFor(again::isFinishing);
        back(again);
        // the original comes back from its JPEG copy
        assertTrue(isRed(p.getBitmap().getPixel(10, 100)));
        assertTrue(isRed(shownInHole(0, 60, 120)));
    }

    @Test
    public void bokehIsPickedForTheTouchedHoleWithItsStrengthAndUndone() {
        galleryPhotoInto(0);
        FrameCanvas.WholePicture hole = FrameCanvas.wholes.get(0);
        // The hole last given a photo is the selected one, and bokeh applies to it.
        assertTrue(FrameCanvas.selectedWhole == hole);
        BokehActivity bk = open(1206, BokehActivity.class, UIController.ACTIVITY_BOKEH);
        // Bokeh buttons are tagged with their index, 0 being the first.
        View first = bk.findViewById(R.id.toolbox).findViewWithTag(0);
        StandIn.waitFor(() -> first.getVisibility() == View.VISIBLE);
        first.performClick();
        StandIn.waitFor(() -> hole.bokeh != null);
        ((SeekBar) bk.findViewById(R.id.seekBar1)).setProgress(100);
        // The bar's progress of 100 becomes the bokeh paint's alpha directly.
        assertEquals(100, hole.bokehPaint.getAlpha());
        bk.findViewById(R.id.confirm_btn).performClick();
        back(bk);
        // Bokeh drawn over the photo changes the pure red the hole showed.
        assertTrue(shownInHole(0, 60, 120) != Color.RED);

        BokehActivity again = open(1206, BokehActivity.class, UIController.ACTIVITY_BOKEH);
        View second = again.findViewById(R.id.toolbox).findViewWithTag(1);
        StandIn.waitFor(() -> second.getVisibility() == View.VISIBLE);
        // Kept so the wait below can tell when the second bokeh has replaced the first.
        Bitmap kept = hole.bokeh;
        second.performClick();
        StandIn.waitFor(() -> hole.bokeh != null && hole.bokeh != kept);
        again.findViewById(R.id.undo_btn).performClick();
        back(again);
        // Undo removes the bokeh altogether, including the one confirmed earlier.
        assertNull(hole.bokeh);
        assertEquals(Color.RED, shownInHole(0, 60, 120));
    }

    /** Sets red, green and blue on the colour picker that is showing and presses OK. */
    private static void pickColor(int r, int g, int b) {
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof ColorPickerDialog && picker.isShowing());
        // The list grows while it is walked, giving a breadth-first walk over the dialog's whole
        // view tree.
        List<View> views = new ArrayList<>();
        views.add(picker.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++)
            if (views.get(i) instanceof ViewGroup)
                for (int k = 0; k < ((ViewGroup) views.get(i)).getChildCount(); k++)
                    views.add(((ViewGroup) views.get(i)).getChildAt(k));
        List<SeekBar> bars = new ArrayList<>();
        View ok = null;
        for (View v : views) {
            if (v instanceof SeekBar) bars.add((SeekBar) v);
            // The last Button met in walk order is taken as OK.
            if (v instanceof Button) ok = v;
        }
        // Bars 1 to 3 take red, green and blue; bar 0 is not touched.
        bars.get(1).setProgress(r);
        bars.get(2).setProgress(g);
        bars.get(3).setProgress(b);
        ok.performClick();
    }

    /** How many pixels of the canvas the user sees in this colour. */
    private int count(int color) {
        Bitmap b = Bitmap.createBitmap(dw.getWidth(), dw.getHeight(), Bitmap.Config.ARGB_8888);
        dw.draw(new Canvas(b));
        int n = 0;
        // Only exact matches count, so anti-aliased edge pixels are left out.
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++)
                if (b.getPixel(x, y) == color) n++;
        return n;
    }

    @Test
    public void textIsWrittenStyledPlacedOnTheCanvasAndEditedThere() {
        // The frame itself has no pure blue, so every blue pixel later comes from the text.
        assertEquals(0, count(Color.BLUE));
        CreateTextActivity ct = open(1101, CreateTextActivity.class, UIController.ACTIVITY_CREATETEXT);
        ((EditText) ct.findViewById(R.id.editText1)).setText("Hello");
        ct.findViewById(R.id.font_btn).performClick();
        ListView fonts = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // getView builds the row for font 3, and clicking it picks that font.
        fonts.getAdapter().getView(3, null, fonts).performClick();
        ct.findViewById(R.id.color_fake_btn).performClick();
        pickColor(0, 0, 255);
        ((SeekBar) ct.findViewById(R.id.seekBar1)).setProgress(8);
        ct.findViewById(R.id.confirm_btn).performClick();
        back(ct);

        TextObject text = (TextObject) UIController.getInstance().getObject();
        assertEquals("Hello", text.getParams().text);
        assertEquals(3, text.getParams().font);
        assertEquals(Color.BLUE, text.getParams().textColor);
        assertEquals(8, text.getParams().borderWidth);
        // More than 100 pure blue pixels show the text was drawn with its colour.
        assertTrue(count(Color.BLUE) > 100);
        // 1401 edits the selected text.
        assertNotNull(toolButton(1401));

        CreateTextActivity ed = open(1401, CreateTextActivity.class, UIController.ACTIVITY_CREATETEXT);
        EditText field = ed.findViewById(R.id.editText1);
        // The edit screen opens with the current text filled in.
        assertEquals("Hello", field.getText().toString());
        field.setText("Bye");
        ed.findViewById(R.id.confirm_btn).performClick();
        back(ed);
        // The edit changes the existing object in place, keeping its other settings such as
        // colour.
        assertTrue(UIController.getInstance().getObject() == text);
        assertEquals("Bye", text.getParams().text);
        assertEquals(Color.BLUE, text.getParams().textColor);
    }

    @Test
    public void stickerIsPickedFromItsCategoryAndAPaidOneAsksForTheStore() {
        StickerActivity st = open(1102, StickerActivity.class, UIController.ACTIVITY_ADDSTICKER);
        RecyclerView list = st.findViewById(R.id.list);
        StandIn.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        // the first row is category 1, its grid lists sticker 1 (paid) and then sticker 0
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        // Position 0 is the paid sticker, which asks for the store instead of closing the screen.
        grid.performItemClick(null, 0, grid.getItemIdAtPosition(0));
        Dialog locked = ShadowDialog.getLatestDialog();
        assertTrue(locked instanceof SweetAlertDialog && locked.isShowing());
        assertTrue(!st.isFinishing());
        // Confirming the dialog starts the store for a result.
        locked.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        ShadowActivity.IntentForResult store = shadowOf(st).getNextStartedActivityForResult();
        assertEquals(StoreActivity.class.getName(), store.intent.getComponent().getClassName());
        assertEquals(UIController.ACTIVITY_STORE, store.requestCode);

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        GridView again = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        // Position 1 is sticker 0 of category 1, returned as type 1 and number 0.
        again.performItemClick(null, 1, again.getItemIdAtPosition(1));
        assertEquals(1, shadowOf(st).getResultIntent().getIntExtra("type", -1));
        assertEquals(0, shadowOf(st).getResultIntent().getIntExtra("num", -1));
        back(st);
        StandIn.waitFor(() -> UIController.getInstance().getObject() != null);
        assertEquals(BaseDrawable.DrawableType.STICKER, UIController.getInstance().getObject().getType());
        // The same blue as sticker type 1 in the overlap test.
        assertEquals(Color.rgb(30, 136, 229), shown(200, 150));
    }

    /**
     * A back key press, sent straight to the child screens' onKeyDown.
     */
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    @Test
    public void backWhileTheEffectsScreenStillSavesTheOriginalClosesItAndKeepsThePhoto() {
        galleryPhotoInto(0);
        // AsyncTask work is held in this executor until runAll, so back arrives while the original
        // is still being saved.
        PausedExecutorService saving = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(saving);
        try {
            EffectsActivity fx = open(1203, EffectsActivity.class, UIController.ACTIVITY_EFFECT);
            // Undo stays disabled until the original has been saved.
            assertTrue(!fx.findViewById(R.id.undo_btn).isEnabled());
            fx.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
            assertTrue(fx.isFinishing());
            // The held save runs only after the screen has finished, then its main-thread
            // callbacks run.
            saving.runAll();
            shadowOf(Looper.getMainLooper()).idle();
            back(fx);
        } finally {
            // Restores the default executor in finally so a failure here cannot hold later tests'
            // tasks.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        // Both the photo's bitmap and the drawn hole keep the original red.
        assertTrue(isRed(FrameCanvas.wholes.get(0).surface.getBitmap().getPixel(10, 100)));
        assertTrue(isRed(shownInHole(0, 60, 120)));
    }

    @Test
    public void bokehStillLoadingWhenBackIsPressedStaysOff() {
        galleryPhotoInto(0);
        FrameCanvas.WholePicture hole = FrameCanvas.wholes.get(0);
        BokehActivity bk = open(1206, BokehActivity.class, UIController.ACTIVITY_BOKEH);
        View first = bk.findViewById(R.id.toolbox).findViewWithTag(0);
        StandIn.waitFor(() -> first.getVisibility() == View.VISIBLE);
        first.performClick();
        // Back comes right after the pick, while the bokeh is still loading.
        bk.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        View loading = bk.findViewById(R.id.progressBar1);
        // The load finishes after the screen has closed; the bokeh it produces must not be
        // applied.
        StandIn.waitFor(() -> loading.getVisibility() != View.VISIBLE);
        back(bk);
        assertNull(hole.bokeh);
        assertEquals(Color.RED, shownInHole(0, 60, 120));
    }

    @Test
    public void effectStillWorkingWhenBackIsPressedStaysOff() {
        galleryPhotoInto(0);
        EffectsActivity fx = open(1203, EffectsActivity.class, UIController.ACTIVITY_EFFECT);
        View gray = fx.findViewById(R.id.toolbox).findViewWithTag(EffectInfo.ACT_EFFECT_GRAYSCALE);
        StandIn.waitFor(() -> gray.getVisibility() == View.VISIBLE);
        PausedExecutorService working = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(working);
        try {
            gray.performClick();
            fx.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
            // the effect is worked out after back has brought the original back
            for (int i = 0; i < 2; i++) {
                working.runAll();
                shadowOf(Looper.getMainLooper()).idle();
            }
            back(fx);
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        assertTrue(isRed(FrameCanvas.wholes.get(0).surface.getBitmap().getPixel(10, 100)));
        assertTrue(isRed(shownInHole(0, 60, 120)));
    }

    @Test
    public void stickerPreviewsCloseTheAssetsTheyAreReadFrom() throws Exception {
        StickerActivity st = open(1102, StickerActivity.class, UIController.ACTIVITY_ADDSTICKER);
        RecyclerView list = st.findViewById(R.id.list);
        StandIn.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        // mNumRefs is AssetManager's private count of open references, including open asset
        // streams.
        Field refs = AssetManager.class.getDeclaredField("mNumRefs");
        refs.setAccessible(true);
        int open = refs.getInt(st.getAssets());
        // the rows load their previews again
        list.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // An unchanged count means every asset stream opened for the reloaded previews was closed.
        assertEquals(open, refs.getInt(st.getAssets()));
    }

    // ---- Background colour; start again with another frame

    @Test
    public void backgroundColourIsPickedForTheCanvas() {
        // 1103 opens the colour picker for the canvas background.
        press(1103);
        pickColor(255, 255, 0);
        assertEquals(Color.YELLOW, dw.getBaseColor());
        // The corners of both holes show the background, since no photo covers them.
        assertEquals(Color.YELLOW, shownInHole(0, 5, 5));
        assertEquals(Color.YELLOW, shownInHole(1, 5, 5));
    }

    @Test
    public void anotherFrameReplacesTheCanvas() throws Exception {
        galleryPhotoInto(0);
        BaseDrawable old = FrameCanvas.wholes.get(0).surface;
        // a tap on the frame between the holes drops the selection and brings the frame buttons
        tap(200, 150);
        press(1103);
        pickColor(255, 255, 0);
        // The new frame, 1,0, is read from the same frames/1 folder, so its file must be there
        // before the chooser answers.
        File f1 = new File(act.getExternalCacheDir(), "frames/1/f1.png");
        Files.copy(new File("stubs/content/1/f1.png").toPath(), f1.toPath());

        // 1104 starts the frame chooser for a new frame.
        press(1104);
        ShadowActivity.IntentForResult chooser = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(FrameChooseLayout.class.getName(), chooser.intent.getComponent().getClassName());
        assertEquals(FrameCanvas.NEWFRAME_ACTIVITY_RESULT, chooser.requestCode);
        shadowOf(act).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra("frame_info", FramesHelper.getInstance(act).getFrame(1, 0)));
        // Frame f1 has a single hole, replacing the two of f2.
        assertEquals(1, FrameCanvas.wholes.size());
        FrameCanvas.WholePicture hole = FrameCanvas.wholes.get(0);
        // The new frame is loaded when the middle of its empty hole shows the white "+".
        StandIn.waitFor(() -> shownInHole(0, hole.width / 2, hole.height / 2) == Color.WHITE);
        assertNull(hole.surface);
        // The replaced photo's bitmap is recycled along with the old canvas.
        assertTrue(old.getBitmap().isRecycled());
        // The background colour is reset to black for the new frame rather than kept yellow.
        assertEquals(Color.BLACK, dw.getBaseColor());
        assertEquals(Color.BLACK, shownInHole(0, 5, 5));
    }

    // ---- Save, share, publish and home

    @Test
    public void savedPictureIsAJpegInPicturesThroughTheMediaStore() {
        galleryPhotoInto(0);
        ShadowContentResolver resolver = shadowOf(act.getContentResolver());
        // the picture's bytes go to the media store's first new row
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Row id 1 is the first row the editor inserts, so its bytes land in this buffer.
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1),
                jpeg);
        act.findViewById(R.id.save_btn).performClick();
        String saved = act.getString(R.string.picture_saved_txt);
        // The toast appears only after the bytes are written.
        StandIn.waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(1, resolver.getInsertStatements().size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(0).getUri());
        ContentValues row = resolver.getInsertStatements().get(0).getContentValues();
        // The name is PIC- followed by 8 digits, a dash and 6 digits.
        assertTrue(row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("PIC-\\d{8}-\\d{6}\\.jpg"));
        assertEquals("image/jpeg", row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals("Pictures/VintageFrames", row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        Bitmap pic = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
        // The saved picture has the frame's own 400 x 300 size, not the view's.
        assertEquals(400, pic.getWidth());
        assertEquals(300, pic.getHeight());
        // the photo is in, the "+" of the empty hole is not
        assertTrue(Color.red(pic.getPixel(80, 150)) > 200 && Color.blue(pic.getPixel(80, 150)) < 60);
        // Where the second hole's "+" would be, green is low, so no white was saved there.
        assertTrue(Color.green(pic.getPixel(295, 150)) < 40);
        // and the editor shows the "+" and the selection again
        assertEquals(Color.WHITE, shownInHole(1, 85, 120));
        // Saving restores the selection it dropped while drawing.
        assertEquals(FrameCanvas.wholes.get(0).surface.getID(), DrawableManager.getInstance().getSelectedID());
    }

    @Test
    public void sharedPictureGoesToAChooserAsAContentStream() {
        galleryPhotoInto(0);
        // Clears earlier starts so the wait below sees only the share chooser.
        shadowOf(act).clearNextStartedActivities();
        act.findViewById(R.id.share_btn).performClick();
        StandIn.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The receiving app is granted read access to the content uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("tortevan.es.vintage.provider", stream.getAuthority());
        // The shared file sits in the external cache's Temp folder under the uri's last segment.
        File file = new File(act.getExternalCacheDir(), "Temp/" + stream.getLastPathSegment());
        Bitmap shared = BitmapFactory.decodeFile(file.getPath());
        assertEquals(400, shared.getWidth());
        assertTrue(Color.red(shared.getPixel(80, 150)) > 200);
    }

    @Test
    public void publishingAsksToSignInAndThenUploadsThePicture() throws Exception {
        // The account is registered on the server, then signed out locally, so publishing must ask
        // for a sign-in.
        StandIn.get("xml/register.php?login=ann@site.example&pass=secret1&name=Ann&device=test");
        Core.getInstance().signOut();
        galleryPhotoInto(0);
        act.findViewById(R.id.publish_btn).performClick();
        ShadowActivity.IntentForResult login = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(LoginSelectorLayout.class.getName(), login.intent.getComponent().getClassName());
        // Cleared so the next start seen is the upload screen opened after the sign-in.
        shadowOf(act).clearNextStartedActivities();
        LoginSelectorLayout ls = Robolectric.buildActivity(LoginSelectorLayout.class, login.intent).setup().get();
        ((EditText) ls.findViewById(tortevan.es.core.R.id.email_txt)).setText("ann@site.example");
        ((EditText) ls.findViewById(tortevan.es.core.R.id.pass_txt)).setText("secret1");
        // Signing in resumes the publish and starts UploadPhoto.
        ls.findViewById(tortevan.es.core.R.id.signin_btn).performClick();

        StandIn.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent upload = shadowOf(act).getNextStartedActivity();
        assertEquals(UploadPhoto.class.getName(), upload.getComponent().getClassName());
        // The upload screen gets the path of a picture file the editor wrote.
        assertTrue(new File(upload.getStringExtra("path")).isFile());
        Robolectric.buildActivity(UploadPhoto.class, upload).setup();
        StandIn.waitFor(() -> server.pictures().size() == 1);
        // The uploaded picture belongs to the only user, the one who signed in.
        assertEquals(server.users().get(0).id, server.pictures().get(0).uid);
    }

    @Test
    public void aPublishScreenRecreatedByARotationUploadsThePictureOnce() throws Exception {
        // seed returns the account's token, which signs the editor in directly.
        Core.setSid(StandIn.seed("ann@site.example", "Ann", 0), 1);
        galleryPhotoInto(0);
        shadowOf(act).clearNextStartedActivities();
        act.findViewById(R.id.publish_btn).performClick();
        StandIn.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        ActivityController<UploadPhoto> upload =
                Robolectric.buildActivity(UploadPhoto.class, shadowOf(act).getNextStartedActivity()).setup();
        // Recreating mid-upload must not start a second upload.
        upload.recreate();
        StandIn.waitFor(() -> upload.get().findViewById(R.id.share_btn).getVisibility() == View.VISIBLE);
        // Exactly one picture reached the server despite the recreation.
        assertEquals(1, server.pictures().size());
        // recreated once the upload is done, it still offers the link
        upload.recreate();
        assertEquals(View.VISIBLE, upload.get().findViewById(R.id.share_btn).getVisibility());
    }

    @Test
    public void homeClosesTheEditorAndReleasesItsCanvas() {
        galleryPhotoInto(0);
        act.findViewById(R.id.home_btn).performClick();
        assertTrue(act.isFinishing());
        // The lifecycle is driven down to destroy by hand; only then are the static canvas and
        // holes released.
        editor.pause().stop().destroy();
        assertNull(MainActivity.dw);
        assertTrue(FrameCanvas.wholes.isEmpty());
    }

    // ---- My pictures

    @Test
    public void savedPicturesAreListedInMyPicturesNewestFirstAndOpenOnATap() throws Exception {
        // the media store keeps a new picture at <shared storage>/<RELATIVE_PATH>/<DISPLAY_NAME>
        File storage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .getParentFile();
        ShadowContentResolver resolver = shadowOf(act.getContentResolver());
        Uri firstRow = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        // The supplier runs when the editor opens the first inserted row and writes to the file
        // named by that row's path and name, so the saved JPEG ends up on disk.
        resolver.registerOutputStreamSupplier(firstRow, () -> {
            ContentValues row = resolver.getInsertStatements().get(0).getContentValues();
            File f = new File(storage, row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)
                    + "/" + row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            f.getParentFile().mkdirs();
            try {
                return new FileOutputStream(f);
            } catch (IOException e) {
                // A supplier cannot throw checked exceptions, so a failure to open the file fails
                // the test instead.
                throw new AssertionError(e);
            }
        });
        act.findViewById(R.id.save_btn).performClick();
        String saved = act.getString(R.string.picture_saved_txt);
        StandIn.waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        // A second picture in the same folder, with a name in the editor's format.
        File older = new File(storage, "Pictures/VintageFrames/PIC-20200101-120000.jpg");
        writePhoto(older);
        // Made a day older (86400000 ms), so it must be listed second.
        older.setLastModified(System.currentTimeMillis() - 86400000L);

        GalleryAcivity gallery = Robolectric.buildActivity(GalleryAcivity.class).setup().get();
        GridView grid = gallery.findViewById(R.id.gridview);
        // The list holds exactly the two pictures in the folder.
        assertEquals(2, grid.getAdapter().getCount());
        File newest = (File) grid.getAdapter().getItem(0);
        assertTrue(newest.getName().matches("PIC-\\d{8}-\\d{6}\\.jpg") && !newest.equals(older));
        assertEquals(older, grid.getAdapter().getItem(1));
        // Waits until both cells are laid out and the first has its thumbnail loaded.
        StandIn.waitFor(() -> grid.getChildCount() == 2 && ((ImageView) grid.getChildAt(0)).getDrawable() != null);

        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        ShadowActivity.IntentForResult view = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, view.intent.getAction());
        // A tap opens the picture's file uri in a viewer, for any image type.
        assertEquals(Uri.fromFile(newest), view.intent.getData());
        assertEquals("image/*", view.intent.getType());
    }
}

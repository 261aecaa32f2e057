/*
 * Follows a frame from request to screen. The editor activity asks for a frame. FrameChooseLayout
 * downloads the chosen file into frames/1 under the external cache and returns its frameInfo, and
 * FrameCanvas loads it and finds its holes. setUp starts the stub server, builds MainActivity and
 * resets FileChecker's static scan state by reflection; after FileChecker.Init each test takes the
 * editor's pending chooser request from the shadow. The tests cover a fresh download drawn on
 * screen, a cached copy replaced on checksum mismatch and then reused offline, and a failed
 * download not leaving a progress dialog showing.
 */
package layouts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import LanreRa.frameInfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.GridView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pritanor.FrameCanvas;
import stubserver.StubServer;
import testutil.StandIn;
import tools.FileChecker;
import tortevan.es.R;

/** Choose a frame: the editor asks for one, the chooser fetches it (md5 checked) and the canvas gets its holes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameChooseDownloadTest {

    private StubServer server;
    /**
     * Kept as the controller so tearDown can pause, stop and destroy the editor.
     */
    private ActivityController<MainActivity> editor;
    private MainActivity act;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        editor = Robolectric.buildActivity(MainActivity.class).setup();
        act = editor.get();
        StandIn.initCore(act);
        // FileChecker scans the frame cache once per process, as StartScreen starts it
        Field inited = FileChecker.class.getDeclaredField("_inited");
        inited.setAccessible(true);
        inited.set(null, false);
        Field list = FileChecker.class.getDeclaredField("file_list");
        list.setAccessible(true);
        ((Set<?>) list.get(null)).clear();
    }

    @After
    public void tearDown() {
        editor.pause().stop().destroy();
        server.stop();
    }

    /**
     * Where the chooser keeps a downloaded frame: frames/1/name under the external cache
     * directory, compared byte for byte with the stub server's files.
     */
    private File cached(String name) {
        return new File(act.getExternalCacheDir(), "frames/1/" + name);
    }

    /** Opens the chooser the editor asked for and taps a grid cell; returns the chooser. */
    private FrameChooseLayout pick(ShadowActivity.IntentForResult request, int position) {
        // Built from the editor's own request intent, so the chooser sees the same extras the
        // editor sent.
        FrameChooseLayout ch = Robolectric.buildActivity(FrameChooseLayout.class, request.intent).setup().get();
        // Grid cells appear asynchronously, so this waits until the grid exists and has a child at
        // the requested position before clicking it.
        StandIn.waitFor(() -> ch.findViewById(R.id.gridview) != null
                && ((GridView) ch.findViewById(R.id.gridview)).getChildCount() > position);
        GridView grid = ch.findViewById(R.id.gridview);
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        return ch;
    }

    @Test
    public void chosenFrameIsDownloadedAndLoadedWithAPlusInEveryHole() throws Exception {
        FileChecker.Init(act);
        ShadowActivity.IntentForResult request = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(FrameChooseLayout.class.getName(), request.intent.getComponent().getClassName());
        // The chooser is started for a result with FrameCanvas's new-frame request code.
        assertEquals(FrameCanvas.NEWFRAME_ACTIVITY_RESULT, request.requestCode);

        FrameChooseLayout ch = pick(request, 0);
        // The cached file is checked right after the chooser finishes, so the download is over by
        // then.
        StandIn.waitFor(ch::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(ch).getResultCode());
        Intent result = shadowOf(ch).getResultIntent();
        assertEquals("f2.png", ((frameInfo) result.getSerializableExtra("frame_info")).name);
        assertArrayEquals(Files.readAllBytes(new File("stubs/content/1/f2.png").toPath()),
                Files.readAllBytes(cached("f2.png").toPath()));

        // Hands the chooser's result back to the editor as its activity result; the frame loads
        // asynchronously, and getFScale turns positive once it has loaded.
        shadowOf(act).receiveResult(request.intent, Activity.RESULT_OK, result);
        StandIn.waitFor(() -> MainActivity.dw.getFScale() > 0);
        // Frame f2 has two holes, at x 20 and x 210 and 240 units tall, all in frame coordinates.
        assertEquals(2, FrameCanvas.wholes.size());
        FrameCanvas.WholePicture left = FrameCanvas.wholes.get(0), right = FrameCanvas.wholes.get(1);
        assertEquals(20, left.x);
        assertEquals(210, right.x);
        assertEquals(240f, left.height, 0);

        // what the user sees: the frame over black, and a white "+" in the middle of each hole
        FrameCanvas dw = MainActivity.dw;
        Bitmap shown = Bitmap.createBitmap(dw.getWidth(), dw.getHeight(), Bitmap.Config.ARGB_8888);
        dw.draw(new Canvas(shown));
        // The frame is drawn scaled by s and centered, taking it as 400 by 300; for example, s = 2
        // on a view 1000 wide gives dx = (1000 - 800) / 2 = 100.
        float s = dw.getFScale(), dx = (dw.getWidth() - 400 * s) / 2, dy = (dw.getHeight() - 300 * s) / 2;
        for (FrameCanvas.WholePicture wp : FrameCanvas.wholes) {
            // The centre of each hole must be white (the plus sign), and a point 5 units inside
            // its corner black.
            assertEquals(Color.WHITE, shown.getPixel((int) ((wp.x + wp.width / 2) * s + dx),
                    (int) ((wp.y + wp.height / 2) * s + dy)));
            assertEquals(Color.BLACK, shown.getPixel((int) ((wp.x + 5) * s + dx), (int) ((wp.y + 5) * s + dy)));
        }
    }

    @Test
    public void cachedFrameIsFetchedAgainWhenItsMd5DiffersAndReusedWhenItMatches() throws Exception {
        // Plants a three-byte f1.png before the scan, so its checksum cannot match the server's
        // copy.
        cached("f1.png").getParentFile().mkdirs();
        Files.write(cached("f1.png").toPath(), new byte[] {1, 2, 3});
        FileChecker.Init(act);
        ShadowActivity.IntentForResult request = shadowOf(act).getNextStartedActivityForResult();

        // Grid position 1 is f1.png.
        FrameChooseLayout ch = pick(request, 1);
        StandIn.waitFor(ch::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(ch).getResultCode());
        // The bad copy has been replaced by the server's bytes.
        assertArrayEquals(Files.readAllBytes(new File("stubs/content/1/f1.png").toPath()),
                Files.readAllBytes(cached("f1.png").toPath()));

        // now the good copy is used as it is, even with the content server gone
        server.stop();
        // With the server down, picking again must finish at once from the cache: isFinishing is
        // asserted without waiting.
        FrameChooseLayout again = pick(request, 1);
        assertTrue(again.isFinishing());
        frameInfo fi = (frameInfo) shadowOf(again).getResultIntent().getSerializableExtra("frame_info");
        assertEquals("f1.png", fi.name);
        shadowOf(act).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(again).getResultIntent());
        StandIn.waitFor(() -> MainActivity.dw.getFScale() > 0);
        // Frame f1 has a single hole.
        assertEquals(1, FrameCanvas.wholes.size());
    }

    @Test
    public void failedDownloadLeavesNoProgressDialogWhenTheChooserOpensAgain() throws Exception {
        FileChecker.Init(act);
        ShadowActivity.IntentForResult request = shadowOf(act).getNextStartedActivityForResult();
        FrameChooseLayout ch = Robolectric.buildActivity(FrameChooseLayout.class, request.intent).setup().get();
        StandIn.waitFor(() -> ch.findViewById(R.id.gridview) != null
                && ((GridView) ch.findViewById(R.id.gridview)).getChildCount() > 0);
        GridView grid = ch.findViewById(R.id.gridview);
        // The server stops after the grid is shown but before the click, so only the download
        // fails.
        server.stop();
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        StandIn.waitFor(() -> ch.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the chooser stays open for another try.
        assertFalse(ch.isFinishing());

        // Opening a second chooser with the same request must not leave the latest dialog showing.
        Robolectric.buildActivity(FrameChooseLayout.class, request.intent).setup();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}

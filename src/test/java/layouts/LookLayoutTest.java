/*
 * Robolectric tests of the screen that shows one published picture with its author, like and
 * comment counters. Each test gets a fresh stub server and Core, seeds two accounts, and has the
 * second account like and comment on picture 2 so its counters read 1. Pictures are opened the way
 * the lists open them: pushed into SharedBuffer and passed to LookLayout by the returned bufID.
 * Downloads and counter loads finish asynchronously, so assertions wait on StandIn.waitFor before
 * reading views.
 */
package layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import core.Core;

import data.UPicture;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import testutil.StandIn;
import tools.ImageStorage;
import tools.SharedBuffer;
import tortevan.es.core.R;

@RunWith(RobolectricTestRunner.class)
public class LookLayoutTest {

    /**
     * Started in setUp and stopped in tearDown, so each test sees only its own seeded data.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // Core needs a context before any seeding or screen runs; a plain throwaway Activity is
        // enough.
        StandIn.initCore(Robolectric.buildActivity(Activity.class).setup().get());
        StandIn.seed("pat@site.example", "Pat", 2);
        // seed returns the account's token, which the two requests below pass as the token
        // parameter.
        String lee = StandIn.seed("lee@site.example", "Lee", 0);
        // One like and one comment on picture 2 from this token are what make both counters read
        // "1" in the first test.
        StandIn.get("xml/addlike.php?pic=2&token=" + lee);
        StandIn.get("xml/add_cmnt.php?pic=2&token=" + lee + "&text=nice");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the picture the way the lists do: through SharedBuffer, by bufID. */
    private LookLayout open(long pic) throws Exception {
        // Fetches the picture's record from the server by id and takes the first match.
        return open(StandIn.pictures(String.valueOf(pic)).get(0));
    }

    private LookLayout open(UPicture picture) {
        // The returned int is the only thing handed to the screen; it reads the picture back from
        // the buffer.
        int bufID = SharedBuffer.getInstance().push(picture);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LookLayout.class).putExtra("bufID", bufID);
        return Robolectric.buildActivity(LookLayout.class, i).setup().get();
    }

    private static boolean counted(Activity act) {
        // Both icons become visible only once the counters have loaded, so this doubles as a
        // readiness check.
        return act.findViewById(R.id.imageHeart).getVisibility() == View.VISIBLE
                && act.findViewById(R.id.imageCmnt).getVisibility() == View.VISIBLE;
    }

    /** The downloaded picture is shown, not the loading stub. */
    private static boolean shown(ImageView v) {
        Drawable d = v.getDrawable();
        // A bitmap decoded from downloaded bytes has no resource id, so it differs from the
        // super_stub placeholder.
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null
                && shadowOf(d).getCreatedFromResId() != R.drawable.super_stub;
    }

    @Test
    public void showsThePictureItsAuthorAndCounters() throws Exception {
        LookLayout act = open(2);
        TextView author = act.findViewById(R.id.textAuthorName);
        ImageView img = act.findViewById(R.id.previewImgView);
        // Author name, counters and image load separately; waiting on all three keeps the counter
        // asserts below from racing.
        StandIn.waitFor(() -> counted(act) && "Pat".equals(author.getText().toString()) && shown(img));
        assertEquals("1", ((TextView) act.findViewById(R.id.textLikesCnt)).getText().toString());
        assertEquals("1", ((TextView) act.findViewById(R.id.textCmntCnt)).getText().toString());

        act.findViewById(R.id.wrap_btn).performClick();
        assertTrue(act.isFinishing());
        // a bufID that resolves to nothing closes the screen
        Intent none = new Intent(act, LookLayout.class).putExtra("bufID", 100000);
        // No buffer entry is pushed for this id, so the screen has nothing to show and finishes
        // during setup.
        assertTrue(Robolectric.buildActivity(LookLayout.class, none).setup().get().isFinishing());
    }

    @Test
    public void showsAndCachesAPictureSentWithoutALength() throws Exception {
        // a host that sends the picture chunked, with no Content-Length
        byte[] png = Files.readAllBytes(new File("stubs/content/1/f1.png").toPath());
        // Port 0 lets the system pick a free port, read back below through getAddress().getPort().
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.createContext("/", ex -> {
            // A response length of 0 makes HttpServer use chunked transfer encoding, so no
            // Content-Length header is sent.
            ex.sendResponseHeaders(200, 0);
            // Closing the body stream ends the chunked response.
            try (OutputStream out = ex.getResponseBody()) {
                out.write(png);
            }
        });
        host.start();
        try {
            UPicture picture = StandIn.pictures("2").get(0);
            // The "/" context answers any path, so only host and port need to point at the local
            // server.
            picture.path = "http://127.0.0.1:" + host.getAddress().getPort() + "/img/2.png";
            LookLayout act = open(picture);
            ImageView img = act.findViewById(R.id.previewImgView);
            StandIn.waitFor(() -> shown(img));
            // A non-null file name means the downloaded bytes were also stored under the picture's
            // path.
            assertNotNull(ImageStorage.getFileName(picture.path, act));
        } finally {
            // In finally so the port is freed even when an assertion above fails.
            host.stop(0);
        }
    }

    @Test
    public void shareOffersThePicturesLink() throws Exception {
        LookLayout act = open(1);
        act.findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared link is BASE followed by "v/" and the picture's id.
        assertEquals(StandIn.BASE + "v/1", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aStaleSessionOnLikeSignsOut() throws Exception {
        // A token the server does not know, so the like request is rejected.
        Core.setSid("stale", 2);
        LookLayout act = open(1);
        StandIn.waitFor(() -> counted(act));
        act.findViewById(R.id.likePanel).performClick();
        // The server's error text is shown as a toast before the sign-out checks below.
        StandIn.waitFor(() -> "98 session expired".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Core.getInstance().isSigned());
        assertNull(Core.getInstance().getPreferences().getAuthToken());
        // The rejected request must leave no like on picture 1.
        assertTrue(server.likes().stream().noneMatch(l -> l.pic == 1));
    }
}

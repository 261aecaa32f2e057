/*
 * Tests the store screen against a stub server and a test BillingClient whose products and
 * purchase outcomes each test sets. It covers buying the sticker pack after one cancelled attempt,
 * restoring a purchase the server already holds after signing in, and removing ads, checked
 * through the picture viewer's banner and the editor's shared image. Store rows are rebuilt from
 * the ListView adapter on every read, so assertions always see the current state. setUp and
 * tearDown both reset bought goods, and tearDown also turns ads back on, because purchase state
 * and Core's ads flag would otherwise carry into the next test.
 */
package layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Adapters.StickerRecycleAdapter;

import DataHelpers.FramesHelper;
import DataHelpers.GoodsHelper;
import DataHelpers.StickersHelper;

import LanreRa.frameInfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;

import core.Core;

import data.UPicture;

import java.io.File;
import java.nio.file.Files;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import testutil.StandIn;
import tools.Preferences;
import tools.SharedBuffer;
import tortevan.es.R;
import tortevan.es.vintage.StartScreen;

@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {

    /**
     * Started per test; its purchases() and users() lists are what the tests check server-side
     * effects against.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        StandIn.initCore(first);
        // Clears any goods recorded as bought before the store is opened.
        StandIn.resetGoods(first);
    }

    @After
    public void tearDown() throws Exception {
        // later tests start with nothing bought, as a fresh install does
        StandIn.resetGoods(RuntimeEnvironment.getApplication());
        // The remove-ads test switches Core's ad flag, so it is turned back on here.
        Core.getInstance().HideAds(false);
        server.stop();
    }

    /** The store as the start screen's store button opens it. */
    private StoreActivity openStore() {
        // Opens the store through the start screen's button, so the store gets exactly the Intent
        // that button builds.
        StartScreen start = Robolectric.buildActivity(StartScreen.class).setup().get();
        start.findViewById(tortevan.es.vintage.R.id.store_btn).performClick();
        Intent store = shadowOf(start).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        StoreActivity act = Robolectric.buildActivity(StoreActivity.class, store).setup().get();
        // Runs work posted to the main looper so the list is filled before callers read rows.
        shadowOf(Looper.getMainLooper()).idle();
        return act;
    }

    /** Row pos of the store list (0 is the empty header). */
    private static View row(StoreActivity act, int pos) {
        ListView list = act.findViewById(R.id.list);
        // Asks the adapter for a new view with no recycled view, so each call reflects the
        // adapter's current state. Tests call row again after each change instead of keeping an
        // old view.
        return list.getAdapter().getView(pos, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the paid sticker shown first in the sticker screen's category rows. */
    private static StickerActivity tapPaidSticker() {
        StickerActivity act = Robolectric.buildActivity(StickerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = act.findViewById(R.id.list);
        StickerRecycleAdapter adapter = (StickerRecycleAdapter) list.getAdapter();
        StickersHelper sh = StickersHelper.getInstance(act);
        for (int pos = 0; pos < adapter.getItemCount(); pos++) {
            // The rows list types in reverse order: with 3 types, position 0 shows type 2 and
            // position 2 shows type 0.
            int type = adapter.getItemCount() - 1 - pos;
            // Binds each row by hand, because the RecyclerView is not laid out in the test.
            StickerRecycleAdapter.RowHolder holder = adapter.onCreateViewHolder(list, 0);
            adapter.onBindViewHolder(holder, pos);
            // Child 1 of a row is the strip that holds that type's sticker views.
            LinearLayout strip = (LinearLayout) ((LinearLayout) holder.itemView).getChildAt(1);
            for (int k = 0; k < strip.getChildCount(); k++) {
                // The strip is newest first too: with 5 stickers, child 0 shows sticker 4.
                int num = sh.getStickersCount(type) - 1 - k;
                // A nonzero paid marks a paid sticker; the first one found is tapped.
                if (sh.getSticker(type, num).paid != 0) {
                    strip.getChildAt(k).performClick();
                    return act;
                }
            }
        }
        // Fails the test if no category holds a paid sticker.
        throw new AssertionError("no paid sticker");
    }

    @Test
    public void buyingStickersUnlocksThemAndRecordsThePurchaseOnTheServer() throws Exception {
        // The test billing client knows these two product ids. Once Play details load, the first
        // two rows show the ids as titles, which is what the wait below checks.
        BillingClient.setTestProducts(Arrays.asList("remove_ads", "stickers_pack"));
        StandIn.signIn("ann@site.example", "Ann");
        StoreActivity store = openStore();
        StandIn.waitFor(() -> text(row(store, 2), R.id.textView1).equals("stickers_pack"));
        shadowOf(Looper.getMainLooper()).idle();
        // Row 1's image has been loaded.
        assertNotNull(((ImageView) row(store, 1).findViewById(R.id.imageView1)).getDrawable());
        assertEquals("Retro Frames", text(row(store, 3), R.id.textView1));

        // Play cancels: nothing changes
        row(store, 2).findViewById(R.id.buy_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(row(store, 2).findViewById(R.id.buy_btn).isEnabled());
        assertFalse(GoodsHelper.getInstance(store).isPurchasedStickers());
        assertTrue(server.purchases().isEmpty());
        StickerActivity locked = tapPaidSticker();
        assertFalse(locked.isFinishing());
        // A locked sticker leaves the sticker screen open and shows a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Play completes the purchase
        BillingClient.addTestPurchase("stickers_pack");
        row(store, 2).findViewById(R.id.buy_btn).performClick();
        // The button turns off once the purchase is recorded, which happens asynchronously.
        StandIn.waitFor(() -> !row(store, 2).findViewById(R.id.buy_btn).isEnabled());
        StubServer.Purchase p = server.purchases().get(0);
        // The server record carries good 102, the signed-in account's id and the purchase
        // reference from the test billing client.
        assertEquals(102, p.good);
        assertEquals(server.users().get(0).id, p.uid);
        assertEquals("GPA.test.1", p.reference);
        assertEquals("Purchased", ((Button) row(store, 2).findViewById(R.id.buy_btn)).getText().toString());
        // Buying stickers leaves the remove-ads row on sale.
        assertTrue(row(store, 1).findViewById(R.id.buy_btn).isEnabled());
        StickerActivity unlocked = tapPaidSticker();
        assertTrue(unlocked.isFinishing());
        // An unlocked sticker closes the sticker screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(unlocked).getResultCode());
    }

    @Test
    public void restoreAfterSigningInUnlocksWhatTheServerHolds() throws Exception {
        String token = StandIn.signIn("ann@site.example", "Ann");
        // Records a purchase of good 102 for this account directly on the server, without going
        // through billing.
        StandIn.get("xml/add_purch.php?good=102&token=" + token + "&reference=GPA.old&platform=1");
        // signed out on this device
        new Preferences(RuntimeEnvironment.getApplication()).saveAuthToken(null);
        StoreActivity store = openStore();
        assertFalse(Core.getInstance().isSigned());
        // Play knows no products here: the names and descriptions are the app's own
        assertEquals("Remove ads", text(row(store, 1), R.id.textView1));
        assertEquals(store.getString(R.string.goods_1_desc), text(row(store, 2), R.id.text));
        assertTrue(row(store, 2).findViewById(R.id.buy_btn).isEnabled());

        // Restore while signed out opens the login selector.
        row(store, 2).findViewById(R.id.restore).performClick();
        Intent login = shadowOf(store).getNextStartedActivity();
        assertEquals(LoginSelectorLayout.class.getName(), login.getComponent().getClassName());
        LoginSelectorLayout signIn = Robolectric.buildActivity(LoginSelectorLayout.class, login).setup().get();
        ((EditText) signIn.findViewById(tortevan.es.core.R.id.email_txt)).setText("ann@site.example");
        ((EditText) signIn.findViewById(tortevan.es.core.R.id.pass_txt)).setText("secret1");
        signIn.findViewById(tortevan.es.core.R.id.signin_btn).performClick();
        // Signing in triggers the restore. The stickers row turns off, remove-ads stays unbought,
        // and no second purchase is posted.
        StandIn.waitFor(() -> !row(store, 2).findViewById(R.id.buy_btn).isEnabled());
        assertTrue(GoodsHelper.getInstance(store).isPurchasedStickers());
        assertFalse(GoodsHelper.getInstance(store).isAdsRemoved());
        assertEquals(1, server.purchases().size());
    }

    /** The banner of the picture viewer. */
    private static int lookBanner() {
        // A picture whose image URLs point at the stub server. It is passed to LookLayout through
        // SharedBuffer, and only its buffer id goes in the Intent.
        UPicture pic = new UPicture(24, 1, 1, 1, StandIn.BASE + "img/1.png", StandIn.BASE + "img/t/1.png", "", 0, 0, 0, "", "", 1);
        Intent look = new Intent().putExtra("bufID", SharedBuffer.getInstance().push(pic));
        LookLayout act = Robolectric.buildActivity(LookLayout.class, look).setup().get();
        return act.findViewById(tortevan.es.core.R.id.adViewLook).getVisibility();
    }

    /** The editor's picture as the share button writes it (frame 0 of type 1, nothing put in). */
    private static Bitmap sharedPicture(frameInfo frame) {
        MainActivity editor = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("frame_info", frame)).setup().get();
        // Waits until the editor's static drawing view has a bitmap before sharing.
        StandIn.waitFor(() -> MainActivity.dw.getBitmap() != null);
        File temp = new File(editor.getExternalCacheDir(), "Temp");
        editor.findViewById(R.id.share_btn).performClick();
        // Sharing writes a .jpg into the Temp folder asynchronously, so the test polls until one
        // exists.
        StandIn.waitFor(() -> temp.list((d, n) -> n.endsWith(".jpg")) != null && temp.list((d, n) -> n.endsWith(".jpg")).length > 0);
        File saved = temp.listFiles((d, n) -> n.endsWith(".jpg"))[0];
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        // Deleted so the next call's wait cannot pick up this file.
        saved.delete();
        return picture;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bannersAndTheWatermarkGoOnceAdsAreRemoved() throws Exception {
        frameInfo frame = FramesHelper.getInstance(RuntimeEnvironment.getApplication()).getFrame(1, 0);
        File cached = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "frames/1/" + frame.name);
        cached.getParentFile().mkdirs();
        // Copies the stub frame file into the external cache under frames/1.
        Files.copy(new File("stubs/content/1/" + frame.name).toPath(), cached.toPath());
        BillingClient.setTestProducts(Arrays.asList("remove_ads", "stickers_pack"));
        StoreActivity store = openStore();
        StandIn.waitFor(() -> text(row(store, 1), R.id.textView1).equals("remove_ads"));
        shadowOf(Looper.getMainLooper()).idle();
        // Before the purchase the banner shows, and the picture shared next carries the watermark.
        assertEquals(View.VISIBLE, lookBanner());
        Bitmap marked = sharedPicture(frame);

        BillingClient.addTestPurchase("remove_ads");
        row(store, 1).findViewById(R.id.buy_btn).performClick();
        StandIn.waitFor(() -> !row(store, 1).findViewById(R.id.buy_btn).isEnabled());
        assertTrue(GoodsHelper.getInstance(store).isAdsRemoved());
        assertFalse(GoodsHelper.getInstance(store).isPurchasedStickers());
        // The banner hides as soon as the purchase completes.
        assertEquals(View.GONE, lookBanner());
        // a new process: ads are hidden again from the start screen on
        Core.getInstance().HideAds(false);
        // Setting up the start screen must hide ads again from the stored purchase, since the flag
        // was just reset.
        Robolectric.buildActivity(StartScreen.class).setup();
        assertEquals(View.GONE, lookBanner());
        Bitmap clean = sharedPicture(frame);

        // the watermark sits at the bottom-left corner, over the 17 lowest rows
        int h = clean.getHeight();
        // The 96 by 17 pixel bottom-left strip must differ by a mean above 20 per channel, while
        // everything from x 120 rightwards stays under 3.
        assertTrue(diff(marked, clean, 0, h - 17, 96, h) > 20);
        assertTrue(diff(marked, clean, 120, 0, clean.getWidth(), h) < 3);
    }

    /** Mean difference of the colour channels of two pictures inside a rectangle. */
    private static double diff(Bitmap a, Bitmap b, int left, int top, int right, int bottom) {
        long sum = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                int p = a.getPixel(x, y), q = b.getPixel(x, y);
                // Shifts 0, 8 and 16 pick the blue, green and red bytes of each ARGB pixel; alpha
                // is ignored.
                for (int shift = 0; shift < 24; shift += 8) sum += Math.abs((p >> shift & 0xff) - (q >> shift & 0xff));
            }
        }
        // The long sum avoids overflow. Dividing by 3 times the area gives the mean per channel
        // from 0 to 255; for a 96 by 17 area the divisor is 4896.
        return sum / (3.0 * (right - left) * (bottom - top));
    }
}

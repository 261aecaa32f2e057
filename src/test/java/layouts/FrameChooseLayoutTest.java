/*
 * Tests the frame chooser's side features: reporting a frame pick to the server, the store button,
 * the rating prompt after repeated picks, and the promo pages built from app lists. setUp starts
 * the stub server, initializes the core with a plain activity, calls StandIn.resetGoods and clears
 * Rater's cached context, so the counters are read again from the empty settings. openChooser
 * waits until the progress bar is invisible and the grid exists. pickFrame taps the first cell and
 * waits for the chooser to close. Singletons that hold their first context are made to reload
 * through forget.
 */
package layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import core.Core;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import testutil.StandIn;
import tools.PackageInfoHolder;
import tools.Preferences;
import tools.Rater;
import tortevan.es.R;
import tortevan.es.vintage.StartScreen;

@RunWith(RobolectricTestRunner.class)
public class FrameChooseLayoutTest {

    /**
     * Holds the separate content folder the promo test serves.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubServer server;
    /**
     * Context handed to the singletons in setUp and to PackageInfoHolder later on.
     */
    private Activity first;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        first = Robolectric.buildActivity(Activity.class).setup().get();
        StandIn.initCore(first);
        StandIn.resetGoods(first);
        // a fresh install: the rate counters are read again from the (empty) settings
        forget(Rater.getInstance(first));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Makes a singleton that keeps its first context load itself again on its next use. */
    private static void forget(Object singleton) throws ReflectiveOperationException {
        // getDeclaredField only finds fields declared on the singleton's own class, so contex must
        // be declared there and not inherited.
        Field f = singleton.getClass().getDeclaredField("contex");
        f.setAccessible(true);
        f.set(singleton, null);
    }

    /** The frame chooser, once its pages are built. */
    private static FrameChooseLayout openChooser() {
        FrameChooseLayout act = Robolectric.buildActivity(FrameChooseLayout.class).setup().get();
        // INVISIBLE, not GONE, is the state that marks the end of loading here.
        StandIn.waitFor(() -> act.findViewById(R.id.progressBar1).getVisibility() == View.INVISIBLE
                && act.findViewById(R.id.gridview) != null);
        return act;
    }

    /** Picks the first frame of the chooser's frame grid; the chooser closes with it. */
    private static void pickFrame() {
        FrameChooseLayout act = openChooser();
        GridView grid = act.findViewById(R.id.gridview);
        // Clicks with a view built by the adapter rather than a laid-out child, so the grid need
        // not have been drawn.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, grid.getAdapter().getItemId(0));
        StandIn.waitFor(act::isFinishing);
    }

    @Test
    public void frameChoiceIsReportedWithTheGenkey() throws Exception {
        // no genkey yet: nothing to report with
        pickFrame();
        // Signing in and starting StartScreen gives a genkey; once it exists, the earlier pick is
        // known to have sent nothing.
        StandIn.signIn("ann@site.example", "Ann");
        StartScreen start = Robolectric.buildActivity(StartScreen.class).setup().get();
        Preferences prefs = new Preferences(start);
        StandIn.waitFor(() -> !prefs.getGenKey().isEmpty());
        assertTrue(server.actions().isEmpty());

        pickFrame();
        // With a genkey, each pick sends one action carrying that key.
        StandIn.waitFor(() -> server.actions().size() == 1);
        assertEquals(prefs.getGenKey(), server.actions().get(0).genkey);
        // signed in: shifted by 100
        assertEquals(101, server.actions().get(0).act);

        Core.getInstance().signOut();
        pickFrame();
        StandIn.waitFor(() -> server.actions().size() == 2);
        // Signed out, the same pick is reported as 1, which is 100 less than the signed-in 101.
        assertEquals(1, server.actions().get(1).act);
    }

    @Test
    public void storeButtonOpensTheStoreForItsReturn() {
        FrameChooseLayout act = openChooser();
        View store = act.findViewById(R.id.store_btn);
        assertEquals(View.VISIBLE, store.getVisibility());
        store.performClick();
        var request = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(StoreActivity.class.getName(), request.intent.getComponent().getClassName());
        // The store is started for a result, with request code 2004.
        assertEquals(2004, request.requestCode);
    }

    @Test
    public void afterThreeFramePicksTheChooserAsksForARating() throws Exception {
        // Each of the three rounds opens a chooser that must not yet show the prompt and then
        // picks a frame; only the fourth open shows the prompt.
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, openChooser().findViewById(R.id.rateme).getVisibility());
            pickFrame();
        }
        FrameChooseLayout act = openChooser();
        View prompt = act.findViewById(R.id.rateme);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        // Tapping rate hides the prompt and opens this app's market page.
        act.findViewById(R.id.rate_btn).performClick();
        assertEquals(View.GONE, prompt.getVisibility());
        Intent market = shadowOf(act).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=tortevan.es.vintage"), market.getData());
        // asked once: not again
        assertEquals(View.GONE, openChooser().findViewById(R.id.rateme).getVisibility());
    }

    @Test
    public void promoPagesShowTheBundledAppListThenTheServedOne() throws Exception {
        // a content server that has no app list yet
        server.stop();
        // Only speedtest.file is copied, so the new server has no tools lists at all.
        File content = tmp.newFolder("content");
        Files.copy(new File("stubs/content/speedtest.file").toPath(), content.toPath().resolve("speedtest.file"));
        // Restarted on port 8089, serving only that folder.
        server = StubServer.start(8089, null, content);
        // PackageInfoHolder forgets its context, so it reloads and falls back to the bundled list.
        forget(PackageInfoHolder.getInstance(first));

        FrameChooseLayout act = openChooser();
        ViewPager pager = act.findViewById(R.id.pager_fra);
        // Three pages, opening on page 1; page 0 advertises an app and page 2 is the HD page.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // the advertised app: the list's preferred one, not installed
        assertEquals("Retro", pager.getAdapter().getPageTitle(0));
        assertEquals("Retro Frames", ((TextView) act.findViewById(R.id.AdbTitleTextView)).getText().toString());
        assertEquals("Retro frames,\nstickers and effects", ((TextView) act.findViewById(R.id.AdvDescTextView)).getText().toString());
        assertEquals(act.getString(R.string.btn_buy), ((TextView) act.findViewById(R.id.buy_btn)).getText().toString());
        // with a market app installed, "install" opens the advertised app's page there
        ComponentName market = new ComponentName("com.android.vending", "com.android.vending.Details");
        // Registers an activity for VIEW on the market scheme so the install click resolves to it.
        IntentFilter details = new IntentFilter(Intent.ACTION_VIEW);
        details.addCategory(Intent.CATEGORY_DEFAULT);
        details.addDataScheme("market");
        shadowOf(act.getPackageManager()).addActivityIfNotPresent(market);
        shadowOf(act.getPackageManager()).addIntentFilterForActivity(market, details);
        act.findViewById(R.id.install_btn).performClick();
        assertEquals(Uri.parse("market://details?id=tortevan.es.retro"), shadowOf(act).getNextStartedActivity().getData());
        // the HD page
        assertEquals(act.getString(R.string.hd_txt), pager.getAdapter().getPageTitle(2));
        // The HD page is HTML loaded with a base URL and is only checked for containing the
        // expected name.
        assertTrue(shadowOf((WebView) act.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data.contains("Vintage Frames HD"));
        assertEquals(act.getString(R.string.btn_install), ((TextView) act.findViewById(R.id.okBtn)).getText().toString());

        // the server's list, with its own texts, is read on the next start
        Path tools = Files.createDirectory(content.toPath().resolve("tools"));
        // apps.xml and ads.xml are copied unchanged, while the description file gets a renamed app
        // so the served list can be told from the bundled one.
        for (String f : new String[] {"apps.xml", "ads.xml"})
            Files.copy(new File("stubs/content/tools/" + f).toPath(), tools.resolve(f));
        Files.writeString(tools.resolve("apps_desc_0.xml"), Files.readString(new File("stubs/content/tools/apps_desc_0.xml").toPath())
                .replace("a_name=\"Retro Frames\"", "a_name=\"Retro Frames 2\""));
        // Forgotten again so the holder reloads, now from the server; the load is asynchronous, so
        // this waits until getPkgInfo(2) carries the new name.
        forget(PackageInfoHolder.getInstance(first));
        StandIn.waitFor(() -> "Retro Frames 2".equals(PackageInfoHolder.getInstance(first).getPkgInfo(2).aName));
        act = openChooser();
        // A chooser opened after that shows the server's text.
        assertEquals("Retro Frames 2", ((TextView) act.findViewById(R.id.AdbTitleTextView)).getText().toString());
    }
}

/*
 * Checks the info screens. StartScreen's info button opens Info2Activity, whose list rows open web
 * pages through InternalWeb and a feedback mail chooser. InfoActivity shows the bundled legal page
 * and the version line. VERSION is formatted at test time with the default SimpleDateFormat from a
 * fixed instant, so the expected text follows the default locale of the run.
 */
package layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tortevan.es.R;
import tortevan.es.vintage.StartScreen;

@RunWith(RobolectricTestRunner.class)
public class Info2ActivityTest {

    private static final String VERSION = "Version 5.6 at " + SimpleDateFormat.getInstance().format(new Date(1727644154411L));

    /** Taps row pos of the info list and returns what it starts. */
    private static Intent tap(Info2Activity act, int pos) {
        ListView list = act.findViewById(R.id.listView1);
        // The click goes to a view built by the adapter, and the started intent is taken off the
        // shadow's queue, so each tap consumes one intent.
        list.getAdapter().getView(pos, null, list).performClick();
        return shadowOf(act).getNextStartedActivity();
    }

    /** The page InternalWeb, which the app's own link scheme reaches, loads for the link. */
    private static String webPage(Info2Activity act, Intent link) {
        // Resolving the link through the package manager proves InternalWeb is registered for it;
        // that activity is then built with the link, and its WebView's last loaded URL is
        // returned.
        assertEquals(InternalWeb.class.getName(), act.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        InternalWeb web = Robolectric.buildActivity(InternalWeb.class, link).setup().get();
        return shadowOf((WebView) web.findViewById(tortevan.es.core.R.id.webView1)).getLastLoadedUrl();
    }

    @Test
    public void infoListOpensTheWebPagesAndTheFeedbackMail() {
        StartScreen start = Robolectric.buildActivity(StartScreen.class).setup().get();
        start.findViewById(tortevan.es.vintage.R.id.info_btn).performClick();
        Intent opened = shadowOf(start).getNextStartedActivity();
        assertEquals(Info2Activity.class.getName(), opened.getComponent().getClassName());
        Info2Activity act = Robolectric.buildActivity(Info2Activity.class, opened).setup().get();
        ListView list = act.findViewById(R.id.listView1);
        // Eleven rows: row 0 is a disabled header and row 10 carries the version.
        assertEquals(11, list.getAdapter().getCount());
        assertTrue(!list.getAdapter().isEnabled(0));
        View version = list.getAdapter().getView(10, null, list);
        assertEquals(VERSION, ((TextView) version.findViewById(R.id.item_subtitle)).getText().toString());

        // Rows 1, 2 and 8 open pages, and the last of these has the version number in its path.
        assertEquals("http://www.framestudio.example/minfo/terms/1.html", webPage(act, tap(act, 1)));
        assertEquals("http://www.framestudio.example/minfo/privacy.html", webPage(act, tap(act, 2)));
        assertEquals("http://www.framestudio.example/minfo/whatsnew/1/5.6.html", webPage(act, tap(act, 8)));

        // Row 9 wraps a SEND intent in a chooser; the mail itself is the chooser's EXTRA_INTENT.
        Intent chooser = tap(act, 9);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@site.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Vintage Frames feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aboutScreenShowsTheLegalPageAndTheVersion() throws Exception {
        InfoActivity act = Robolectric.buildActivity(InfoActivity.class).setup().get();
        String page = shadowOf((WebView) act.findViewById(R.id.webView1)).getLastLoadedUrl();
        assertEquals("file:///android_asset/legal.html", page);
        // The asset is opened directly to check its content, apart from the URL check above.
        try (InputStream legal = act.getAssets().open("legal.html")) {
            assertTrue(new String(legal.readAllBytes(), "UTF-8").contains("Vintage Frames"));
        }
        assertEquals(VERSION, ((TextView) act.findViewById(R.id.textView1)).getText().toString());
    }
}

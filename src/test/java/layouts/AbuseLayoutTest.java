/*
 * Robolectric tests of the abuse report form against a local stub server. The form is reached the
 * way a user reaches it, from a picture's menu, and the reports stored on the server are then
 * checked. setUp starts the server, sets Core up on a fresh activity and seeds two accounts. It
 * keeps the value returned for the second account, which the first test passes to Core.setSid.
 * tearDown stops the server.
 */
package layouts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;

import core.Core;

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
import tools.SharedBuffer;
import tortevan.es.core.R;

@RunWith(RobolectricTestRunner.class)
public class AbuseLayoutTest {

    private StubServer server;
    private String lee;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.initCore(Robolectric.buildActivity(Activity.class).setup().get());
        StandIn.seed("pat@site.example", "Pat", 1);
        lee = StandIn.seed("lee@site.example", "Lee", 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The report form as the picture's menu opens it. */
    private AbuseLayout openFromMenu() throws Exception {
        // The first picture from the server's list goes into SharedBuffer, and its buffer id is
        // how LookLayout is told which picture to show.
        int bufID = SharedBuffer.getInstance().push(StandIn.pictures("1").get(0));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LookLayout.class).putExtra("bufID", bufID);
        LookLayout look = Robolectric.buildActivity(LookLayout.class, i).setup().get();
        look.findViewById(R.id.menu_btn).performClick();
        // The menu is the latest popup, and its first row is taken to be the report entry.
        // Reordering the menu breaks both tests.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView()).getChildAt(0).performClick();
        // The form is built from the intent LookLayout started, just as the app would launch it.
        return Robolectric.buildActivity(AbuseLayout.class, shadowOf(look).getNextStartedActivity()).setup().get();
    }

    @Test
    public void theServerHoldsTheReportWithTheChosenReason() throws Exception {
        // Signed in as user 2 with spinner position 2, so the stored report must show picture 1,
        // uid 2 and reason 2.
        Core.setSid(lee, 2);
        AbuseLayout act = openFromMenu();
        ((Spinner) act.findViewById(R.id.spinner)).setSelection(2);
        act.findViewById(R.id.signon_btn).performClick();
        // Sending does not finish within performClick, so the test waits until the form finishes
        // itself.
        StandIn.waitFor(act::isFinishing);
        assertEquals(act.getString(R.string.abuse_thanks), ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.abuses().size());
        StubServer.Abuse a = server.abuses().get(0);
        assertEquals(1, a.pic);
        assertEquals(2, a.uid);
        assertEquals(2, a.reason);
    }

    @Test
    public void aSignedOutReporterSignsInFirst() throws Exception {
        AbuseLayout act = openFromMenu();
        act.findViewById(R.id.signon_btn).performClick();
        // With no session, the send button leads to the login screen first.
        LoginSelectorLayout login = Robolectric.buildActivity(LoginSelectorLayout.class,
                shadowOf(act).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.email_txt)).setText("lee@site.example");
        ((EditText) login.findViewById(R.id.pass_txt)).setText("secret1");
        login.findViewById(R.id.signin_btn).performClick();
        StandIn.waitFor(act::isFinishing);
        assertEquals(2, server.abuses().get(0).uid);
        // The spinner was left untouched, so reason 0 is stored. The report is sent only once the
        // login succeeds.
        assertEquals(0, server.abuses().get(0).reason);
        assertEquals(act.getString(R.string.abuse_thanks), ShadowToast.getTextOfLatestToast());
    }
}

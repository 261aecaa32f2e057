/*
 * Drives registration through Robolectric against a stub server. Before each test it seeds one
 * existing account, signs out, hooks the login selector's static done callback, taps the
 * selector's register button and keeps the Intent that tap starts. Every RegisterLayout in the
 * tests is built from that Intent, so it sees the same extras a real launch from the login screen
 * would pass. The tests cover a successful sign-up that ends signed in, field checks and a refused
 * duplicate email, and the terms link opening the in-app web viewer.
 */
package layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import core.Core;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import testutil.StandIn;
import tortevan.es.core.R;

@RunWith(RobolectricTestRunner.class)
public class RegisterLayoutTest {

    /**
     * Started in setUp and stopped in tearDown, so each test gets its own stub server.
     */
    private StubServer server;
    /**
     * Set only by the done callback; tests poll it with waitFor because completion arrives
     * asynchronously.
     */
    private boolean done;
    private LoginSelectorLayout login;
    private Intent registerIntent;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.initCore(Robolectric.buildActivity(Activity.class).setup().get());
        StandIn.seed("ann@site.example", "Ann", 0);
        // Starts every test signed out, so the refusal test can assert that isSigned is still
        // false at the end.
        Core.getInstance().signOut();
        // doneCallBack is static, so it is replaced in each setUp and always writes this test
        // instance's field.
        LoginSelectorLayout.doneCallBack = () -> done = true;
        login = Robolectric.buildActivity(LoginSelectorLayout.class).setup().get();
        login.findViewById(R.id.register).performClick();
        // Kept once and reused for every RegisterLayout built later, including two builds in one
        // test.
        registerIntent = shadowOf(login).getNextStartedActivity();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a new register screen each call, types the three fields and taps sign-on, then
     * returns without waiting, because callers wait for whatever outcome they expect.
     */
    private RegisterLayout fill(String email, String pass, String name) {
        RegisterLayout act = Robolectric.buildActivity(RegisterLayout.class, registerIntent).setup().get();
        ((EditText) act.findViewById(R.id.email_txt)).setText(email);
        ((EditText) act.findViewById(R.id.pass_txt)).setText(pass);
        ((EditText) act.findViewById(R.id.name_txt)).setText(name);
        act.findViewById(R.id.signon_btn).performClick();
        return act;
    }

    @Test
    public void registerSignsTheNewAccountIn() {
        RegisterLayout act = fill("cat@site.example", "secret12", "Cat Wise");
        StandIn.waitFor(act::isFinishing);
        // The register screen finishes with result code 100. Robolectric does not deliver results
        // between activities, so the next line hands it to the login screen by hand.
        assertEquals(100, shadowOf(act).getResultCode());
        shadowOf(login).receiveResult(registerIntent, 100, null);
        StandIn.waitFor(() -> done);
        // Index 1 because the account seeded in setUp sits at index 0.
        StubServer.User cat = server.users().get(1);
        assertEquals("cat@site.example", cat.email);
        assertEquals("secret12", cat.pass);
        assertEquals("Cat Wise", cat.name);
        // Core's pid must equal the server id of the new account, which shows the sign-in used
        // that account.
        assertEquals(cat.id, Core.getPid());
        assertEquals("Cat Wise", Core.getInstance().getUser().name);
        assertTrue(login.isFinishing());
    }

    @Test
    public void badFieldsAndATakenEmailAreRefused() {
        // All three values fail client-side checks, so errors appear on all three fields at once
        // without waiting.
        RegisterLayout act = fill("cat@site", "12345", "Ca");
        assertNotNull(((EditText) act.findViewById(R.id.email_txt)).getError());
        assertNotNull(((EditText) act.findViewById(R.id.pass_txt)).getError());
        assertNotNull(((EditText) act.findViewById(R.id.name_txt)).getError());

        RegisterLayout taken = fill("ann@site.example", "secret12", "Ann Two");
        // The server's refusal only shows as a toast, so the test polls the latest toast text.
        StandIn.waitFor(() -> "This email already registred".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(taken.isFinishing());
        // Still only the seeded account, so nothing was created.
        assertEquals(1, server.users().size());
        assertFalse(Core.getInstance().isSigned());
    }

    @Test
    public void termsLinkOpensTheTermsPage() {
        RegisterLayout act = Robolectric.buildActivity(RegisterLayout.class, registerIntent).setup().get();
        TextView terms = act.findViewById(R.id.termsText);
        // Takes the first URLSpan in the terms text. Clicking it starts an activity; the test
        // resolves that Intent to check InternalWeb handles it, then builds InternalWeb with it to
        // read the URL its WebView loaded.
        URLSpan link = ((Spanned) terms.getText()).getSpans(0, terms.getText().length(), URLSpan.class)[0];
        link.onClick(terms);
        Intent view = shadowOf(act).getNextStartedActivity();
        ResolveInfo target = act.getPackageManager().resolveActivity(view, 0);
        assertEquals(InternalWeb.class.getName(), target.activityInfo.name);
        InternalWeb web = Robolectric.buildActivity(InternalWeb.class, view).setup().get();
        assertEquals("http://www.framestudio.example/minfo/terms/1.html",
                shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl());
    }
}

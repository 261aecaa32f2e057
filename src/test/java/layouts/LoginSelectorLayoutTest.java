/*
 * Tests sign-in through LoginSelectorLayout: by email and password, through the Facebook and VK
 * SDKs with test accounts, and the restore-password link. setUp registers one account on the stub
 * server and then signs out, so that account is user 0 and a new social account becomes user 1.
 * tearDown clears both SDK test accounts. Success is seen through the static doneCallBack, which
 * open() installs before each activity. A new social account passes through ConfirmRegisterLayout,
 * and its result is fed back to the selector before done is awaited.
 */
package layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.facebook.login.LoginManager;
import com.vk.api.sdk.VK;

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
public class LoginSelectorLayoutTest {

    private StubServer server;
    /**
     * Set by doneCallBack and cleared on every open, so a second sign-in within one test waits
     * afresh.
     */
    private boolean done;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.initCore(Robolectric.buildActivity(Activity.class).setup().get());
        // Registered straight on the server; the sign-out after it makes each test start from a
        // signed-out core.
        StandIn.get("xml/register.php?login=ann@site.example&pass=secret1&name=Ann&device=test");
        Core.getInstance().signOut();
    }

    @After
    public void tearDown() {
        LoginManager.setTestAccount(null, null, null, null);
        VK.setTestAccount(0, null, null, null, null);
        server.stop();
    }

    private LoginSelectorLayout open() {
        done = false;
        // The callback is static and is replaced for each activity, so the latest lambda writes
        // this test's field.
        LoginSelectorLayout.doneCallBack = () -> done = true;
        return Robolectric.buildActivity(LoginSelectorLayout.class).setup().get();
    }

    private LoginSelectorLayout signIn(String email, String pass) {
        LoginSelectorLayout act = open();
        ((EditText) act.findViewById(R.id.email_txt)).setText(email);
        ((EditText) act.findViewById(R.id.pass_txt)).setText(pass);
        act.findViewById(R.id.signin_btn).performClick();
        return act;
    }

    @Test
    public void signInWithEmailAndPasswordLoadsTheUser() {
        LoginSelectorLayout act = signIn("ann@site.example", "secret1");
        StandIn.waitFor(() -> done);
        assertTrue(Core.getInstance().isSigned());
        // The core's pid is the server id of the registered user.
        assertEquals(server.users().get(0).id, Core.getPid());
        assertEquals("Ann", Core.getInstance().getUser().name);
        assertTrue(act.isFinishing());
    }

    @Test
    public void wrongPasswordSaysSo() {
        // A wrong password shows the login error toast and leaves the activity open, signed out
        // and with done unset.
        LoginSelectorLayout act = signIn("ann@site.example", "wrongpass");
        String expected = act.getString(R.string.wrong_auth_login_pass);
        StandIn.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Core.getInstance().isSigned());
        assertFalse(done);
        assertFalse(act.isFinishing());
    }

    @Test
    public void facebookSignInConfirmsTheNameOfANewAccountAndSignsAKnownOneStraightIn() {
        LoginManager.setTestAccount("1001", "Bob Stone", "bob@site.example", "");
        LoginSelectorLayout act = open();
        act.findViewById(R.id.facebook).performClick();
        // A new account first needs its name confirmed; peek polls for the started activity
        // without taking it off the queue.
        StandIn.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent confirmIntent = shadowOf(act).getNextStartedActivity();
        ConfirmRegisterLayout confirm = Robolectric.buildActivity(ConfirmRegisterLayout.class, confirmIntent).setup().get();
        EditText name = confirm.findViewById(R.id.user_name);
        // The confirm screen is prefilled with the Facebook name, and the edited name is what the
        // server keeps.
        assertEquals("Bob Stone", name.getText().toString());
        name.setText("Bobby");
        confirm.findViewById(R.id.confirm_btn).performClick();
        assertTrue(confirm.isFinishing());
        // The confirm screen's result is delivered back to the selector as its activity result.
        shadowOf(act).receiveResult(confirmIntent, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
        StandIn.waitFor(() -> done);
        // Index 1 is the new account, after the one from setUp.
        StubServer.User bob = server.users().get(1);
        assertEquals("1001", bob.fb);
        assertEquals("Bobby", bob.name);
        assertEquals(bob.id, Core.getPid());
        assertEquals("Bobby", Core.getInstance().getUser().name);

        // the account exists now: no confirmation, the same account
        Core.getInstance().signOut();
        LoginSelectorLayout again = open();
        again.findViewById(R.id.facebook).performClick();
        StandIn.waitFor(() -> done);
        // Nothing is started: a known account needs no confirmation, and the server gains no new
        // user.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals(bob.id, Core.getPid());
        assertEquals(2, server.users().size());
    }

    @Test
    public void facebookAccountWithoutAnEmailEndsSignedIn() {
        // This test account has an empty email.
        LoginManager.setTestAccount("1002", "Cy Lane", "", "");
        LoginSelectorLayout act = open();
        act.findViewById(R.id.facebook).performClick();
        StandIn.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent confirmIntent = shadowOf(act).getNextStartedActivity();
        // The confirm screen is not built; a result carrying only a name goes straight back to the
        // selector.
        shadowOf(act).receiveResult(confirmIntent, Activity.RESULT_OK, new Intent().putExtra("name", "Cy Lane"));
        StandIn.waitFor(() -> done);
        StubServer.User cy = server.users().get(1);
        assertEquals("1002", cy.fb);
        assertEquals(cy.id, Core.getPid());
    }

    @Test
    public void vkSignInConfirmsTheNameOfANewAccountAndSignsAKnownOneStraightIn() {
        // VK gives first and last name separately, and the confirm intent joins them with a space;
        // the avatar URL, query characters included, must reach the server unchanged.
        VK.setTestAccount(77, "Ivan", "Petrov", "ivan+vk@site.example", "http://127.0.0.1:8089/ava/a.jpg?x=1&y=2");
        LoginSelectorLayout act = open();
        act.findViewById(R.id.vk).performClick();
        StandIn.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent confirmIntent = shadowOf(act).getNextStartedActivity();
        assertEquals("Ivan Petrov", confirmIntent.getStringExtra("name"));
        shadowOf(act).receiveResult(confirmIntent, Activity.RESULT_OK, new Intent().putExtra("name", "Ivan P"));
        StandIn.waitFor(() -> done);
        StubServer.User ivan = server.users().get(1);
        assertEquals("77", ivan.vk);
        assertEquals("Ivan P", ivan.name);
        assertEquals("ivan+vk@site.example", ivan.email);
        assertEquals("http://127.0.0.1:8089/ava/a.jpg?x=1&y=2", ivan.photo);
        assertEquals(ivan.id, Core.getPid());

        Core.getInstance().signOut();
        LoginSelectorLayout again = open();
        again.findViewById(R.id.vk).performClick();
        StandIn.waitFor(() -> done);
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals(ivan.id, Core.getPid());
    }

    @Test
    public void restorePasswordOpensTheRestorePage() {
        LoginSelectorLayout act = open();
        act.findViewById(R.id.restore).performClick();
        // Restore opens InternalWeb for a result; building it from that intent shows the URL it
        // loads.
        Intent i = shadowOf(act).getNextStartedActivityForResult().intent;
        InternalWeb web = Robolectric.buildActivity(InternalWeb.class, i).setup().get();
        assertEquals("https://www.app.example/m/restorepass.php",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl());
    }
}

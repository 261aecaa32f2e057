package layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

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
    private boolean done;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.initCore(Robolectric.buildActivity(Activity.class).setup().get());
        StandIn.get("xml/register.php?login=ann@site.example&pass=secret1&name=Ann&device=test");
        Core.getInstance().signOut();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private LoginSelectorLayout signIn(String email, String pass) {
        LoginSelectorLayout.doneCallBack = () -> done = true;
        LoginSelectorLayout act = Robolectric.buildActivity(LoginSelectorLayout.class).setup().get();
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
        assertEquals(server.users().get(0).id, Core.getPid());
        assertEquals("Ann", Core.getInstance().getUser().name);
        assertTrue(act.isFinishing());
    }

    @Test
    public void wrongPasswordSaysSo() {
        LoginSelectorLayout act = signIn("ann@site.example", "wrongpass");
        String expected = act.getString(R.string.wrong_auth_login_pass);
        StandIn.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Core.getInstance().isSigned());
        assertFalse(done);
        assertFalse(act.isFinishing());
    }
}

/*
 * Checks how a sign-in request handles a raw reply body according to its result code. Each body is
 * fed straight to onResponse, and exactly one callback, ok or fail, must fire. Core is set up on a
 * fresh Robolectric activity before each test. The session state it keeps carries over from one
 * send to the next within the test.
 */
package interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import Requests.RequestSignIn;
import core.Core;
import data.AuthInfo;
import data.ErrorResponse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseXmlRequestTest {

    private final List<Object> replies = new ArrayList<>();

    private final IRequestCallback callback = new IRequestCallback() {
        public void onRequestOk(BaseRequestData data) { replies.add(data); }
        public void onRequestFail(ErrorResponse error) { replies.add(error); }
        public void onNewItems(BaseRequestData data) { }
    };

    /**
     * Builds a minimal reply whose result element carries the code, session id and user id, with
     * an empty data element.
     */
    private static String reply(int code, String sid, int uid) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><response><result code=\"" + code + "\" msg=\"m\" sid=\""
                + sid + "\" uid=\"" + uid + "\"/><data/></response>";
    }

    /**
     * Each call uses a new request with the same callback for ok and fail. replies is cleared
     * first, so index 0 is this reply's only answer. The request type is set by hand so the parsed
     * data can be checked to carry it.
     */
    private Object send(String body) {
        RequestSignIn r = new RequestSignIn();
        r.requestType = Core.REQUEST_SIGNIN;
        r.addOnOkCallback(callback);
        r.addOnFailCallback(callback);
        replies.clear();
        r.onResponse(body);
        assertEquals(1, replies.size());
        return replies.get(0);
    }

    @Before
    public void setUp() {
        Core.getInstance().Init(Robolectric.buildActivity(Activity.class).setup().get(), 1);
    }

    @Test
    public void replyIsDispatchedByItsCode() {
        // 0 opens a session and hands the parsed data on
        AuthInfo auth = (AuthInfo) send(reply(0, "s1", 7));
        assertEquals("s1", Core.getSid());
        assertEquals(7, Core.getPid());
        assertTrue(Core.getInstance().isSigned());
        assertEquals(Core.REQUEST_SIGNIN, auth.requestType);

        // 1111 succeeds without touching the session
        assertTrue(send(reply(1111, "", 0)) instanceof AuthInfo);
        assertEquals("s1", Core.getSid());

        // 2 (wrong password) fails and keeps the session
        assertEquals(2, ((ErrorResponse) send(reply(2, "", 0))).code);
        // Still signed in from the code-0 reply above, which is why these steps must run in this
        // order.
        assertTrue(Core.getInstance().isSigned());

        // 98 (bad session) fails and signs out
        assertEquals(98, ((ErrorResponse) send(reply(98, "", 0))).code);
        assertFalse(Core.getInstance().isSigned());
        assertNull(Core.getSid());

        // an unreadable reply fails with -1
        assertEquals(-1, ((ErrorResponse) send("not xml")).code);
    }
}

/*
 * Robolectric tests for StartScreen, run against a local stub server. setUp starts the server and
 * resets the Core, GCMContainer and UIHelper singletons. Each test signs users in and uploads
 * pictures through StandIn before it builds the activity. A push is simulated by broadcasting a
 * GCM receive intent and then running GcmIntentService by hand from the start request the receiver
 * recorded. The tests cover push registration, the best-pictures strip, like and comment counters
 * with their notification and event logs, which like pushes are dropped or get no notification,
 * the button of a general message, and the update notification that is posted only once.
 */
package tortevan.es.vintage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import core.Core;
import core.GCMContainer;
import core.UIHelper;

import data.UPicture;

import java.io.File;

import layouts.CommentsActivity;
import layouts.LookLayout;
import layouts.SimpleLog;
import layouts.ViewPicLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.StubServer;
import testutil.StandIn;
import tools.Preferences;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    /**
     * A new server is started in setUp and stopped in tearDown; the assertions compare the app's
     * state with its lists of users, pictures and GCM keys.
     */
    private StubServer server;
    private Application app;
    /**
     * Read through its shadow; every push notification in these tests is looked up under id 786,
     * and the update message under id 1.
     */
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        server = StandIn.start();
        StandIn.initCore(Robolectric.buildActivity(Activity.class).setup().get());
        // These singletons keep push counts and UI state from one test to the next, so they are
        // emptied first; the assertions on zero counts rely on this.
        GCMContainer.getInstance().clear();
        UIHelper.getInstance().Clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private StartScreen launch() {
        // setup() runs create, start, resume and makes the activity visible, so the start screen's
        // loading has already begun when a test starts waiting on it.
        return Robolectric.buildActivity(StartScreen.class).setup().get();
    }

    @Test
    public void launchRegistersForPushesAndSendsTheKeys() throws Exception {
        StandIn.signIn("ann@site.example", "Ann");
        StartScreen act = launch();
        Preferences prefs = new Preferences(act);
        // Registration is asynchronous; it is complete once the server holds two keys, one common
        // with uid 0 and one for the signed-in user, and the preferences hold the generated key.
        StandIn.waitFor(() -> server.gcmKeys().size() == 2 && !prefs.getGenKey().isEmpty());
        assertTrue(Core.getInstance().isSigned());
        StubServer.GcmKey common = server.gcmKeys().stream().filter(k -> k.uid == 0).findFirst().get();
        StubServer.GcmKey user = server.gcmKeys().stream().filter(k -> k.uid != 0).findFirst().get();
        // Both server rows carry the device key stored locally and differ only in uid; the user
        // row points to the only server user.
        assertEquals(prefs.getGCMKey(), common.key);
        assertEquals(common.key, user.key);
        assertEquals(server.users().get(0).id, user.uid);
        assertEquals(common.genkey, prefs.getGenKey());
    }

    @Test
    public void bestPicturesFillTheStripAndATapOpensThePicture() throws Exception {
        String token = StandIn.signIn("bob@site.example", "Bob");
        StandIn.upload(token, new File("stubs/content/1/f1.png"));
        StandIn.upload(token, new File("stubs/content/1/f2.png"));
        StartScreen act = launch();
        LinearLayout film = act.findViewById(R.id.film);
        // The strip is filled only after the pictures are fetched, so the test waits for its first
        // child before counting.
        StandIn.waitFor(() -> film.getChildCount() > 0);
        // each picture between two spacers, then the arrow
        assertEquals(2 * 3 + 1, film.getChildCount());
        // Index 1 is the first picture, after its leading spacer at index 0; its tag holds the
        // UPicture shown, which must be one the server stored.
        UPicture first = (UPicture) film.getChildAt(1).getTag();
        assertTrue(server.pictures().stream().anyMatch(p -> p.id == first.id));

        film.getChildAt(1).performClick();
        // Robolectric only records the activity start, so the intent is read back; from_start must
        // be 1 and Core.selPic must be the tapped picture.
        Intent opened = shadowOf(act).getNextStartedActivity();
        assertEquals(ViewPicLayout.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("from_start", 0));
        assertEquals(first.id, Core.getInstance().selPic.id);
    }

    /** A GCM message as Play services broadcasts it; the receiver starts the service, which is run to its end. */
    private void push(String... extras) {
        Intent msg = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Extras come as key, value pairs, so the array needs an even length; with an odd length,
        // the last key throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) msg.putExtra(extras[i], extras[i + 1]);
        app.sendBroadcast(msg);
        // Idling the main looper delivers the broadcast to the receiver, which asks for the
        // service to be started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records service starts, so the service is built from the recorded
        // intent and onStartCommand runs with start id 1.
        ServiceController<GcmIntentService> service = Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
        // Handling counts as finished once the service has stopped itself; the test polls for
        // that.
        StandIn.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        // A second idle runs whatever the service posted to the main thread, so counters and
        // notifications can be asserted as soon as push returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The event log the counter opens, once its pictures are listed. */
    private SimpleLog openLog(StartScreen act, int counter, int rows) {
        // As with every activity here, SimpleLog is only recorded as started, so it is then built
        // from that intent.
        act.findViewById(counter).performClick();
        Intent log = shadowOf(act).getNextStartedActivity();
        assertEquals(SimpleLog.class.getName(), log.getComponent().getClassName());
        SimpleLog screen = Robolectric.buildActivity(SimpleLog.class, log).setup().get();
        ListView list = screen.findViewById(tortevan.es.core.R.id.listView1);
        // The adapter holds one row more than the log has entries: row 0 carries the clear button,
        // and entries start at row 1.
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows + 1);
        return screen;
    }

    @Test
    public void likeAndCommentPushesCountOnTheStartScreenAndOpenTheEventLog() throws Exception {
        String bob = StandIn.signIn("bob@site.example", "Bob");
        StandIn.upload(bob, new File("stubs/content/1/f1.png"));
        StandIn.upload(bob, new File("stubs/content/1/f2.png"));
        StandIn.signIn("ann@site.example", "Ann");
        ActivityController<StartScreen> ctl = Robolectric.buildActivity(StartScreen.class).setup();
        StartScreen act = ctl.get();
        // This is the user who signed in first. The pushes name that user as subject while another
        // account is signed in, so they are not dropped as the user's own actions (see the next
        // test).
        String bobId = String.valueOf(server.users().get(0).id);

        // Act 1 is a like and act 2 a comment; one like on object 1 plus comments on objects 1 and
        // 2 set the counters to 1 and 2.
        push("act", "1", "obj", "1", "subj", bobId);
        push("act", "2", "obj", "1", "subj", bobId);
        push("act", "2", "obj", "2", "subj", bobId);
        assertEquals("1", text(act.findViewById(R.id.likes_cnt)));
        assertEquals("2", text(act.findViewById(R.id.cmnts_cnt)));
        // All three pushes share id 786, so only the latest notification remains, and its text
        // sums both counters.
        Notification n = shadowOf(notifications).getNotification(786);
        assertEquals("1 " + act.getString(R.string.notif_new_like) + " & 2 " + act.getString(R.string.notif_new_cmnts),
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(StartScreen.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // a liked picture opens in the viewer and leaves the log
        SimpleLog likes = openLog(act, R.id.likes_cnt, 1);
        ListView list = likes.findViewById(tortevan.es.core.R.id.listView1);
        // Row 1 is the only entry, since row 0 is the header; the view built by getView carries
        // the click listener.
        list.getAdapter().getView(1, null, list).performClick();
        Intent look = shadowOf(likes).getNextStartedActivity();
        assertEquals(LookLayout.class.getName(), look.getComponent().getClassName());
        // bufID only has to differ from the -1 default; its value is not checked.
        assertTrue(look.getIntExtra("bufID", -1) != -1);
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the entry removes it from the log, so once the main looper has idled the likes
        // counter drops from 1 to 0.
        assertEquals("0", text(act.findViewById(R.id.likes_cnt)));

        // a commented picture opens its comments; "clear" empties the rest
        ctl.pause().resume();
        SimpleLog cmnts = openLog(act, R.id.cmnts_cnt, 2);
        list = cmnts.findViewById(tortevan.es.core.R.id.listView1);
        // Row 2 is the second of the two comment entries; opening it removes only that one, so the
        // counter goes from 2 to 1.
        list.getAdapter().getView(2, null, list).performClick();
        Intent comments = shadowOf(cmnts).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertTrue(comments.getBooleanExtra("scroll_to_end", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", text(act.findViewById(R.id.cmnts_cnt)));
        // The clear button in header row 0 ends the log screen and sets the comment count to 0,
        // both in GCMContainer and on the start screen.
        list.getAdapter().getView(0, null, list).findViewById(tortevan.es.core.R.id.clear_list_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cmnts.isFinishing());
        assertEquals(0, GCMContainer.getInstance().getCommentsCnt());
        assertEquals("0", text(act.findViewById(R.id.cmnts_cnt)));
    }

    @Test
    public void likePushesAreDroppedWhenSignedOutOrOwnAndHiddenWhenSwitchedOff() throws Exception {
        // Nobody is signed in yet, so this like is dropped and no count is kept.
        push("act", "1", "obj", "1", "subj", "7");
        assertEquals(0, GCMContainer.getInstance().getLikesCnt());

        StandIn.signIn("ann@site.example", "Ann");
        StartScreen act = launch();
        // A like whose subject is the signed-in user's own pid is dropped as well: no count and no
        // notification.
        push("act", "1", "obj", "1", "subj", String.valueOf(Core.getPid()));
        assertEquals(0, GCMContainer.getInstance().getLikesCnt());
        assertNull(shadowOf(notifications).getNotification(786));

        // With likes switched off in preferences, a like still counts on the start screen but
        // posts no notification.
        Core.getInstance().getPreferences().saveShowLikes(false);
        push("act", "1", "obj", "1", "subj", "7");
        assertEquals("1", text(act.findViewById(R.id.likes_cnt)));
        assertNull(shadowOf(notifications).getNotification(786));
    }

    @Test
    public void otherPushShowsAnActionButtonThatOpensItsUrl() throws Exception {
        // Act 3 is a general message made of a title, its text, the url its button opens, the
        // button label and two icons fetched from the stub server.
        push("act", "3", "title", "Autumn frames", "msg", "Twenty new frames", "url", "https://site.example/autumn",
                "btn", "Look", "img", StandIn.BASE + "tools/icons/2.png", "btnimg", StandIn.BASE + "tools/icons/90.png");
        Notification n = shadowOf(notifications).getNotification(786);
        assertEquals("Autumn frames", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Twenty new frames", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(StartScreen.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(1, n.actions.length);
        assertEquals("Look", n.actions[0].title.toString());

        // Sending the button's PendingIntent clears the notification and starts a VIEW activity
        // for the message's url.
        n.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://site.example/autumn"), view.getData());

        // the next push's button opens its own url
        push("act", "3", "title", "Winter frames", "msg", "Ten new frames", "url", "https://site.example/winter", "btn", "Look");
        // This message has no icons but still gets its button, and it replaces the first
        // notification under id 786.
        shadowOf(notifications).getNotification(786).actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("https://site.example/winter"), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void updateMessageIsPostedOnce() {
        // the message download runs to its end inside execute()
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        StartScreen act = launch();
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = shadowOf(notifications).getNotification(1);
        assertNotNull(n);
        assertEquals("New frames", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(StartScreen.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // After the notification is cleared, a new StartScreen runs its loading again, but it must
        // not post the message a second time.
        notifications.cancelAll();
        launch();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}

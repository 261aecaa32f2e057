/*
 * Drives the comments screen of a picture against a local stub server. setUp starts the server,
 * seeds two accounts and posts one comment by the first account. Each test then pushes picture 1
 * into SharedBuffer, opens CommentsActivity with the returned buffer id and polls with
 * StandIn.waitFor until the list adapter shows the expected rows, since the list and the posts
 * update asynchronously. The tests cover reading, posting and deleting a comment, a post refused
 * for a bad session, and a post made after the first list load failed.
 */
package layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import core.Core;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import testutil.StandIn;
import tools.SharedBuffer;
import tortevan.es.core.R;

@RunWith(RobolectricTestRunner.class)
public class CommentsActivityTest {

    /**
     * The third test replaces this with a new instance, so tearDown stops whichever server is
     * current.
     */
    private StubServer server;
    /**
     * Token of the second seeded account, kept so tests can sign in as that user; the first
     * account's token is only needed for the seed comment.
     */
    private String lee;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.initCore(Robolectric.buildActivity(Activity.class).setup().get());
        String pat = StandIn.seed("pat@site.example", "Pat", 1);
        lee = StandIn.seed("lee@site.example", "Lee", 0);
        // Seeds the one comment every test expects first, posted straight to the server with the
        // first account's token rather than through the screen.
        StandIn.get("xml/add_cmnt.php?pic=1&token=" + pat + "&text=hello");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a fresh row view from the adapter instead of reading the ListView's children, so it
     * works before the list has been laid out.
     */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The comments of picture 1, as the viewers open them. */
    private static CommentsActivity open(int bufID) {
        // The buffer id travels in the bufID extra; callers push the picture into SharedBuffer
        // first and pass the id they got back.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class).putExtra("bufID", bufID);
        return Robolectric.buildActivity(CommentsActivity.class, i).setup().get();
    }

    @Test
    public void readAddAndDeleteComments() throws Exception {
        // Signs in as the second account; the 2 here is the same value the last assertion compares
        // against comment uids.
        Core.setSid(lee, 2);
        CommentsActivity act = open(SharedBuffer.getInstance().push(StandIn.pictures("1").get(0)));
        ListView list = act.findViewById(R.id.listView1);
        // The adapter can still be null until the first load finishes, hence the null check before
        // counting.
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("hello", text(row(list, 0), R.id.cmnttxt));
        assertEquals("Pat", text(row(list, 0), R.id.nametxt));
        // not Lee's comment, not Lee's picture: no delete button
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.un_btn).getVisibility());

        EditText edit = act.findViewById(R.id.editText1);
        edit.setText("so good & more");
        act.findViewById(R.id.cmnt_btn).performClick();
        // The field is already empty right after the click, while the new row is only awaited on
        // the next line.
        assertEquals("", edit.getText().toString());
        StandIn.waitFor(() -> list.getAdapter().getCount() == 2);
        // Row 0 is now the new comment, and the ampersand in its text came through intact, as the
        // server's copy also shows.
        assertEquals("so good & more", text(row(list, 0), R.id.cmnttxt));
        assertEquals("Lee", text(row(list, 0), R.id.nametxt));
        // Index 1 of the server's store is the new comment; index 0 is the seeded one.
        assertEquals("so good & more", server.comments().get(1).text);

        // The user's own comment shows its delete button; the click opens a confirmation dialog,
        // and the delete only happens on the positive button.
        row(list, 0).findViewById(R.id.un_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("hello", text(row(list, 0), R.id.cmnttxt));
        assertEquals(1, server.comments().size());
        // No comment with uid 2 is left on the server, so the deleted comment was the signed-in
        // user's.
        assertTrue(server.comments().stream().noneMatch(c -> c.uid == 2));
    }

    @Test
    public void aCommentTheServerRefusesIsToldAndKeptInTheField() throws Exception {
        // A session string the server does not accept, so the post is refused.
        Core.setSid("stale", 2);
        CommentsActivity act = open(SharedBuffer.getInstance().push(StandIn.pictures("1").get(0)));
        ListView list = act.findViewById(R.id.listView1);
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        EditText edit = act.findViewById(R.id.editText1);
        edit.setText("so good");
        act.findViewById(R.id.cmnt_btn).performClick();
        // The text is put back into the field after the refusal, and waiting for it also gives the
        // error toast time to appear.
        StandIn.waitFor(() -> "so good".equals(edit.getText().toString()));
        assertEquals(act.getString(R.string.wrong_auth_serv_error), ShadowToast.getTextOfLatestToast());
        // Neither the list nor the server gained a comment.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, server.comments().size());
    }

    @Test
    public void aCommentSentAfterTheListFailedShowsInTheList() throws Exception {
        // The picture is buffered before the server stops, so the list load at open fails with the
        // network error toast.
        int bufID = SharedBuffer.getInstance().push(StandIn.pictures("1").get(0));
        server.stop();
        CommentsActivity act = open(bufID);
        StandIn.waitFor(() -> act.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
        // the server is back, with the same picture and comment
        server = StandIn.start();
        String pat = StandIn.seed("pat@site.example", "Pat", 1);
        StandIn.get("xml/add_cmnt.php?pic=1&token=" + pat + "&text=hello");
        Core.setSid(StandIn.seed("lee@site.example", "Lee", 0), 2);
        EditText edit = act.findViewById(R.id.editText1);
        edit.setText("back again");
        act.findViewById(R.id.cmnt_btn).performClick();
        ListView list = act.findViewById(R.id.listView1);
        // Sending fills the list even though the first load failed; here the sent comment lands at
        // row 1, below the seeded one.
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("hello", text(row(list, 0), R.id.cmnttxt));
        assertEquals("back again", text(row(list, 1), R.id.cmnttxt));
    }
}

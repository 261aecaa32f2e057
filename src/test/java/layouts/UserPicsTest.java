/*
 * Checks the screen that lists one author's pictures, reached by tapping the author panel in
 * LookLayout. setUp registers Pat with two uploads and Lee with one, then has Lee like picture 2,
 * so Pat's header should show one like and two uploads. Pictures move between screens as
 * SharedBuffer ids in the "bufID" extra, both into LookLayout and out of UserPics when a row is
 * tapped.
 */
package layouts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import data.UPicture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import testutil.StandIn;
import tools.SharedBuffer;
import tortevan.es.core.R;

@RunWith(RobolectricTestRunner.class)
public class UserPicsTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.initCore(Robolectric.buildActivity(Activity.class).setup().get());
        StandIn.seed("pat@site.example", "Pat", 2);
        String lee = StandIn.seed("lee@site.example", "Lee", 1);
        // Needs Lee's token, so it must come after Lee's registration; picture 2 is Pat's second
        // upload and the only one that gets a like.
        StandIn.get("xml/addlike.php?pic=2&token=" + lee);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheAuthorsPicturesUnderTheirHeader() throws Exception {
        // the author panel of a picture opens its author's pictures
        int bufID = SharedBuffer.getInstance().push(StandIn.pictures("1").get(0));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LookLayout.class).putExtra("bufID", bufID);
        LookLayout look = Robolectric.buildActivity(LookLayout.class, i).setup().get();
        look.findViewById(R.id.authorPanel).performClick();
        // The intent that LookLayout started is taken from its shadow and used to build UserPics,
        // so the extras under test are the ones LookLayout really passes.
        UserPics act = Robolectric.buildActivity(UserPics.class, shadowOf(look).getNextStartedActivity()).setup().get();

        ListView list = act.findViewById(R.id.listView1);
        View header = list.getAdapter().getView(0, null, list);
        // Waits until no footer remains and the header shows Pat; the header view is fetched once
        // above, and its text fields are read again on each pass.
        StandIn.waitFor(() -> list.getFooterViewsCount() == 0 && "Pat".equals(text(header, R.id.user_name)));
        assertEquals("1", text(header, R.id.textLikesCnt));
        assertEquals("2", text(header, R.id.textUploadsCnt));
        // Three entries: the header at position 0 plus Pat's two pictures, which is why the loop
        // below covers positions 1 and 2.
        assertEquals(3, list.getAdapter().getCount());
        View liked = null;
        for (int k = 1; k < 3; k++) {
            View row = list.getAdapter().getView(k, null, list);
            if (((UPicture) row.getTag()).id == 2) liked = row;
            // uid 1 is Pat, the first account registered in setUp.
            assertEquals(1, ((UPicture) row.getTag()).uid);
        }
        assertEquals("1", text(liked, R.id.textLikesCnt));

        liked.performClick();
        Intent open = shadowOf(act).getNextStartedActivity();
        assertEquals(LookLayout.class.getName(), open.getComponent().getClassName());
        // -1 is only the fallback for a missing extra; the id must resolve to picture 2 in the
        // buffer.
        assertEquals(2, ((UPicture) SharedBuffer.getInstance().get(open.getIntExtra("bufID", -1))).id);
    }
}

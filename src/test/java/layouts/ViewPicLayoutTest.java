/*
 * Tests the picture viewer opened through Core.openViewPic: the strip of the author's pictures,
 * the like and comment counters, liking and unliking, and the menu with no picture. setUp gives
 * Pat three uploads and has Lee like and comment on picture 2, so picture 2 has one like and one
 * comment while pictures 1 and 3 have none. The viewer's intent is taken from the host activity
 * that Core was initialised with, and the counters are read only once both the heart and comment
 * icons are visible.
 */
package layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import core.Core;

import data.UPicture;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;
import testutil.StandIn;
import tortevan.es.core.R;

@RunWith(RobolectricTestRunner.class)
public class ViewPicLayoutTest {

    private StubServer server;
    /**
     * Core is initialised with this activity, so activities that Core starts show up on its
     * shadow, which open relies on.
     */
    private Activity host;
    private String lee;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        StandIn.initCore(host);
        StandIn.seed("pat@site.example", "Pat", 3);
        // Lee uploads nothing; the account exists only to like and comment, and its token is kept
        // for likeThenUnlike.
        lee = StandIn.seed("lee@site.example", "Lee", 0);
        StandIn.get("xml/addlike.php?pic=2&token=" + lee);
        StandIn.get("xml/add_cmnt.php?pic=2&token=" + lee + "&text=nice");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the viewer the way a tap on a best picture does. */
    private ViewPicLayout open(long pic) throws IOException {
        // The picture is fetched from the server in the form the app's lists hold it, then handed
        // to Core.
        Core.getInstance().openViewPic(StandIn.pictures(String.valueOf(pic)).get(0));
        return Robolectric.buildActivity(ViewPicLayout.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private static List<NetworkImageView> thumbs(LinearLayout strip) {
        List<NetworkImageView> l = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++)
            if (strip.getChildAt(i) instanceof NetworkImageView) l.add((NetworkImageView) strip.getChildAt(i));
        return l;
    }

    private static boolean counted(Activity act) {
        // Both icons being visible is taken as the sign that the counters have loaded, and the
        // tests wait for it before reading numbers.
        return act.findViewById(R.id.imageHeart).getVisibility() == View.VISIBLE
                && act.findViewById(R.id.imageCmnt).getVisibility() == View.VISIBLE;
    }

    private static int heart(Activity act) {
        // Returns the drawable's resource id, so tests can tell heart_1 (not liked) from heart
        // (liked).
        return shadowOf(((ImageView) act.findViewById(R.id.imageHeart)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void stripAndCountersFollowTheTappedPicture() throws Exception {
        ViewPicLayout act = open(1);
        TextView likes = act.findViewById(R.id.textLikesCnt), cmnts = act.findViewById(R.id.textCmntCnt);
        TextView author = act.findViewById(R.id.textAuthorName);
        LinearLayout strip = act.findViewById(R.id.linearis);
        // Three thumbnails, one for each of Pat's uploads.
        StandIn.waitFor(() -> counted(act) && thumbs(strip).size() == 3 && "Pat".equals(author.getText().toString()));
        assertEquals("0", likes.getText().toString());
        assertEquals("0", cmnts.getText().toString());

        // the most liked picture leads the strip
        NetworkImageView first = thumbs(strip).get(0);
        // Picture 2, the only one with a like, comes first.
        assertEquals(2, ((UPicture) first.getTag()).id);
        first.performClick();
        // Tapping a thumbnail switches the viewer to that picture, so the counters change to
        // picture 2's one like and one comment.
        StandIn.waitFor(() -> counted(act) && "1".equals(likes.getText().toString()) && "1".equals(cmnts.getText().toString()));
    }

    @Test
    public void likeThenUnlike() throws Exception {
        // Views the picture as Lee, uid 2, so the like is recorded for that account.
        Core.setSid(lee, 2);
        ViewPicLayout act = open(1);
        TextView likes = act.findViewById(R.id.textLikesCnt);
        StandIn.waitFor(() -> counted(act));
        assertEquals(R.drawable.heart_1, heart(act));

        act.findViewById(R.id.likePanel).performClick();
        StandIn.waitFor(() -> counted(act) && "1".equals(likes.getText().toString()));
        assertEquals(R.drawable.heart, heart(act));
        // The like must be stored for picture 1 and Lee's uid 2.
        assertTrue(server.likes().stream().anyMatch(l -> l.pic == 1 && l.uid == 2));

        act.findViewById(R.id.likePanel).performClick();
        StandIn.waitFor(() -> counted(act) && "0".equals(likes.getText().toString()));
        assertEquals(R.drawable.heart_1, heart(act));
        // After the second tap no like for picture 1 remains at all.
        assertTrue(server.likes().stream().noneMatch(l -> l.pic == 1));
    }

    @Test
    public void reportAbuseWithNoPictureOpensNothing() {
        // as in a new process: no picture handed over, none left from an earlier viewer
        ReflectionHelpers.setStaticField(ViewPicLayout.class, "curPicture", null);
        // No intent extras are given.
        ViewPicLayout act = Robolectric.buildActivity(ViewPicLayout.class).setup().get();
        act.findViewById(R.id.menu_btn).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView()).getChildAt(0).performClick();
        // With no current picture, tapping the menu's first entry must start no activity.
        assertNull(shadowOf(act).getNextStartedActivity());
    }
}

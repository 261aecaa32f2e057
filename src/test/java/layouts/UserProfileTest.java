package layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import core.Core;

import data.ErrorResponse;
import data.UPicture;

import eu.janmuller.android.simplecropimage.CropImage;

import interfaces.BasePagedRequest;
import interfaces.BaseRequestData;
import interfaces.IRequestCallback;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;
import testutil.StandIn;
import tortevan.es.core.R;

@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    private StubServer server;
    /**
     * Pat's session token, set by open; the sign-out test sends it to the server directly after
     * signing out.
     */
    private String pat;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.initCore(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Pat's own profile, as the comments screen opens it; with that many uploads, the last ones liked by Pat. */
    private UserProfile open(int pictures, int liked) throws Exception {
        pat = StandIn.seed("pat@site.example", "Pat", pictures);
        // Likes the last liked pictures by id: open(2, 1) likes only picture 2, while open(21, 21)
        // likes pictures 1 through 21.
        for (int p = pictures - liked + 1; p <= pictures; p++) StandIn.get("xml/addlike.php?pic=" + p + "&token=" + pat);
        // Signs the app in as Pat with uid 1; the profile's "id" extra below is then read back
        // from Core.
        Core.setSid(pat, 1);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), UserProfile.class).putExtra("id", Core.getPid());
        UserProfile act = Robolectric.buildActivity(UserProfile.class, i).setup().get();
        ViewPager pager = act.findViewById(R.id.pager);
        // Waits until the pager has created at least two pages, because list() reads its children
        // 0 and 1 directly.
        StandIn.waitFor(() -> pager.getChildCount() >= 2);
        return act;
    }

    /** 0 uploads, 1 likes: the list of that tab. */
    private static ListView list(Activity act, int tab) {
        // Relies on the pager's children being in tab order.
        return ((ViewPager) act.findViewById(R.id.pager)).getChildAt(tab).findViewById(R.id.listView1);
    }

    private static int rows(ListView l) {
        // The adapter count includes footer views, such as the one shown while a page loads, so
        // subtracting them leaves the picture rows.
        return l.getAdapter().getCount() - l.getFooterViewsCount();
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void uploadsAndLikesTabsPageThroughTheirLists() throws Exception {
        // PAGE_SIZE + 1 uploads, all of them liked, so each tab needs exactly two pages; the "21"
        // literals below stand for PAGE_SIZE + 1 and so assume a page size of 20.
        UserProfile act = open(StubServer.PAGE_SIZE + 1, StubServer.PAGE_SIZE + 1);
        for (int tab = 0; tab < 2; tab++) {
            ListView l = list(act, tab);
            StandIn.waitFor(() -> rows(l) >= StubServer.PAGE_SIZE);
            // Selecting the last adapter position scrolls the list to its end, which asks for the
            // next page; the wait then needs the 21st row with no footer left.
            l.setSelection(l.getAdapter().getCount() - 1);
            StandIn.waitFor(() -> rows(l) == StubServer.PAGE_SIZE + 1 && l.getFooterViewsCount() == 0);
        }
        assertEquals("21", text(act, R.id.pseudo_btn_1_count));
        assertEquals("21", text(act, R.id.pseudo_btn_4_count));
        assertEquals("Pat", text(act, R.id.user_name));
        // The header counters of Pat's own profile must show the same totals as the tab badges.
        assertEquals("21", text(act, R.id.textUploadsCnt));
        assertEquals("21", text(act, R.id.textLikesCnt));
    }

    @Test
    public void aNextPageThatFailsComesWithTheNextScroll() throws Exception {
        // as on a phone: in touch mode no row is selected, so the first page leaves the list at its top
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        // No likes are needed, since only the uploads tab is paged here.
        UserProfile act = open(StubServer.PAGE_SIZE + 1, 0);
        ListView l = list(act, 0);
        StandIn.waitFor(() -> rows(l) == StubServer.PAGE_SIZE);
        // An array element is used because the anonymous class below can only capture effectively
        // final variables, yet it must report back.
        boolean[] failed = {false};
        ((BasePagedRequest) ReflectionHelpers.getField(act, "requestPicByOwner")).addOnFailCallback(new IRequestCallback() {
            public void onRequestOk(BaseRequestData data) { }
            public void onRequestFail(ErrorResponse error) { failed[0] = true; }
            public void onNewItems(BaseRequestData data) { }
        });
        // the network is down while the next page is asked for
        Core.HOST = "http://127.0.0.1:9/";
        // With HOST pointing at port 9 on the loopback address, the request for page two fails,
        // and the registered callback records that.
        l.setSelection(l.getAdapter().getCount() - 1);
        StandIn.waitFor(() -> failed[0]);
        Core.HOST = StandIn.BASE;
        // Going back to the top first makes the jump to the end below a new scroll, not a
        // selection that already sits at the end.
        l.setSelection(0);
        l.setSelection(l.getAdapter().getCount() - 1);
        // The second page arrives only through this second scroll, giving 21 rows with the footer
        // gone.
        StandIn.waitFor(() -> rows(l) == StubServer.PAGE_SIZE + 1 && l.getFooterViewsCount() == 0);
    }

    /** The row of the picture in the list. */
    private static View row(ListView l, long pic) {
        for (int k = 0; k < l.getAdapter().getCount(); k++) {
            View r = l.getAdapter().getView(k, null, l);
            // Header and footer views carry no UPicture tag, so they are skipped; each item view
            // is inflated fresh for its position.
            if (r.getTag() instanceof UPicture && ((UPicture) r.getTag()).id == pic) return r;
        }
        // Failing here lets every lookup also serve as an assertion that the picture is listed.
        throw new AssertionError("no row for picture " + pic);
    }

    @Test
    public void deleteAnUploadAndRemoveALike() throws Exception {
        // Pat uploads pictures 1 and 2 and likes only picture 2, so the uploads tab shows two rows
        // and the likes tab one.
        UserProfile act = open(2, 1);
        ListView uploads = list(act, 0), likes = list(act, 1);
        StandIn.waitFor(() -> rows(uploads) == 2 && rows(likes) == 1
                && "2".equals(text(act, R.id.pseudo_btn_1_count)) && "1".equals(text(act, R.id.pseudo_btn_4_count)));

        row(uploads, 1).findViewById(R.id.un_btn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Deleting an upload asks for confirmation; the positive button of the latest dialog
        // confirms it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> rows(uploads) == 1);
        assertEquals("The photo was deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(act, R.id.pseudo_btn_1_count));
        // Only picture 2 is left on the server once picture 1 is deleted.
        assertEquals(2, server.pictures().get(0).id);
        assertEquals(1, server.pictures().size());

        // Taking a like off needs no dialog; the row used is picture 2 in the likes tab.
        row(likes, 2).findViewById(R.id.un_btn).performClick();
        StandIn.waitFor(() -> rows(likes) == 0);
        assertEquals("0", text(act, R.id.pseudo_btn_4_count));
        assertTrue(server.likes().isEmpty());
    }

    @Test
    public void takingALikeOffListsEachRemainingPictureOnce() throws Exception {
        // All three uploads are liked, so the likes tab starts with pictures 1, 2 and 3.
        UserProfile act = open(3, 3);
        ListView likes = list(act, 1);
        StandIn.waitFor(() -> rows(likes) == 3 && "3".equals(text(act, R.id.pseudo_btn_4_count)));
        // the next page then comes back with another total, and the list is asked for again
        boolean[] refreshed = {false};
        ((BasePagedRequest) ReflectionHelpers.getField(act, "requestLikedPhotos")).addOnNewCallback(new IRequestCallback() {
            // Set when the likes request reports a new result after the like is taken off; rows
            // are counted only after that.
            public void onRequestOk(BaseRequestData data) { refreshed[0] = true; }
            public void onRequestFail(ErrorResponse error) { }
            public void onNewItems(BaseRequestData data) { }
        });
        row(likes, 2).findViewById(R.id.un_btn).performClick();
        StandIn.waitFor(() -> refreshed[0]);
        assertEquals(2, rows(likes));
        // Two rows, with both picture 1 and picture 3 found, means neither remaining picture is
        // listed twice and picture 2 is gone.
        row(likes, 1);
        row(likes, 3);
        assertEquals("2", text(act, R.id.pseudo_btn_4_count));
    }

    /** The name dialog, opened from the settings tab, once it shows Pat's name. */
    private static AlertDialog nameDialog(UserProfile act) {
        // pseudo_btn_5 opens the settings tab, whose views appear later, so the wait first checks
        // that nameText exists at all.
        act.findViewById(R.id.pseudo_btn_5).performClick();
        StandIn.waitFor(() -> act.findViewById(R.id.nameText) != null && "Pat".equals(text(act, R.id.nameText)));
        act.findViewById(R.id.nameEdit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = dialog.findViewById(R.id.edit_name_txt);
        // The dialog's field may fill in after the dialog shows, hence the wait before a test
        // types over it.
        StandIn.waitFor(() -> "Pat".equals(name.getText().toString()));
        return dialog;
    }

    @Test
    public void changeTheNameAndTheAvatar() throws Exception {
        UserProfile act = open(0, 0);
        AlertDialog dialog = nameDialog(act);
        EditText name = dialog.findViewById(R.id.edit_name_txt);
        name.setText("Pa");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // "Pa" is refused: the dialog stays open and the field shows the too_short_name error.
        assertTrue(dialog.isShowing());
        assertEquals(act.getString(R.string.too_short_name), name.getError().toString());
        name.setText("Patrick Rose");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> "Patrick Rose".equals(text(act, R.id.nameText)) && "Patrick Rose".equals(text(act, R.id.user_name)));
        // The server's first user is Pat, the only account in this test.
        assertEquals("Patrick Rose", server.users().get(0).name);

        // avatar: pick an image, which is copied, cropped and uploaded
        act.findViewById(R.id.usrPic).performClick();
        Intent pick = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The fixture image is copied into the cache dir so that a file Uri can point at it as if
        // it had been picked.
        File img = new File(act.getCacheDir(), "pick.png");
        Files.copy(new File("stubs/content/1/f1.png").toPath(), img.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
        // The crop screen starts only after the picked image has been handled, so the test waits
        // for it; peek leaves the intent in place for getNextStartedActivity to take.
        StandIn.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent cropIntent = shadowOf(act).getNextStartedActivity();
        CropImage crop = Robolectric.buildActivity(CropImage.class, cropIntent).setup().get();
        // CropImage, built from the app's own intent, has already set RESULT_OK during setup; its
        // result intent is then handed back as if the crop screen had returned.
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(act).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        // Done once the server stores an avatar and the progress bar is no longer visible.
        StandIn.waitFor(() -> !server.users().get(0).avatar.isEmpty()
                && act.findViewById(R.id.progressBar1).getVisibility() != View.VISIBLE);
    }

    @Test
    public void aRefusedNameChangeShowsTheOldNameAgain() throws Exception {
        UserProfile act = open(0, 0);
        AlertDialog dialog = nameDialog(act);
        // Replacing the token with one the server does not know, after the dialog is open, makes
        // the name change request fail.
        Core.setSid("stale", 1);
        ((EditText) dialog.findViewById(R.id.edit_name_txt)).setText("Patrick Rose");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the progress bar hides, the edit button and name label must be back, with the name
        // reverted both on screen and on the server.
        StandIn.waitFor(() -> act.findViewById(R.id.nameProgress).getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, act.findViewById(R.id.nameEdit).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.nameText).getVisibility());
        assertEquals("Pat", text(act, R.id.nameText));
        assertEquals("Pat", server.users().get(0).name);
    }

    @Test
    public void settingsAreKeptAndSignOutEndsTheSession() throws Exception {
        UserProfile act = open(0, 0);
        act.findViewById(R.id.pseudo_btn_5).performClick();
        StandIn.waitFor(() -> act.findViewById(R.id.logoutBtn) != null);
        CheckBox likes = act.findViewById(R.id.checkBox1), cmnts = act.findViewById(R.id.checkBox2);
        CheckBox type = act.findViewById(R.id.checkBoxType);
        // Each of the three options starts checked for a fresh account.
        assertTrue(likes.isChecked() && cmnts.isChecked() && type.isChecked());
        likes.performClick();
        cmnts.performClick();
        type.performClick();
        // Each click writes through to the preferences at once, before the screen closes.
        assertFalse(Core.getInstance().getPreferences().getShowLikes());
        assertFalse(Core.getInstance().getPreferences().getShowComments());
        assertFalse(Core.getInstance().getPreferences().getShowOnlySame());
        // back tells the caller that the type filter changed
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(act.isFinishing());
        // Back leaves a result intent with the "requre_clear" extra set to true, because the type
        // option was changed.
        assertTrue(shadowOf(act).getResultIntent().getBooleanExtra("requre_clear", false));

        Intent i = new Intent(act, UserProfile.class).putExtra("id", Core.getPid());
        // A second profile screen reads the settings back, which shows the first choice was kept.
        UserProfile again = Robolectric.buildActivity(UserProfile.class, i).setup().get();
        again.findViewById(R.id.pseudo_btn_5).performClick();
        StandIn.waitFor(() -> again.findViewById(R.id.logoutBtn) != null);
        assertFalse(((CheckBox) again.findViewById(R.id.checkBox1)).isChecked());
        again.findViewById(R.id.logoutBtn).performClick();
        // Sign-out closes the screen; the wait idles the looper until it is finishing.
        StandIn.waitFor(again::isFinishing);
        assertFalse(Core.getInstance().isSigned());
        // Pat's old token is sent straight to the server, so the check covers the session on the
        // server side as well as the local sign-out state.
        assertTrue(StandIn.get("xml/getpurchases.php?token=" + pat).contains("code=\"98\""));
    }
}

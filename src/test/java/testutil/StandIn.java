package testutil;

import static org.robolectric.Shadows.shadowOf;

import DataHelpers.GoodsHelper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.Signature;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import core.Core;
import data.UPicture;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;
import tools.Preferences;
import tools.ResponseHelper;
import tools.UpdateUtils;
import tools.UserStorage;

/**
 * Runs the server stand-in on this machine (port 8089, where url_path_0 points) and points the
 * app at it; waits on the main looper for replies.
 */
public final class StandIn {

    /**
     * Tests that point Core.HOST elsewhere set it back to this.
     */
    public static final String BASE = "http://127.0.0.1:8089/";

    private StandIn() {
    }

    public static StubServer start() throws IOException {
        Core.HOST = BASE;
        UpdateUtils.MESSAGEURL = BASE + "frames/tools/message.json";
        // Tries again every 100 ms and gives up after 600 tries, about a minute.
        for (int i = 0; ; i++) {
            try {
                return StubServer.start(8089, null, new File("stubs/content"));
            } catch (BindException e) {
                // another test run on this machine holds the port for a moment
                if (i == 600) throw e;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    // An interrupted wait fails the test.
                    throw new AssertionError(ie);
                }
            }
        }
    }

    /** Core as StartScreen sets it up, signed out, with no user cached yet (as in a new process). */
    public static void initCore(Activity activity) {
        // an installed app is signed; LoginSelectorLayout logs its key hash
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[] {new Signature("0a0b")};
        Core.getInstance().Init(activity, activity.getResources().getInteger(tortevan.es.R.integer.app_type));
        // A session saved by an earlier test would otherwise leave Core signed in.
        if (Core.getInstance().isSigned()) Core.getInstance().signOut();
        ReflectionHelpers.setField(Core.getInstance(), "gcmKey", "");
        // UserStorage is a singleton that outlives one test; fresh maps and a fresh set drop the
        // users and tasks it holds.
        for (String f : new String[] {"users", "tasks"}) ReflectionHelpers.setField(UserStorage.getInstance(), f, new HashMap<>());
        ReflectionHelpers.setField(UserStorage.getInstance(), "waitResponse", new HashSet<>());
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is checked only after an idle pass, so the condition always gets at least
        // one.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A plain GET on the stand-in, for setting up accounts; returns the reply. */
    public static String get(String path) throws IOException {
        try (InputStream in = new URL(BASE + path).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The "\\A" delimiter reads the whole reply as one token; an empty reply gives "".
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }

    /**
     * Signs up an account (password "secret1") and uploads that many pictures for it with the multipart
     * POST worker.UploadTask sends; returns the account's session token.
     */
    public static String seed(String email, String name, int pictures) throws IOException {
        Matcher m = Pattern.compile("sid=\"(\\w+)\"").matcher(get("xml/register.php?login=" + email + "&pass=secret1&name=" + name + "&device=test"));
        // With no sid in the reply the token is left empty, where signIn fails instead.
        String sid = m.find() ? m.group(1) : "";
        for (int i = 0; i < pictures; i++) upload(sid, new File("stubs/content/1/f1.png"));
        return sid;
    }

    /** The server's pictures with these ids ("1,2") as the app's lists hold them (getphotosbyid.php). */
    public static List<UPicture> pictures(String ids) throws IOException {
        return UPicture.ParsePhotos(24, ResponseHelper.getDefaultXmlResponse(24, get("xml/getphotosbyid.php?ids=" + ids)).answerData);
    }

    /**
     * Registers an account and saves its session as an earlier sign-in leaves it (Core.Init, run by
     * StartScreen, picks it up); returns the session token.
     */
    public static String signIn(String email, String name) throws IOException {
        String r = get("xml/register.php?login=" + email + "&pass=secret1&name=" + name + "&device=test");
        // Expects sid before uid in the reply.
        Matcher m = Pattern.compile("sid=\"(\\w+)\" uid=\"(\\d+)\"").matcher(r);
        if (!m.find()) throw new AssertionError(r);
        Preferences prefs = new Preferences(RuntimeEnvironment.getApplication());
        // Saved through the app's Preferences, which is where Core.Init looks.
        prefs.saveAuthToken(m.group(1));
        prefs.saveUserID(Integer.parseInt(m.group(2)));
        return m.group(1);
    }

    /** Publishes a picture file for the account with this token (multipart POST to xml/upload.php, type 1). */
    public static void upload(String token, File picture) throws IOException {
        // The boundary must not occur inside any part.
        String b = "----seed";
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + "xml/upload.php").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        try (OutputStream out = c.getOutputStream()) {
            // Three parts: token, type 1, then the file, each headed by the boundary and a CRLF
            // pair.
            out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + token + "\r\n--" + b
                    + "\r\nContent-Disposition: form-data; name=\"type\"\r\n\r\n1\r\n--" + b
                    + "\r\nContent-Disposition: form-data; name=\"uploaded_file\"; filename=\"p.png\"\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            out.write(Files.readAllBytes(picture.toPath()));
            // The boundary followed by "--" ends the body.
            out.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        // Reading the reply is what sends the request; HttpURLConnection throws here for an error
        // status.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            String r = s.useDelimiter("\\A").next();
            // A successful upload answers with a photo element.
            if (!r.contains("<photo ")) throw new AssertionError(r);
        }
    }

    /** Nothing bought: the billing stand-in forgets its test products and purchases, the goods start again from the resources. */
    public static void resetGoods(Context context) throws ReflectiveOperationException {
        BillingClient.resetTest();
        GoodsHelper goods = GoodsHelper.getInstance(context);
        goods.setOwned(new HashMap<>());
        goods.clearServerInfo();
        Field list = GoodsHelper.class.getDeclaredField("goods");
        list.setAccessible(true);
        ((List<?>) list.get(goods)).clear();
        GoodsHelper.getInstance(context);
    }
}

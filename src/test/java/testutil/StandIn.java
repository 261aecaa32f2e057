package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.Signature;
import android.os.Looper;

import core.Core;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;
import tools.UpdateUtils;

/**
 * Runs the server stand-in on this machine (port 8089, where url_path_0 points) and points the
 * app at it; waits on the main looper for replies.
 */
public final class StandIn {

    public static final String BASE = "http://127.0.0.1:8089/";

    private StandIn() {
    }

    public static StubServer start() throws IOException {
        Core.HOST = BASE;
        UpdateUtils.MESSAGEURL = BASE + "frames/tools/message.json";
        return StubServer.start(8089, null, new File("stubs/content"));
    }

    /** Core as StartScreen sets it up, signed out. */
    public static void initCore(Activity activity) {
        // an installed app is signed; LoginSelectorLayout logs its key hash
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[] {new Signature("0a0b")};
        Core.getInstance().Init(activity, activity.getResources().getInteger(tortevan.es.R.integer.app_type));
        if (Core.getInstance().isSigned()) Core.getInstance().signOut();
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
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
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }
}

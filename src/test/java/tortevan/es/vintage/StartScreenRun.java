package tortevan.es.vintage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;
import testutil.StandIn;

/**
 * README's start command: the server stand-in with a few pictures, the launcher against it, and a
 * picture of its first screen in target/start-screen.png. Not a test (surefire's default includes
 * skip it); run it with mvn -B test -Dtest=StartScreenRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreenRun {

    @Test
    public void run() throws Exception {
        StubServer server = StandIn.start();
        // The server is stopped even if the capture fails, so the port is free for the next run.
        try {
            StandIn.initCore(Robolectric.buildActivity(Activity.class).setup().get());
            // The session is saved before StartScreen starts, so Core.Init picks it up signed in.
            String token = StandIn.signIn("demo@site.example", "Demo");
            for (String f : new String[] {"1/f1.png", "1/f2.png", "tools/icons/1.png", "tools/icons/2.png"})
                StandIn.upload(token, new File("stubs/content/" + f));

            StartScreen act = Robolectric.buildActivity(StartScreen.class).setup().get();
            LinearLayout film = act.findViewById(R.id.film);
            StandIn.waitFor(() -> film.getChildCount() > 0);
            // the image loader hands out its replies in batches, 100 ms apart on the main looper's clock
            StandIn.waitFor(() -> {
                // idleFor moves the looper clock on. A plain idle would never reach batches posted
                // 100 ms ahead.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return thumbsLoaded(film);
            });

            // Needs the NATIVE graphics mode above to draw real pixels into the bitmap.
            View screen = act.getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(shot));
            File png = new File("target/start-screen.png");
            try (OutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so Android ignores the quality value here.
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Start screen: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /** Every picture of the strip has its thumbnail. */
    private static boolean thumbsLoaded(LinearLayout film) {
        for (int i = 0; i < film.getChildCount(); i++) {
            View v = film.getChildAt(i);
            // Children without a tag are not pictures and need no thumbnail.
            if (v.getTag() != null && ((ImageView) v).getDrawable() == null) return false;
        }
        return true;
    }
}

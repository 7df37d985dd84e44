/*
 * Drives the app through its three screens and saves each one as an image for viewing, with no
 * assertions. The promo server is stopped in finally, so the port is released even when a step
 * throws. The order matters: the fetch threads are joined before Back so that the dialog has its
 * entries. screen idles the main looper before drawing so that pending layout and posted work are
 * done.
 */
package xray.scanner.prank;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.dralafen.Await;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import promo.PromoServer;

/**
 * The app's host here, no test: starts StartActivity under Robolectric with the promo stand-in
 * running, taps a tile, presses Back, and writes each screen to target/ as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void run() throws Exception {
        PromoServer.start();
        try {
            StartActivity start = Robolectric.setupActivity(StartActivity.class);
            screen(start.getWindow().getDecorView(), "1-start.png");
            ((GridView) start.findViewById(R.id.gd)).performItemClick(null, 4, 4);
            // Robolectric records the intent that the tile tap started but does not launch it, so
            // the scan screen is built from that intent here.
            MainActivity scan = Robolectric.buildActivity(MainActivity.class,
                    shadowOf(start).getNextStartedActivity()).setup().get();
            screen(scan.getWindow().getDecorView(), "2-scan.png");
            Await.fetched();
            start.onBackPressed();
            // A fixed second gives the icon loads time; their posted results land only when screen
            // idles the looper.
            Thread.sleep(1000);
            screen(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "3-promo.png");
        } finally {
            PromoServer.stop();
        }
    }

    private static void screen(View view, String name) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        // The bitmap takes the view's laid-out size; a view with zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The target folder must already exist, or FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/" + name)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/" + name);
    }
}

/*
 * Checks StartActivity's tile grid, the tap into the scan screen, and push registration against
 * the local PromoServer and the GCMRegistrar class. Registration plays out over two launches: the
 * first registers and stores an id, and a later launch with an id stored posts it to the server. A
 * failed post clears the stored id again. The push service counts as present only when its package
 * is installed in Robolectric's package manager, and each test starts with a fresh server.
 */
package xray.scanner.prank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.GridView;
import android.widget.ImageView;

import com.dralafen.Await;
import com.google.android.gcm.GCMRegistrar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import promo.PromoServer;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * The application context, so packages installed and ids stored through it are the ones the
     * activities see.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        PromoServer.start();
    }

    @After
    public void stopServer() {
        PromoServer.stop();
    }

    @Test
    public void launchShowsNineTiles() {
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        GridView grid = activity.findViewById(R.id.gd);
        assertEquals(9, grid.getAdapter().getCount());
        for (int i = 0; i < 9; i++) {
            ImageView tile = (ImageView) grid.getAdapter().getView(i, null, grid);
            // Drawables are looked up by name: tile i shows i(i+1), so tile 0 shows i1 and tile 8
            // shows i9.
            int picture = app.getResources().getIdentifier("i" + (i + 1), "drawable", app.getPackageName());
            assertEquals(picture, shadowOf(tile.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void tileTapOpensScanScreenWithThatPicture() {
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        ((GridView) activity.findViewById(R.id.gd)).performItemClick(null, 4, 4);
        // Position 4 travels to MainActivity as the position extra, so the scan screen shows i5.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        MainActivity scan = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ImageView picture = scan.findViewById(R.id.picture);
        assertEquals(R.drawable.i5, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void firstLaunchRegistersAndTheNextPostsTheId() throws Exception {
        installPushService();
        Robolectric.setupActivity(StartActivity.class);
        // The first launch with the push service present registers, so an id is stored.
        String regId = GCMRegistrar.getRegistrationId(app);
        assertNotEquals("", regId);
        // A launch with an id already stored sends it to the server off the main thread, so the
        // test polls regIds.
        Robolectric.setupActivity(StartActivity.class);
        Await.until(() -> PromoServer.regIds.contains(regId));
    }

    @Test
    public void failedPostUnregisters() throws Exception {
        installPushService();
        Robolectric.setupActivity(StartActivity.class);
        // With the server down the post fails, and the app unregisters, which clears the stored
        // id.
        PromoServer.stop();
        Robolectric.setupActivity(StartActivity.class);
        Await.until(() -> GCMRegistrar.getRegistrationId(app).equals(""));
    }

    @Test
    public void noPushServiceNoRegistration() {
        // Without the gsf package installed, the launch never registers.
        Robolectric.setupActivity(StartActivity.class);
        assertEquals("", GCMRegistrar.getRegistrationId(app));
    }

    @Test
    public void posterGivesBodyEmptyOrNull() {
        // send gives the body on a 200 reply, an empty string on a 404 and null when the
        // connection fails.
        assertEquals("registered", new HttpPoster(DeviceRegistry.SERVER_URL + "?regId=x").send());
        assertEquals("", new HttpPoster("http://promo.example/api/none.php").send());
        PromoServer.stop();
        assertNull(new HttpPoster(DeviceRegistry.SERVER_URL).send());
    }

    private void installPushService() {
        // A PackageInfo that carries only the package name is enough for the installed check.
        PackageInfo gsf = new PackageInfo();
        gsf.packageName = "com.google.android.gsf";
        shadowOf(app.getPackageManager()).installPackage(gsf);
    }
}

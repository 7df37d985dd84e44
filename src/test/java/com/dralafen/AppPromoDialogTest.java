/*
 * Exercises the promo dialog end to end under Robolectric against the local PromoServer, through
 * the dialog that Back shows or through one built directly. Fetches run on their own threads, so
 * the tests join them with Await.fetched before a dialog is shown. Image loads are polled with
 * Await.until, which idles the main looper so that posted results land. The tests cover the
 * listing and its icons, tap routing to the store or a browser, the share, rate and exit buttons,
 * failed or malformed fetches, pausing loads while scrolling, and the external-storage icon cache,
 * including a download that breaks off.
 */
package com.dralafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.AbsListView.OnScrollListener;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import promo.PromoServer;
import xray.scanner.prank.R;
import xray.scanner.prank.StartActivity;

/**
 * Native graphics mode makes decoded bitmaps hold real pixels, which the icon colour check in the
 * first test needs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppPromoDialogTest {
    /**
     * PromoServer answers this from its folder because the path starts with /img/; the cache tests
     * hash this same URL to find the cached file.
     */
    private static final String ICON = "http://promo.example/img/market.png";
    /**
     * One complete entry with six keys; the missing-key test puts it on both sides of an entry
     * that has only name and url.
     */
    private static final String ENTRY = "{\"name\":\"A\",\"img\":\"" + ICON
            + "\",\"type\":\"web\",\"url\":\"http://a\",\"jifen\":\"1\",\"desc\":\"d\"}";

    /**
     * A fresh server for each test; start also reloads promo.json into PromoServer.list, so a list
     * that one test overwrote does not carry over.
     */
    @Before
    public void startServer() throws Exception {
        PromoServer.start();
    }

    @After
    public void stopServer() {
        PromoServer.stop();
    }

    /**
     * Joining the fetch threads that the launch started lets Back open the dialog with the fetched
     * entries. Idling the main looper then runs what Back posted, so the dialog is showing when
     * this returns.
     */
    private StartActivity launchAndPressBack() throws InterruptedException {
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        Await.fetched();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static GridView promoGrid() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
    }

    /** How many entries a dialog fetching from url lists. */
    private static int listed(StartActivity activity, String url) throws InterruptedException {
        // Showing the dialog only after the fetch threads end makes the adapter count the finished
        // result rather than an empty list that is still loading.
        AppPromoDialog dialog = new AppPromoDialog(activity, url);
        dialog.loadItems();
        Await.fetched();
        dialog.show();
        return promoGrid().getAdapter().getCount();
    }

    @Test
    public void backListsFetchedEntriesLessInstalledWithTheirIcons() throws Exception {
        launchAndPressBack();
        GridView grid = promoGrid();
        // Two entries, in the order the server lists them, with the market entry first.
        assertEquals(2, grid.getCount());
        assertEquals("Market App", ((GridItem) grid.getAdapter().getItem(0)).name);
        assertEquals("Web App", ((GridItem) grid.getAdapter().getItem(1)).name);
        // getChildAt counts laid-out cells, so index 0 is the first visible cell; its icon arrives
        // later from the loader.
        ImageView icon = grid.getChildAt(0).findViewById(R.id.sItemIcon);
        // Polls for up to about 10 s until the background is the decoded bitmap; the navy pixel at
        // (24, 24) shows that it came from the served icon.
        Await.until(() -> {
            Drawable background = icon.getBackground();
            return background instanceof BitmapDrawable
                    && ((BitmapDrawable) background).getBitmap().getPixel(24, 24) == Color.rgb(0, 0, 128);
        });
    }

    @Test
    public void marketTapOpensStoreOtherTapOpensUrlWithSuffix() throws Exception {
        StartActivity activity = launchAndPressBack();
        // Position 0 is the market entry; a null view and id 0 are enough to fire the grid's item
        // listener.
        promoGrid().performItemClick(null, 0, 0);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // A market entry opens its package in the Play Store's browser activity; the flags are
        // compared exactly, so only FLAG_ACTIVITY_NEW_TASK may be set.
        assertEquals("market://details?id=com.example.market", market.getDataString());
        assertEquals("com.android.vending.AssetBrowserActivity", market.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, market.getFlags());

        // urlSuffix is static, so it is set for this one tap and cleared before the asserts,
        // leaving later tests an empty suffix.
        AppPromoDialog.urlSuffix = "?ref=promo";
        promoGrid().performItemClick(null, 1, 1);
        AppPromoDialog.urlSuffix = "";
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The other entry gets its url with the suffix appended and no component, so the system
        // picks the app that opens it.
        assertEquals("http://promo.example/web?ref=promo", web.getDataString());
        assertNull(web.getComponent());
    }

    @Test
    public void buttonsShareRateAndExit() throws Exception {
        StartActivity activity = launchAndPressBack();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Share dismisses the dialog and starts a chooser around an ACTION_SEND whose text ends
        // with this app's Play Store link.
        dialog.findViewById(R.id.button4).performClick();
        assertFalse(dialog.isShowing());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=xray.scanner.prank"));

        // Back shows the dialog again, so each button is looked up on the newest dialog.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.button3).performClick();
        // Rate opens this app's own page, aimed at the Play Store package.
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=xray.scanner.prank", rate.getDataString());
        assertEquals("com.android.vending", rate.getComponent().getPackageName());

        activity.onBackPressed();
        // After button1 the activity itself is finishing.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedFetchesListNothing() throws Exception {
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        String missing = "http://promo.example/api/none.php";
        // A 404 reply gives an empty body, not null, and the dialog then lists nothing.
        assertEquals("", new HttpPostClient(missing).post());
        assertEquals(0, listed(activity, missing));
        // With the server down the connection fails and post gives null, the other failure the
        // listing must come through with zero entries.
        PromoServer.stop();
        assertNull(new HttpPostClient(missing).post());
        assertEquals(0, listed(activity, "http://promo.example/api/i.php"));
    }

    @Test
    public void entryMissingAKeyEndsTheListKeepingThoseBefore() throws Exception {
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        // The middle entry has only name and url. Only one entry is listed, so parsing stops at
        // the broken entry, keeps the one before it and drops the complete entry after it.
        PromoServer.list = "[" + ENTRY + ",{\"name\":\"B\",\"url\":\"http://b\"}," + ENTRY + "]";
        assertEquals(1, listed(activity, "http://promo.example/api/i.php"));
    }

    @Test
    public void scrollPausesLoadsAndIdleResumesThemForTheVisibleRange() throws Exception {
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        // The grid and adapter are not attached to any window, so the scroll listener and image
        // loader are driven by hand.
        GridView grid = new GridView(activity);
        GridAdapter adapter = new GridAdapter(activity, grid);
        // A thread-safe list, because the callback may add from another thread while the test
        // reads.
        List<Integer> delivered = new CopyOnWriteArrayList<Integer>();
        ImageLoader.ImageCallback callback = new ImageLoader.ImageCallback() {
            public void onImageLoaded(Integer i, Drawable drawable) {
                delivered.add(i);
            }

            public void onLoadFailed(Integer i) {
            }
        };
        // Fling pauses loading, so both requests below are queued rather than delivered.
        adapter.scrollListener.onScrollStateChanged(grid, OnScrollListener.SCROLL_STATE_FLING);
        adapter.imageLoader.loadImage(0, ICON, callback);
        adapter.imageLoader.loadImage(3, ICON, callback);
        // Half a second plus an idle main looper would give a running load time to arrive, so an
        // empty list shows that the pause held.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(delivered.isEmpty());

        // Idle resumes loading: position 0 is delivered and 3 is not, because only the visible
        // range is resumed.
        adapter.scrollListener.onScrollStateChanged(grid, OnScrollListener.SCROLL_STATE_IDLE);
        Await.until(() -> delivered.contains(0));
        assertFalse(delivered.contains(3));
    }

    @Test
    public void mountedStorageCachesTheIconInTemp() throws Exception {
        Robolectric.setupActivity(StartActivity.class);
        // With storage mounted, downloads are cached in Temp under external storage, named by
        // UrlHasher.hash of the URL.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File cached = new File(Environment.getExternalStorageDirectory() + "/Temp/" + UrlHasher.hash(ICON));
        // The first download fetches from the server and writes the cache file.
        assertNotNull(ImageLoader.downloadDrawable(ICON));
        assertTrue(cached.isFile());
        // With the server stopped the second download still succeeds, so it is read from the
        // cached file.
        PromoServer.stop();
        assertNotNull(ImageLoader.downloadDrawable(ICON));
    }

    @Test
    public void droppedDownloadLeavesNoCacheFileAndTheNextLoadFetchesAgain() throws Exception {
        Robolectric.setupActivity(StartActivity.class);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The same icon bytes that PromoServer serves, so the complete reply is a real PNG.
        byte[] png = Files.readAllBytes(new File("stubs/promo/market.png").toPath());
        // Port 0 picks a free loopback port; a backlog of 2 covers the two connections that the
        // thread answers in turn.
        ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // The first answer breaks off halfway through the image, the second is whole.
            for (boolean drop : new boolean[] {true, false}) {
                try (Socket socket = server.accept()) {
                    // Reads and discards the request before answering.
                    socket.getInputStream().read(new byte[4096]);
                    OutputStream out = socket.getOutputStream();
                    // One chunk is declared at the PNG's full length. The dropped answer sends
                    // only half of it and no last chunk, so closing the socket cuts the client off
                    // in mid-chunk.
                    out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\n"
                            + "Transfer-Encoding: chunked\r\n\r\n" + Integer.toHexString(png.length) + "\r\n").getBytes());
                    out.write(png, 0, drop ? png.length / 2 : png.length);
                    // The complete answer closes the chunk and sends the zero-length last chunk.
                    out.write((drop ? "" : "\r\n0\r\n\r\n").getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        String url = "http://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort() + "/img/market.png";
        try {
            // The cut-off body must surface as IOException; reaching fail means the download
            // returned normally instead.
            ImageLoader.downloadDrawable(url);
            fail();
        } catch (IOException expected) {
        }
        // The retry succeeds and leaves a cache file of exactly the PNG's length, so no
        // half-written file remained from the failed attempt.
        assertNotNull(ImageLoader.downloadDrawable(url));
        File cached = new File(Environment.getExternalStorageDirectory() + "/Temp/" + UrlHasher.hash(url));
        assertEquals(png.length, cached.length());
        server.close();
    }
}

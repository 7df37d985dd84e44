/*
 * Keeps tests in step with background work. fetched joins the live threads whose class name ends
 * in $FetchThread, and until polls a condition while draining the main looper.
 */
package com.dralafen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits for the app's background work, running what it posts to the main thread. */
public class Await {

    /** Waits for the promo list fetch threads to end. */
    public static void fetched() throws InterruptedException {
        // This is a snapshot of the threads alive now, so a fetch thread that has not started yet
        // is not waited for.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().endsWith("$FetchThread")) {
                thread.join();
            }
        }
    }

    public static void until(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 polls 50 ms apart, about 10 s; idling runs work posted to the main thread so
        // its results become visible.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}

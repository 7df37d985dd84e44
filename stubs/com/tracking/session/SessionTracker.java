/*
 * Stand-in for the session analytics SDK, which can't be had here: it logs each session and its
 * length instead of reporting them.
 */
package com.tracking.session;

import android.app.Activity;
import android.util.Log;

public class SessionTracker {
	private static long start;

	public static void onResume(Activity activity) {
		start = System.currentTimeMillis();
		Log.i("SessionTracker", "session start " + activity.getLocalClassName());
	}

	public static void onPause(Activity activity) {
		Log.i("SessionTracker", "session end " + activity.getLocalClassName() + " after "
				+ (System.currentTimeMillis() - start) + " ms");
	}
}

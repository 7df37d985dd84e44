/*
 * Stand-in for the StartApp ad SDK, which can't be had here: it only notes the init; no ads are
 * fetched.
 */
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppSDK {

	public static void init(Context context, String appId, boolean returnAds) {
		// Only logs; the real SDK initializes ad serving.
		Log.i("StartAppSDK", "init " + appId);
	}
}

/*
 * Stand-in for the StartApp ad SDK's ad, which can't be had here: no ads are fetched. loadAd
 * readies one placeholder ad and showAd uses it up.
 */
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class StartAppAd {
	private boolean ready;

	public StartAppAd(Context context) {
	}

	public static void showSplash(Activity activity, Bundle savedInstanceState) {
		// Only logs, whereas the real SDK shows a splash ad.
		Log.i("StartAppAd", "splash");
	}

	public static void showSlider(Activity activity) {
		Log.i("StartAppAd", "slider");
	}

	public void loadAd() {
		ready = true;
	}

	/** Shows the ready ad, if there is one, and uses it up. */
	public boolean showAd() {
		if (!ready) {
			return false;
		}
		ready = false;
		Log.i("StartAppAd", "interstitial");
		return true;
	}

	public void onResume() {
	}

	public void onPause() {
	}
}

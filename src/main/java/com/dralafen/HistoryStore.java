/*
 * Checks whether a package is present by asking the PackageManager for its info with no extra
 * flags. Only NameNotFoundException counts as absent; any other exception propagates to the
 * caller.
 */
package com.dralafen;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells which promoted apps the user already has: an id is a package name.
 */
public class HistoryStore {

	public boolean contains(String id, Context context) {
		try {
			context.getPackageManager().getPackageInfo(id, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}

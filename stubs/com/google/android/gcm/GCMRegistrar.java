/*
 * Stand-in for the client of Google's push service, which can't be had here. Registering stands
 * for the service's answer: a new registration id, kept for the app as the real registrar keeps it.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
	private static final String REG_ID = "regId";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
	}

	/** The stored registration id, or "" when there is none. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(REG_ID, "");
	}

	/** Registers with the given senders. */
	public static void register(Context context, String... senderIds) {
		// Stores a random id at once and ignores senderIds, unlike the real registrar, which
		// receives the id asynchronously.
		prefs(context).edit().putString(REG_ID, UUID.randomUUID().toString()).commit();
	}

	/** Unregisters: the stored id is cleared. */
	public static void unregister(Context context) {
		prefs(context).edit().remove(REG_ID).commit();
	}

	/** Releases the registrar when the activity ends; this stand-in holds nothing. */
	public static void onDestroy(Context context) {
	}
}

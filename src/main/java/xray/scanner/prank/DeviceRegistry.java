/*
 * Sends the registration id through HttpPoster as a URL-encoded query parameter and reduces the
 * reply to success or failure.
 */
package xray.scanner.prank;

import android.content.Context;
import android.net.Uri;

/**
 * Hands the push registration id to the app's own server.
 */
public class DeviceRegistry {

	static final String SERVER_URL = "http://promo.example/api/register.php";

	/** True only when the server answered 200 with a body. */
	public static boolean registerOnServer(Context context, String regId) {
		// Uri.encode keeps characters such as & or = in the id from splitting the query.
		String response = new HttpPoster(SERVER_URL + "?regId=" + Uri.encode(regId)).send();
		return response != null && response.length() > 0;
	}
}

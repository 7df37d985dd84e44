/*
 * Delegates each installed check to a fresh HistoryStore and keeps no state.
 */
package xray.scanner.prank;

import android.content.Context;

import com.dralafen.HistoryStore;

public class BrowserChecker {

	public boolean isPackageInstalled(String packageName, Context context) {
		return new HistoryStore().contains(packageName, context);
	}
}

// Stand-in for support-v4's LocalBroadcastManager (not served here): only the members this
// project calls. Nothing here registers a receiver, so unregistering has nothing to remove.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;

public final class LocalBroadcastManager {
	private static LocalBroadcastManager instance;

	private LocalBroadcastManager() {
	}

	/**
	 * Ignores the context; the support class keeps the application context.
	 */
	public static synchronized LocalBroadcastManager getInstance(Context context) {
		if (instance == null) {
			instance = new LocalBroadcastManager();
		}
		return instance;
	}

	/** Accepts null and receivers that were never registered, and does nothing for them. */
	public void unregisterReceiver(BroadcastReceiver receiver) {
	}
}

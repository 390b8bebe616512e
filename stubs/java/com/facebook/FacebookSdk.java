// Stand-in for the Facebook Android SDK (not served here): only the members this project calls; it signs nobody in.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	private FacebookSdk() {
	}

	/** Nothing to set up: this stand-in talks to no server. */
	public static void sdkInitialize(Context context) {
	}
}

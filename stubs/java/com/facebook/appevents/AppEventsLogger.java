// Stand-in for the Facebook Android SDK (not served here): only the members this project calls; it signs nobody in.
package com.facebook.appevents;

import android.content.Context;

public final class AppEventsLogger {
	private AppEventsLogger() {
	}

	/** Logs nothing: this stand-in sends no app events. */
	public static void activateApp(Context context) {
	}

	/** Logs nothing: this stand-in sends no app events. */
	public static void deactivateApp(Context context) {
	}
}

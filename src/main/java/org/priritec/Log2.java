package org.priritec;

/**
 * Logging for the debugger: android.util.Log on Android, standard error elsewhere.
 */
public final class Log2 {
	private Log2() {
	}

	public static void d(String tag, String msg) {
		log(3, tag, msg);
	}

	public static void info(String tag, String msg) {
		log(4, tag, msg);
	}

	public static void warn(String tag, String msg) {
		log(5, tag, msg);
	}

	public static void error(String tag, String msg) {
		log(6, tag, msg);
	}

	/** Priorities are android.util.Log's (3 DEBUG to 6 ERROR). */
	private static void log(int priority, String tag, String msg) {
		// When hasAndroid is false, the android classes are never touched here.
		if (LicenseManager.hasAndroid) {
			try {
				android.util.Log.println(priority, tag, String.valueOf(msg));
				return;
			} catch (RuntimeException | LinkageError e) {
				// android.jar without a runtime behind it: fall back to stderr
			}
		}
		// Reached off Android and whenever the android call throws.
		System.err.println(tag + ": " + msg);
	}
}

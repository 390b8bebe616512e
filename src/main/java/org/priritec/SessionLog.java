package org.priritec;

/**
 * Log of the text sent to debugger clients. Off by default; the system property
 * priritec.sessionLog=true turns it on.
 */
public final class SessionLog {
	/**
	 * Read once when the class loads; setting the property later changes nothing.
	 */
	private static volatile boolean enabled = Boolean.getBoolean("priritec.sessionLog");

	private SessionLog() {
	}

	/** Logs one outgoing websocket text message if the session log is on. */
	public static void log(String message) {
		if (enabled) {
			Log2.d("SessionLog", message);
		}
	}
}

package org.priritec;

/**
 * Access to the app's local files for the page's agent. No content provider is registered, so
 * the page reads local files the way the WebView does, through file:///android_asset/.
 */
public final class DebugContentProvider {
	private DebugContentProvider() {
	}

	/** @return the URL prefix of the app's local files */
	public static String getProviderProtocol() {
		// This is the same prefix openStream maps to the app's assets, so both read files alike.
		return "file:///android_asset/";
	}
}

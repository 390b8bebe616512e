package org.priritec;

import android.app.Activity;
import android.webkit.WebView;

/**
 * Entry points the app uses to put its WebView under the debugger.
 * For now the plainest form: the URL is loaded as given and nothing is attached; the debugger
 * issue completes this class.
 */
public class DebugServiceClient {

	public static String getDebugUrl(String url) {
		return url;
	}

	public static void attachWebView(WebView webView, Activity activity) {
	}
}

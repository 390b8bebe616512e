package org.priritec;

import android.app.Activity;
import android.webkit.WebView;

/**
 * Entry points the app uses to put its WebView under the debugger: attachWebView makes the
 * WebView a debuggable page and starts the debug service.
 */
public class DebugServiceClient {
	/**
	 * Name of the JavaScript interface through which the page's agent (the script object PririTec)
	 * reaches its WebViewTarget.
	 */
	public static final String JS_INTERFACE_NAME = "PririTecNative";

	/**
	 * Gets the URL to load for debugging a page: the page with "priritec" in its query, which makes it
	 * load the debugger's page side (www/js/priritec.js).
	 *
	 * @param url URL of the page
	 * @return URL to load
	 */
	public static String getDebugUrl(String url) {
		return url + (url.contains("?") ? "&" : "?") + "priritec";
	}

	/**
	 * Makes the WebView a debuggable page: its target is added to the page as the JavaScript
	 * interface JS_INTERFACE_NAME, gets a session on the debug server, and the debug service is
	 * started. Attaching the same WebView again keeps its session.
	 *
	 * @param webView the WebView
	 * @param activity the activity showing it
	 */
	public static void attachWebView(WebView webView, Activity activity) {
		// Set first, because the license code and the trial file both read the app context.
		LicenseManager.setAppContext(activity.getApplicationContext());
		WebViewTarget target = WebViewTarget.getInstance(webView);
		target.setActivity(activity);
		webView.addJavascriptInterface(target, JS_INTERFACE_NAME);
		DebugService service = DebugService.getInstance();
		DebugSession session = target.session;
		// A session already tied to the target is reused, so attaching again adds no second page.
		if (session == null) {
			session = new DebugSession(target);
			session.setUrl(webView.getUrl());
			service.getDebugServer().sessions.put(session.id(), session);
		}
		service.start();
	}
}

package org.priritec;

import android.app.Activity;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * Debugging target that references the WebView
 */
public final class WebViewTarget
extends DebugTarget
{
	// keep a list of web views in order to reference debug session by web view
	// id
	private static Map<Integer, WebViewTarget> webViews = new HashMap<Integer, WebViewTarget>();

	/**
	 * Must be set before processMessages or a screencast runs, since both call into it.
	 */
	private Activity activity;

	WebView webView;

	/**
	 * Construct a new debugging target for the specified WebView
	 * 
	 * @param webView Android Web View
	 */
	private WebViewTarget(WebView webView)
	{
		super(0);
		this.webView = webView;
	}

	/**
	 * Get the target based on the WebView id
	 *
	 * @param webView Web Wiew instance
	 * @return Web ViewTarget
	 */
	public static WebViewTarget getInstance(WebView webView)
	{
		// Targets are keyed by view id, so a new WebView with a known id reuses the old target and
		// its state. Only the view reference is swapped.
		WebViewTarget target = webViews.get(webView.getId());
		if (target == null)
		{
			target = new WebViewTarget(webView);
			webViews.put(webView.getId(), target);
		}
		else
		{
			target.webView = webView;
		}
		return target;
	}

	/**
	* Get the Web View of this target
	* 
	* @return Web View
	*/
	public final WebView getWebView()
	{
		return this.webView;
	}

	/**
	 * Get the parent activity of the web view
	 *
	 * @return Parent activity
	 */
	public final Activity getActivity()
	{
		return activity;
	}

	/**
	 * Sets the parent activity of the web view
	 *
	 * @param activity Parent activity
	 */
	public final void setActivity(Activity activity)
	{
		this.activity = activity;
	}

	/** 
	 * @see DebugTarget#processMessages()
	 */
	@Override
	public final void processMessages()
	{
		ProcessMessagesTask task = new ProcessMessagesTask(this);
		// WebView calls must run on the UI thread, so the script call is posted there.
		this.activity.runOnUiThread(task);
	}

	/**
	* @see DebugTarget#describe()
	*/
	@Override
	public final Map<String, Object> describe()
	{
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("attached", true);
		// Size, position and visibility are added only when a view is present. attached and empty
		// are always set.
		if (webView != null)
		{
			result.put("width", webView.getWidth());
			result.put("height", webView.getHeight());
			int[] loc = new int[2];
			webView.getLocationOnScreen(loc);
			result.put("screenX", loc[0]);
			result.put("screenY", loc[1]);
			result.put("visible", webView.isShown());
		}
		result.put("empty", false);
		return result;
	}

    /**
     * Gets the provider protocol to access local files
     * 
     * @return provider protocol
     */
    @android.webkit.JavascriptInterface
    public final String getProviderProtocol()
    {
		// The JavascriptInterface annotation is what makes this callable from page script on API
		// 17 and later.
		return DebugContentProvider.getProviderProtocol();
    }

    /**
     * Gets a debug url
     * 
     * @param url url to debug
     * @return debug url
     */
    @android.webkit.JavascriptInterface
    public final String getDebugUrl(String url)
    {
		return DebugServiceClient.getDebugUrl(url);
    }
}

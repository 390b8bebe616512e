package org.priritec;

/**
 * Callback for the reply of the page to a message sent with DebugTarget#sendMsgToWebView.
 */
public interface ResultCallback {
	/**
	 * Handle the reply of the page
	 *
	 * @param result the "result" object of the reply, never null
	 */
	void handleResult(Params result);
}

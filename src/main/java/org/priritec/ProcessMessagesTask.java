package org.priritec;

/**
 * Task that lets the web view process pending debugger messages
 */
final class ProcessMessagesTask
implements Runnable
{
	private WebViewTarget target;

	/**
	* Construct the task with the web view target
	* 
	* @param target Web View target
	*/
	ProcessMessagesTask(WebViewTarget target)
	{
		this.target = target;
	}

	/**
	 * Let the priritec.js library in the web view process pending messages.
	 */
	@Override
	public final void run()
	{
		// WebView calls must run on the UI thread, which is why WebViewTarget.processMessages
		// posts this task there.
		this.target.webView.loadUrl("javascript:PririTec.processMessages(false)");
	}
}

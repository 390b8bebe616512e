package org.priritec;

/**
 * Callback called after screencast has started on the client
 */
final class StartScreencastCallback
implements ResultCallback
{
	private PageHandler page;

	private WebSocketSession session;

	/**
	 * Construct the callback
	 * 
	 * @param page Page message handler
	 * @param session Web Socket Session
	 */
	StartScreencastCallback(PageHandler page, WebSocketSession session)
	{
		this.page = page;
		this.session = session;
	}

	/**
	 * Capture reply values from screencast start and try to send a frame
	 * @see ResultCallback#handleResult(Params)
	 */
	@Override
	public final void handleResult(Params params)
	{
		Log2.d("PageMsgHandler", "startScreencast format: " + this.page.format +
		", quality: " + this.page.quality +
		", maxWidth: " + this.page.maxWidth +
		", maxHeight: " + this.page.maxHeight);
		// Scale factors and viewport come from the web view's reply and are reused by every
		// ScreenshotTask.
		this.page.deviceScaleFactor = params.getDouble("deviceScaleFactor");
		this.page.pageScaleFactor = params.getDouble("pageScaleFactor");
		this.page.viewport = params.getParams("viewport");
		// Set before sending so sendScreencastFrame passes its check and the first frame goes out
		// at once.
		this.page.screencasting = true;
		this.page.sendScreencastFrame(this.session, params);
	}
}

package org.priritec;

/**
 * Callback called after the page reload in the web view, this function sends
 * an empty reply to the reload request of the client.
 */
final class ReloadCallback
implements ResultCallback
{
	private PageHandler page;

	private WebSocketSession session;

	private Params request;

	/**
	* Construct the reload callback
	* 
	* @param page Page message handler
	* @param session Web Socket Session of the engine
	* @param request Request to fetch replay id
	*/
	ReloadCallback(PageHandler page, WebSocketSession session, Params request)
	{
		this.page = page;
		this.session = session;
		this.request = request;
	}

	/**
	* @see ResultCallback#handleResult(Params)
	*/
	@Override
	public final void handleResult(Params params)
	{
		// The reply is sent only after the web view finishes the reload. Its result params are
		// ignored.
		PageHandler.sendEmptyResult(this.session, this.request);
	}
}

package org.priritec;

import java.io.IOException;

/**
 * Handler after the client has loaded a local file
 */
final class ResourceContentCallback
implements ResultCallback
{
	private PageHandler page;

	private WebSocketSession session;

	private Params request;

	private String url;

	/**
	 * Construct the callback
	 * 
	 * @param page Page message handler
	 * @param session Web Socket Session to respond to
	 * @param request Web Socket request with replay id
	 * @param url URL to load from
	 */
	ResourceContentCallback(PageHandler page, WebSocketSession session, Params request, String url)
	{
		this.page = page;
		this.session = session;
		this.request = request;
		this.url = url;
	}

	/**
	 * Read the local file from app resoure and send reply to browser
	 * @see ResultCallback#handleResult(Params)
	 */
	@Override
	public final void handleResult(Params params)
	{
		try
		{
			// The web view's base64Encoded flag decides how the local file is opened and is passed
			// on to the browser unchanged.
			session.sendText(new JsonBuilder()
			.object()
			.key("id")
			.value(request.getInt("id"))
			.key("result")
			.value(new Params()
			.put("content", LicenseManager.readStream(DebugSession.openStream(this.url, params.getBoolean("base64Encoded"))))
			.put("base64Encoded", params.getBoolean("base64Encoded"))
			)
			.endObject()
			.toString()
			);
		}
		catch (IOException e)
		{
			// Read failures surface as SendException carrying the IO message.
			throw new SendException(e.getMessage());
		}
	}
}

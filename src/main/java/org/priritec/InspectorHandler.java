package org.priritec;

/**
 * Handles the Inspector domain and remembers whether the browser enabled it.
 */
public final class InspectorHandler
extends MessageHandler
{
	/**
	 * Kept across page loads so GlobalInitHybugger can enable the inspector again in the new page.
	 */
	private boolean enabled;

	/**
	 * Construct an inspector message handler
	 *
	 * @param session debug session
	 */
	public InspectorHandler(DebugSession session)
	{
		super(session, "Inspector");
	}

	/**
	* @see MessageHandler#handleCommand(WebSocketSession, String, Params)
	*/
	@Override
	public final void handleCommand(WebSocketSession ws, String cmd, Params request)
	{
		if ("enable".equals(cmd))
		{
			this.enabled = true;
			sendDefaultReply(ws, cmd, request);
		}
		else if ("disable".equals(cmd))
		{
			this.enabled = false;
			sendDefaultReply(ws, cmd, request);
		}
		else
		{
			super.handleCommand(ws, cmd, request);
		}
	}

	/**
	 * Process messages received from Web View debugging
	 * @see MessageHandler#handleEvent(WebSocketSession, String, Params)
	 */
	@Override
	public final Params handleEvent(WebSocketSession ws, String cmd, Params result)
	{
		if (cmd.equals("GlobalInitHybugger"))
		{
			// enable the inspector if previously enabled by the browser tools
			if (this.enabled)
			{
				debugSession.getTarget().sendMsgToWebView("Inspector.enable", new Params(), null);
			}
		}
		else
		{
			super.handleEvent(ws, cmd, result);
		}
		return null;
	}
}

package org.priritec;

/**
 * Handler for the Profiler domain
 */
public final class ProfilerHandler
extends MessageHandler
{
	/**
	 * Construct a profiler device message handler
	 * 
	 * @param session DebugSession sessions to access other engines and journal
	 */
	public ProfilerHandler(DebugSession session)
	{
		super(session, "Profiler");
	}

	/** 
	 * @see MessageHandler#handleCommand
	 * (WebSocketSession, String, Params)
	 */
	@Override
	public final void handleCommand(WebSocketSession ws, String cmd, Params request)
	{
		// Profiler commands get only the base class handling, and no state is kept.
		super.handleCommand(ws, cmd, request);
	}

	/**
	 * @see MessageHandler#handleEvent
	 * (WebSocketSession, String, Params)
	 */
	@Override
	public final Params handleEvent(WebSocketSession ws, String cmd, Params event)
	{
		return super.handleEvent(ws, cmd, event);
	}
}

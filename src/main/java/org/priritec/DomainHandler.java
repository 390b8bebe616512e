package org.priritec;

/**
 * Interface for handlers of a debugger protocol domain
 */
public interface DomainHandler
{

	/** 
	 * Get the domain name of this handler
	 * 
	 * @return domain name
	 */
	public String getDomainName();

	/** 
	 * Handle a debug command from the browser
	 * 
	 * @param session Session
	 * @param cmd method of the command and reply
	 * @param request message to read request data from and to write return
	 *            data to (if any)
	 */
	public void handleCommand(WebSocketSession session, String cmd, Params request);

	/** 
	 * Handle a debug event from the javascript engine
	 * 
	 * @param session Session
	 * @param cmd event name
	 * @param event message to read event data from and to write data
	 * @return optional message to send through websocket to the browser
	 */
	public Params handleEvent(WebSocketSession session, String cmd, Params event);

}

package org.priritec;

/**
 * Base of the protocol domain handlers. By default a client command "Domain.cmd" is passed on to
 * the page and answered with the page's reply, and an event from the page is passed on to the
 * client; events named Global* are for the handlers only and are not passed on.
 */
public abstract class MessageHandler implements DomainHandler {
	protected final DebugSession debugSession;

	private final String domain;

	protected MessageHandler(DebugSession session, String domain) {
		this.debugSession = session;
		this.domain = domain;
	}

	@Override
	public String getDomainName() {
		return domain;
	}

	/**
	 * Passes "Domain.cmd" with the request's params to the page and answers the client with the
	 * page's reply.
	 */
	@Override
	public void handleCommand(final WebSocketSession ws, String cmd, final Params request) {
		// The request is kept in the callback so the later answer carries the client's id.
		forward(cmd, request, new ResultCallback() {
			@Override
			public void handleResult(Params result) {
				sendResult(ws, request, result);
			}
		});
	}

	/**
	 * Passes the event on to the client as {"method":"Domain.cmd","params":event}, unless it is a
	 * Global* event or no client is connected.
	 *
	 * @return null: no reply to the page
	 */
	@Override
	public Params handleEvent(WebSocketSession ws, String cmd, Params event) {
		if (!cmd.startsWith("Global")) {
			sendEvent(ws, domain + "." + cmd, event);
		}
		// A null reply makes DebugTarget answer a page request with {}.
		return null;
	}

	/** Sends the client {"method":method,"params":params}, if one is connected. */
	static void sendEvent(WebSocketSession ws, String method, Params params) {
		// With no client connected, the event is dropped.
		if (ws != null) {
			ws.sendText(new Params().put("method", method).put("params", params != null ? params : new Params()).toString());
		}
	}

	/** Passes "Domain.cmd" on to the page without waiting, and answers the client with an empty result. */
	protected void sendDefaultReply(WebSocketSession ws, String cmd, Params request) {
		// With no callback, nothing waits in DebugTarget for the page's reply.
		forward(cmd, request, null);
		// The client is answered before the page has handled the command.
		sendEmptyResult(ws, request);
	}

	/** Sends "Domain.cmd" with the request's params to the page; its reply goes to the callback. */
	private void forward(String cmd, Params request, ResultCallback callback) {
		Params message = new Params();
		// Only "params" is copied; the page gets a fresh id from DebugTarget, not the client's.
		if (request.has("params")) {
			message.put("params", request.get("params"));
		}
		debugSession.getTarget().sendMsgToWebView(domain + "." + cmd, message, callback);
	}

	/** Answers the request with {"id":id,"result":{}}. */
	public static void sendEmptyResult(WebSocketSession ws, Params request) {
		sendResult(ws, request, new Params());
	}

	/** Answers the request with {"id":id,"result":result}. */
	static void sendResult(WebSocketSession ws, Params request, Params result) {
		if (ws != null) {
			// A request without an id gives an answer without one, since put with null removes the
			// key.
			ws.sendText(new Params()
				.put("id", request.get("id"))
				.put("result", result != null ? result : new Params())
				.toString());
		}
	}

	/** Answers the request with {"id":id,"error":{"code":-32000,"message":message}}. */
	public static void sendError(WebSocketSession ws, Params request, String message) {
		// Every error sent through this overload uses code -32000.
		sendError(ws, request, -32000, message);
	}

	static void sendError(WebSocketSession ws, Params request, int code, String message) {
		if (ws != null) {
			ws.sendText(new Params()
				.put("id", request.get("id"))
				.put("error", new Params().put("code", code).put("message", message))
				.toString());
		}
	}
}

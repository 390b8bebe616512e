package org.priritec;

/**
 * Writes messages to the client's console (Console.messageAdded).
 */
public final class ConsoleHandler {
	private ConsoleHandler() {
	}

	/**
	 * Send a console message to the client
	 *
	 * @param ws client; nothing is sent if null
	 * @param level log, debug, info, warning or error
	 * @param url source of the message, or null
	 * @param text message text
	 */
	public static void log(WebSocketSession ws, String level, Object url, String text) {
		if (ws == null) return;
		Params message = new Params()
			.put("source", "other")
			.put("level", level)
			.put("type", "log")
			.put("text", text);
		if (url != null) {
			// url may be any object; only its toString form is sent, and the key is left out when
			// url is null.
			message.put("url", url.toString());
		}
		// The message is wrapped in the Console.messageAdded event shape: method plus
		// params.message.
		ws.sendText(new Params()
			.put("method", "Console.messageAdded")
			.put("params", new Params().put("message", message))
			.toString());
	}
}

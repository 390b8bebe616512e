/*
 * Lets handlers send text frames to a connected websocket and close it. The public closed flag
 * stops further sends, and DevToolsPageHandler checks it before delivering incoming messages.
 */
package org.priritec;

/** Wraps a connected websocket */
public final class WebSocketSession {
	private Channel context;
	public HttpRequest request;
	public boolean closed = false;

	public WebSocketSession(HttpRequest request, Channel context) {
		this.context = context;
		this.request = request;
	}

	public final void sendText(String s) {
		if (closed) return;
		SessionLog.log(s);
		context.writeAndFlush(new TextFrame(s));		
	}

	public final void close() {
		if (closed) return;
		// On an inactive channel, close sends nothing and leaves closed false.
		if (context.isActive()) {
			closed = true;
			context.writeAndFlush(new CloseFrame(0, "server closed connection"));
		}
	}
}

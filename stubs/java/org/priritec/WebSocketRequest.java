// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

/** The handshake parameters. */
public final class WebSocketRequest {
	public final String webSocketURL;
	public final String subprotocols;
	public final boolean allowExtensions;
	public final int maxFramePayloadLength = 65536;

	public WebSocketRequest(String webSocketURL, String subprotocols, boolean allowExtensions) {
		this.webSocketURL = webSocketURL;
		this.subprotocols = subprotocols;
		this.allowExtensions = allowExtensions;
	}
}

// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

/** The handshake parameters: url, subprotocols, allowExtensions and maxFramePayloadLength. */
public final class WebSocketRequest {
	public final String a;
	public final String b;
	public final boolean c;
	public final int d = 65536;

	public WebSocketRequest(String webSocketUrl, String subprotocols, boolean allowExtensions) {
		a = webSocketUrl;
		b = subprotocols;
		c = allowExtensions;
	}
}

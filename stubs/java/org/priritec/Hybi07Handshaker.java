// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

public final class Hybi07Handshaker extends WebSocketServerHandshaker {
	public Hybi07Handshaker(String webSocketUrl, String subprotocols, boolean allowExtensions, int maxFramePayloadLength) {
		super(new io.netty.handler.codec.http.websocketx.WebSocketServerHandshaker07(webSocketUrl, subprotocols, allowExtensions, maxFramePayloadLength));
	}
}

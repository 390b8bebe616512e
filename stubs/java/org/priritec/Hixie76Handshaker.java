// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

public final class Hixie76Handshaker extends WebSocketServerHandshaker {
	public Hixie76Handshaker(String webSocketUrl, String subprotocols, int maxFramePayloadLength) {
		super(new io.netty.handler.codec.http.websocketx.WebSocketServerHandshaker00(webSocketUrl, subprotocols, maxFramePayloadLength));
	}
}

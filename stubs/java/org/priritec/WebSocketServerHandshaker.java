// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;

public abstract class WebSocketServerHandshaker {
	private final io.netty.handler.codec.http.websocketx.WebSocketServerHandshaker h;

	WebSocketServerHandshaker(io.netty.handler.codec.http.websocketx.WebSocketServerHandshaker h) { this.h = h; }

	/** handshake(channel, request) */
	public ChannelFuture a(Channel ch, HttpRequest request) { return new ChannelFuture(h.handshake(ch.c, request.r)); }
	/** close(channel, frame) */
	public void a(Channel ch, CloseFrame frame) { h.close(ch.c, (CloseWebSocketFrame) frame.f); }
}

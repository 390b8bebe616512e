// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;

public abstract class WebSocketServerHandshaker {
	private final io.netty.handler.codec.http.websocketx.WebSocketServerHandshaker h;

	WebSocketServerHandshaker(io.netty.handler.codec.http.websocketx.WebSocketServerHandshaker h) { this.h = h; }

	public ChannelFuture handshake(Channel ch, HttpRequest request) { return new ChannelFuture(h.handshake(ch.c, request.r)); }
	public void close(Channel ch, CloseFrame frame) { h.close(ch.c, (CloseWebSocketFrame) frame.f); }
}

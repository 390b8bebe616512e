// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

public class WebSocketFrame {
	final io.netty.handler.codec.http.websocketx.WebSocketFrame f;

	WebSocketFrame(io.netty.handler.codec.http.websocketx.WebSocketFrame f) { this.f = f; }

	public io.netty.buffer.ByteBuf content() { return f.content(); }
	/** Keeps the frame's own type. */
	public WebSocketFrame retain() { f.retain(); return this; }
}

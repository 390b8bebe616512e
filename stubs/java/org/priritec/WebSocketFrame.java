// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

public class WebSocketFrame {
	final io.netty.handler.codec.http.websocketx.WebSocketFrame f;

	WebSocketFrame(io.netty.handler.codec.http.websocketx.WebSocketFrame f) { this.f = f; }

	/** content() */
	public ByteBuf a() { return new ByteBuf(f.content()); }
	/** retain(), keeping the frame's own type */
	public WebSocketFrame c() { f.retain(); return this; }
}

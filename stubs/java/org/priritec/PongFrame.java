// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;

public final class PongFrame extends WebSocketFrame {
	public PongFrame(io.netty.buffer.ByteBuf data) { super(new PongWebSocketFrame(data)); }
}

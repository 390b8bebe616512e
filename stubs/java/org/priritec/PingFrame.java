// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;

public final class PingFrame extends WebSocketFrame {
	PingFrame(PingWebSocketFrame f) { super(f); }
}

// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;

public final class CloseFrame extends WebSocketFrame {
	/** Status 0 is not a valid close code for Netty 4.1; it is sent as 1000 (normal closure). */
	public CloseFrame(int status, String reason) { super(new CloseWebSocketFrame(status == 0 ? 1000 : status, reason)); }

	CloseFrame(CloseWebSocketFrame f) { super(f); }
}

// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

public enum WebSocketVersion {
	V13(io.netty.handler.codec.http.websocketx.WebSocketVersion.V13),
	V08(io.netty.handler.codec.http.websocketx.WebSocketVersion.V08),
	V07(io.netty.handler.codec.http.websocketx.WebSocketVersion.V07);

	private final io.netty.handler.codec.http.websocketx.WebSocketVersion v;

	WebSocketVersion(io.netty.handler.codec.http.websocketx.WebSocketVersion v) { this.v = v; }

	/** toHttpHeaderValue() */
	public String a() { return v.toHttpHeaderValue(); }
}

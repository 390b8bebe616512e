// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

public class HttpMessage {
	final io.netty.handler.codec.http.HttpMessage m;

	HttpMessage(io.netty.handler.codec.http.HttpMessage m) { this.m = m; }

	public io.netty.handler.codec.http.HttpHeaders headers() { return m.headers(); }
}

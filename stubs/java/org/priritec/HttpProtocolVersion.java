// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

public final class HttpProtocolVersion {
	public static final HttpProtocolVersion HTTP_1_1 = new HttpProtocolVersion(io.netty.handler.codec.http.HttpVersion.HTTP_1_1);

	final io.netty.handler.codec.http.HttpVersion v;

	private HttpProtocolVersion(io.netty.handler.codec.http.HttpVersion v) { this.v = v; }
}

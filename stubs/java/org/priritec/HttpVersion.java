// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

/**
 * Two things under one name: HTTP_1_1 is a protocol version, while b is the request method GET,
 * as HttpRequest.e() returns it (compared by identity).
 */
public final class HttpVersion {
	public static final HttpProtocolVersion HTTP_1_1 = HttpProtocolVersion.b;
	public static final HttpVersion b = new HttpVersion();

	HttpVersion() {}
}

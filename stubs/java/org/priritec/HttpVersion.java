// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

public final class HttpVersion {
	public static final HttpProtocolVersion HTTP_1_1 = HttpProtocolVersion.HTTP_1_1;

	private HttpVersion() { }
}

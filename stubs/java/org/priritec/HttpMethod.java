// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

/** Compared with HttpRequest.method(). */
public final class HttpMethod {
	public static final io.netty.handler.codec.http.HttpMethod GET = io.netty.handler.codec.http.HttpMethod.GET;
	public static final io.netty.handler.codec.http.HttpMethod POST = io.netty.handler.codec.http.HttpMethod.POST;

	private HttpMethod() { }
}

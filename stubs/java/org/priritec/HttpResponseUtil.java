// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

public final class HttpResponseUtil {
	private HttpResponseUtil() { }

	public static void setContentLength(ResponseBuilder response, int length) { HttpUtils.setContentLength(response, length); }
}

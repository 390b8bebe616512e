// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

import io.netty.handler.codec.http.HttpUtil;

/** The static helpers of Netty's HttpUtil. */
public final class HttpUtils {
	private HttpUtils() { }

	public static boolean isKeepAlive(HttpRequest request) { return HttpUtil.isKeepAlive(request.r); }
	public static void setContentLength(HttpResponse response, int length) { HttpUtil.setContentLength(response.r, length); }
	/** The host a proxied request is for, without its port: from an absolute URI, a CONNECT target or the Host header. */
	public static String getHost(RequestInfo request) {
		String hostAndPort = org.littleshoot.proxy.impl.ProxyUtils.parseHostAndPort(request.r);
		if (hostAndPort == null || hostAndPort.isEmpty()) hostAndPort = request.r.headers().get("Host");
		return hostAndPort == null ? "" : hostAndPort.replaceFirst(":\\d+$", "");
	}
}

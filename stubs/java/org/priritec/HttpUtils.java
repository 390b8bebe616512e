// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpUtil;
import java.util.Iterator;
import java.util.Map;

/** The headers of a message, and the static helpers of Netty's HttpUtil. */
public final class HttpUtils implements Iterable<Map.Entry<String, String>> {
	private final HttpHeaders h;

	HttpUtils(HttpHeaders h) { this.h = h; }

	/** get(name) */
	public String c(String name) { return h.get(name); }
	/** contains(name) */
	public boolean b(String name) { return h.contains(name); }
	/** set(name, value) */
	public void b(String name, String value) { h.set(name, value); }

	@Override
	public Iterator<Map.Entry<String, String>> iterator() { return h.iteratorAsString(); }

	/** isKeepAlive(..) */
	public static boolean a(HttpRequest request) { return HttpUtil.isKeepAlive(request.r); }
	/** setContentLength(..) */
	public static void b(HttpResponse response, int length) { HttpUtil.setContentLength(response.r, length); }
	/** The host a proxied request is for, without its port: from an absolute URI, a CONNECT target or the Host header. */
	public static String b(RequestInfo request) {
		String hostAndPort = org.littleshoot.proxy.impl.ProxyUtils.parseHostAndPort(request.r);
		if (hostAndPort == null || hostAndPort.isEmpty()) hostAndPort = request.r.headers().get("Host");
		return hostAndPort == null ? "" : hostAndPort.replaceFirst(":\\d+$", "");
	}
}

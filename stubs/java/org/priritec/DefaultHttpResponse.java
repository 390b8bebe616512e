// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.HttpUtil;

/** A response without body, sent whole (Content-Length: 0), so the client does not wait for more. */
public final class DefaultHttpResponse extends HttpMessage {
	public DefaultHttpResponse(HttpProtocolVersion version, HttpStatus status) {
		super(new DefaultFullHttpResponse(version.v, status.s));
		HttpUtil.setContentLength(m, 0);
	}
}

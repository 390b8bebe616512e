// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpResponse;

public class HttpResponse extends HttpMessage {
	final FullHttpResponse r;

	HttpResponse(HttpProtocolVersion version, HttpStatus status) {
		this(new DefaultFullHttpResponse(version.v, status.s));
	}

	private HttpResponse(FullHttpResponse r) { super(r); this.r = r; }

	public HttpStatus status() { return new HttpStatus(r.status()); }
	public io.netty.buffer.ByteBuf content() { return r.content(); }
}

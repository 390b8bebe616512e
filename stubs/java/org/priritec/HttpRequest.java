// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

import io.netty.handler.codec.DecoderResult;
import io.netty.handler.codec.http.FullHttpRequest;

/** An aggregated request. */
public final class HttpRequest extends HttpMessage {
	final FullHttpRequest r;

	HttpRequest(FullHttpRequest r) { super(r); this.r = r; }

	public String uri() { return r.uri(); }
	public DecoderResult decoderResult() { return r.decoderResult(); }
	public io.netty.handler.codec.http.HttpMethod method() { return r.method(); }
	public Body body() { return new Body(r.content()); }
}

// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpHeaders;

/** An aggregated request, with the renamed members and the named ones side by side. */
public final class HttpRequest extends HttpMessage {
	final FullHttpRequest r;

	HttpRequest(FullHttpRequest r) { super(r); this.r = r; }

	/** uri() */
	public String h() { return r.uri(); }
	public String uri() { return r.uri(); }
	public String getUri() { return r.uri(); }
	/** decoderResult() */
	public DecoderResult c() { return new DecoderResult(r.decoderResult()); }
	/** The method; GET is always the one object HttpVersion.b. */
	public HttpVersion e() { return io.netty.handler.codec.http.HttpMethod.GET.equals(r.method()) ? HttpVersion.b : new HttpVersion(); }
	public io.netty.handler.codec.http.HttpMethod method() { return r.method(); }
	public HttpHeaders headers() { return r.headers(); }
	public Body body() { return new Body(r.content()); }
}

// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

import io.netty.handler.codec.http.HttpHeaders;

/** The response the route handlers build; body() writes into the buffer that content() returns. */
public final class ResponseBuilder extends HttpResponse {
	public final HttpHeaders headers;

	public ResponseBuilder(HttpProtocolVersion version, HttpStatus status) {
		super(version, status);
		headers = r.headers();
	}


	public ResponseBuilder status(HttpStatus status) { r.setStatus(status.s); return this; }

	public Body body() { return new Body(r.content()); }
}

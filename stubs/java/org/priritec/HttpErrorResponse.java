// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

public final class HttpErrorResponse extends HttpResponse {
	public HttpErrorResponse(HttpProtocolVersion version, HttpStatus status) { super(version, status); }
}

// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

import io.netty.handler.codec.http.HttpResponseStatus;

public final class HttpStatus {
	public static final HttpStatus OK = new HttpStatus(HttpResponseStatus.OK);
	public static final HttpStatus FOUND = new HttpStatus(HttpResponseStatus.FOUND);
	public static final HttpStatus BAD_REQUEST = new HttpStatus(HttpResponseStatus.BAD_REQUEST);
	public static final HttpStatus FORBIDDEN = new HttpStatus(HttpResponseStatus.FORBIDDEN);
	public static final HttpStatus UPGRADE_REQUIRED = new HttpStatus(HttpResponseStatus.UPGRADE_REQUIRED);

	final HttpResponseStatus s;

	HttpStatus(HttpResponseStatus s) { this.s = s; }

	public int code() { return s.code(); }
}

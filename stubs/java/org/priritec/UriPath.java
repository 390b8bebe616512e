// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

import io.netty.handler.codec.http.QueryStringDecoder;

public final class UriPath {
	private final QueryStringDecoder d;

	public UriPath(String uri) { d = new QueryStringDecoder(uri); }

	/** path() */
	public String a() { return d.path(); }
}

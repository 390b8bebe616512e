// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

import io.netty.handler.codec.http.QueryStringDecoder;

public final class UriParser {
	private final QueryStringDecoder d;

	public UriParser(String uri) { d = new QueryStringDecoder(uri); }

	public String path() { return d.path(); }
}

// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

import io.netty.handler.codec.http.QueryStringDecoder;
import java.util.List;

/** A request URI's path and query. */
public final class UriParser {
	private final QueryStringDecoder d;

	public UriParser(String uri) { d = new QueryStringDecoder(uri); }

	public String path() { return d.path(); }

	/** The first value of the query parameter, or null. */
	public String parameter(String name) {
		List<String> values = d.parameters().get(name);
		return values == null ? null : values.get(0);
	}
}

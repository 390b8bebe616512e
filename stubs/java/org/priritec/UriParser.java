// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

/** UriPath under another name. */
public final class UriParser {
	private final UriPath p;

	public UriParser(String uri) { p = new UriPath(uri); }

	public String path() { return p.a(); }
}

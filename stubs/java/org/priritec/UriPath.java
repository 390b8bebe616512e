// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

/** UriParser under another name. */
public final class UriPath {
	private final UriParser p;

	public UriPath(String uri) { p = new UriParser(uri); }

	/** path() */
	public String a() { return p.path(); }
}

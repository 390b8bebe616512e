// Stand-in for the proxy library that org.priritec was written against (LittleProxy's API under other names): hands on to LittleProxy 1.1.2.
package org.priritec;

/** The request a route is looked up for (Netty's HttpRequest). */
public final class RequestInfo {
	final io.netty.handler.codec.http.HttpRequest r;

	RequestInfo(io.netty.handler.codec.http.HttpRequest r) { this.r = r; }
}

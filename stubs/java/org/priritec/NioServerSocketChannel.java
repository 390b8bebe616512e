// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

/** Only its class literal is used; ServerBootstrap picks Netty's NioServerSocketChannel. */
public final class NioServerSocketChannel {
	private NioServerSocketChannel() { }
}

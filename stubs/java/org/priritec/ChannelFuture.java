// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

public final class ChannelFuture {
	private final io.netty.channel.ChannelFuture f;

	ChannelFuture(io.netty.channel.ChannelFuture f) { this.f = f; }

	/** addListener(..) */
	public void a(ChannelFutureListener l) { f.addListener(l.l); }
	/** syncUninterruptibly() */
	public ChannelFuture e() { f.syncUninterruptibly(); return this; }
	/** sync() */
	public void d() throws InterruptedException { f.sync(); }
}

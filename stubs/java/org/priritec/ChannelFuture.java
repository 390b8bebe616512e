// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

public final class ChannelFuture {
	private final io.netty.channel.ChannelFuture f;

	ChannelFuture(io.netty.channel.ChannelFuture f) { this.f = f; }

	public void addListener(ChannelFutureListener l) { f.addListener(l.l); }
	public ChannelFuture syncUninterruptibly() { f.syncUninterruptibly(); return this; }
}

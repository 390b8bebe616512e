// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

public final class ChannelFutureListener {
	public static final ChannelFutureListener CLOSE = new ChannelFutureListener(io.netty.channel.ChannelFutureListener.CLOSE);

	final io.netty.channel.ChannelFutureListener l;

	private ChannelFutureListener(io.netty.channel.ChannelFutureListener l) { this.l = l; }
}

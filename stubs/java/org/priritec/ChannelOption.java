// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

/** Boolean options for the accepted channels (ServerBootstrap applies them as child options). */
public final class ChannelOption {
	public static final ChannelOption m = new ChannelOption(io.netty.channel.ChannelOption.SO_KEEPALIVE);
	public static final ChannelOption t = new ChannelOption(io.netty.channel.ChannelOption.TCP_NODELAY);

	final io.netty.channel.ChannelOption<Boolean> o;

	private ChannelOption(io.netty.channel.ChannelOption<Boolean> o) { this.o = o; }
}

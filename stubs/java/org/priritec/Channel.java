// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

public final class Channel {
	final io.netty.channel.Channel c;

	Channel(io.netty.channel.Channel c) { this.c = c; }

	public ChannelFuture writeAndFlush(Object msg) { return new ChannelFuture(c.writeAndFlush(unwrap(msg))); }
	public boolean isActive() { return c.isActive(); }

	@Override
	public String toString() { return c.toString(); }

	/** The Netty object held by one of the wrappers, or msg itself. */
	static Object unwrap(Object msg) {
		if (msg instanceof HttpMessage) return ((HttpMessage) msg).m;
		if (msg instanceof WebSocketFrame) return ((WebSocketFrame) msg).f;
		return msg;
	}
}

// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

import io.netty.channel.ChannelHandlerContext;
import io.netty.util.ReferenceCountUtil;

public final class ChannelContext {
	final ChannelHandlerContext c;

	ChannelContext(ChannelHandlerContext c) { this.c = c; }

	public Channel channel() { return new Channel(c.channel()); }
	/** Retained, as SimpleHandler releases the message it handled. */
	public void fireChannelRead(Object msg) { c.fireChannelRead(ReferenceCountUtil.retain(Channel.unwrap(msg))); }
	public void fireChannelInactive() { c.fireChannelInactive(); }
	public void close() { c.close(); }
}

// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

public final class ChannelPipeline {
	private final io.netty.channel.ChannelPipeline p;

	ChannelPipeline(io.netty.channel.ChannelPipeline p) { this.p = p; }

	/** addLast(name, handler) */
	public void b(String name, HttpServerCodec h) { p.addLast(name, h.h); }
	public void b(String name, HttpObjectAggregator h) { p.addLast(name, h.h); }
	public void b(String name, io.netty.channel.ChannelHandler h) { p.addLast(name, h); }
}

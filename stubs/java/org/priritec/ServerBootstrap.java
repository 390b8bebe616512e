// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

import java.net.InetSocketAddress;

public final class ServerBootstrap {
	private final io.netty.bootstrap.ServerBootstrap b = new io.netty.bootstrap.ServerBootstrap();

	/** group(boss, worker) */
	public ServerBootstrap a(EventLoopGroup boss, EventLoopGroup worker) { b.group(boss.g, worker.g); return this; }
	/** channel(..) */
	public ServerBootstrap a(Class<NioServerSocketChannel> c) { b.channel(io.netty.channel.socket.nio.NioServerSocketChannel.class); return this; }
	/** childOption(..) */
	public ServerBootstrap a(ChannelOption o, boolean v) { b.childOption(o.o, v); return this; }
	/** localAddress(..) */
	public ServerBootstrap a(InetSocketAddress address) { b.localAddress(address); return this; }
	/** childHandler(..) */
	public ServerBootstrap b(ChannelInitializer<Channel> i) { b.childHandler(i.n); return this; }
	/** bind() */
	public ChannelFuture c() { return new ChannelFuture(b.bind()); }
}

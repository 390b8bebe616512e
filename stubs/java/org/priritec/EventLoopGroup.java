// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

public final class EventLoopGroup {
	final io.netty.channel.EventLoopGroup g = new io.netty.channel.nio.NioEventLoopGroup();

	/** shutdownGracefully() */
	public Future j() { return new Future(g.shutdownGracefully()); }

	public static final class Future {
		private final io.netty.util.concurrent.Future<?> f;
		Future(io.netty.util.concurrent.Future<?> f) { this.f = f; }
		/** sync() */
		public void b() throws InterruptedException { f.sync(); }
	}
}

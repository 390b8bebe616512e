// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

public abstract class ChannelInitializer<T> {
	public abstract void initChannel(T ch);

	final io.netty.channel.ChannelInitializer<io.netty.channel.Channel> n = new io.netty.channel.ChannelInitializer<>() {
		@SuppressWarnings("unchecked")
		@Override
		protected void initChannel(io.netty.channel.Channel ch) { ChannelInitializer.this.initChannel((T) new Channel(ch)); }
	};
}

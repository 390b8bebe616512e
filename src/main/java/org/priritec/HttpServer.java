/*
 * Runs a Netty HTTP server on one port. start creates a boss group that accepts connections and a
 * worker group that serves them, then binds with an HttpServerInitializer; that initializer reads
 * the size limits below and calls initPipeline for each new channel. shutdown needs start to have
 * run first, because both groups are created there.
 */
package org.priritec;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import java.net.InetSocketAddress;

public class HttpServer {
	/**
	 * Limits handed to the HTTP codec and aggregator of each channel; maxContentLength caps an
	 * aggregated message body in bytes.
	 */
	int maxInitialLineLength = 4096;
	int maxHeaderSize = 8192;
	int maxChunkSize = 8192;
	int maxContentLength = 150000;

	public EventLoopGroup bossGroup;
	public EventLoopGroup workerGroup;

	public int port = 8888;

	public HttpServer(int port) {
		this.port = port;
	}

	public final void shutdown() {
		try {
            bossGroup.shutdownGracefully().sync();
			workerGroup.shutdownGracefully().sync();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
	}


	public final void start() {
		bossGroup = new NioEventLoopGroup();
		workerGroup = new NioEventLoopGroup();
		ServerBootstrap b = new ServerBootstrap();
		b.group(bossGroup, workerGroup)
				.channel(NioServerSocketChannel.class)
				.childOption(ChannelOption.SO_KEEPALIVE, true)
				.childOption(ChannelOption.TCP_NODELAY, true)
				.localAddress(new InetSocketAddress(port))
				.childHandler(new HttpServerInitializer(this));
		try {
			// Start the server.
			b.bind().syncUninterruptibly().sync();
		}
		catch (InterruptedException e) {
            e.printStackTrace();
        }
	}

	/** Subclasses should override this method to add handlers to the channel pipeline. */
	public void initPipeline(ChannelPipeline p) {	

	}

}

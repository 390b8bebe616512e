package org.priritec;

import java.net.InetSocketAddress;

public class HttpServer {
	/**
	 * These are the limits for the HTTP codec and the aggregator. Requests with bodies larger than
	 * 150000 bytes are rejected by the aggregator.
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

	/**
	 * Both groups must have been created by start(); calling shutdown() first throws a
	 * NullPointerException.
	 */
	public final void shutdown() {
		try {
            bossGroup.j().b();
			workerGroup.j().b();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
	}


	public final void start() {
		bossGroup = new EventLoopGroup();
		workerGroup = new EventLoopGroup();
		ServerBootstrap b = new ServerBootstrap();
		b.a(bossGroup, workerGroup)
				.a(NioServerSocketChannel.class)
				.a(ChannelOption.m, true)
				.a(ChannelOption.t, true)
				.a(new InetSocketAddress(port))
				.b(new HttpServerInitializer(this));
		try {
			// Start the server.
			b.c().e().d();
		}
		catch (InterruptedException e) {
            e.printStackTrace();
        }
	}

	/** Subclasses should override this method to add handlers to the channel pipeline. */
	public void initPipeline(ChannelPipeline p) {	

	}

}

/*
 * Sets up each accepted channel's pipeline: an HTTP codec, then an aggregator that joins a message
 * and its body parts into one full message, then the handlers added by the server's initPipeline.
 */
package org.priritec;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;

public final class HttpServerInitializer extends ChannelInitializer<Channel> {
	private HttpServer server;

	public HttpServerInitializer(HttpServer s) {
		server = s;
	}

	@Override
	public final void initChannel(Channel ch) {
		ChannelPipeline p = ch.pipeline();
        p.addLast("codec-http", new HttpServerCodec(server.maxInitialLineLength,server.maxHeaderSize,server.maxChunkSize));
        p.addLast("aggregator", new HttpObjectAggregator(server.maxContentLength));
        // These handlers come after the codecs, so they receive whole messages.
        server.initPipeline(p);
        
    }
}

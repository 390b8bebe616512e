package org.priritec;

public final class HttpServerInitializer extends ChannelInitializer<Channel> {
	private HttpServer server;

	public HttpServerInitializer(HttpServer s) {
		server = s;
	}

	@Override
	public final void initChannel(Channel ch) {
		ChannelPipeline p = ((Channel)ch).b();
        // The codec must come before the aggregator, and both come before the handlers added by
        // the server, so those handlers receive complete HTTP requests.
        p.b("codec-http", new HttpServerCodec(server.maxInitialLineLength,server.maxHeaderSize,server.maxChunkSize));
        p.b("aggregator", new HttpObjectAggregator(server.maxContentLength));
        server.initPipeline(p);
        
    }
}

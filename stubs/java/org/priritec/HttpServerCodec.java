// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

public final class HttpServerCodec {
	final io.netty.handler.codec.http.HttpServerCodec h;

	public HttpServerCodec(int maxInitialLineLength, int maxHeaderSize, int maxChunkSize) {
		h = new io.netty.handler.codec.http.HttpServerCodec(maxInitialLineLength, maxHeaderSize, maxChunkSize);
	}
}

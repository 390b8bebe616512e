/*
 * Base for handlers that claim HTTP requests whose URI path equals a fixed path, or every HTTP
 * request when no path is set. handleMessage asks handle for a response and writes it if one is
 * returned. Otherwise it passes the request on down the pipeline.
 */
package org.priritec;

public abstract class PathRouteHandler extends SimpleHandler<Object> {
	private String path;

	public PathRouteHandler(String path) {
		this.path = path;
	}
	/** Without a path, every HTTP request matches. */
	public PathRouteHandler() {

	}

	@Override
	public boolean matches(Object msg) {
		return msg instanceof HttpRequest && (path == null || new UriParser(((HttpRequest)msg).uri()).path().equals(path));
	}

	protected static void handleResponse(ChannelContext ctx, HttpRequest src, HttpResponse res) {
		// Content-Length is set only for status 200. Any other status, or a request without
		// keep-alive, closes the connection once the write completes.
		if (res.status().code() == 200) HttpUtils.setContentLength(res,res.content().readableBytes());
		ChannelFuture lcf = ctx.channel().writeAndFlush(res);
        if (!HttpUtils.isKeepAlive(src) || res.status().code() != 200) {
            lcf.addListener(ChannelFutureListener.CLOSE);
        }
	}

	@Override
	protected void handleMessage(ChannelContext ctx, Object msg) {
		HttpResponse res = handle((HttpRequest)msg);
		if (res != null) {
			handleResponse(ctx, (HttpRequest)msg, res);
		} else {
			ctx.fireChannelRead(msg);
		}
	}

	/** Subclasses should override this method to return a resource response. */
	public HttpResponse handle(HttpRequest src) {
		return null;
	}
}

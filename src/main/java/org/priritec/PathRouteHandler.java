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
		// Only the request path is compared, with an exact match, so query strings do not affect
		// routing.
		return msg instanceof HttpRequest && (path == null || new UriPath(((HttpRequest)msg).h()).a().equals(path));
	}

	protected static void handleResponse(ChannelContext ctx, HttpRequest src, HttpResponse res) {
		if (res.h().a() == 200) HttpUtils.b(res,res.a().f());
		ChannelFuture lcf = ctx.a().b(res);
        // The channel is closed after the response is written unless the request is keep-alive and
        // the status is 200.
        if (!HttpUtils.a(src) || res.h().a() != 200) {
            lcf.a(ChannelFutureListener.a);
        }
	}

	@Override
	protected void handleMessage(ChannelContext ctx, Object msg) {
		HttpResponse res = handle((HttpRequest)msg);
		if (res != null) {
			handleResponse(ctx, (HttpRequest)msg, res);
		} else {
			// When there is no response, the message is passed on to the next handler in the
			// pipeline.
			ctx.d(msg);
		}
	}

	/** Subclasses should override this method to return a resource response. */
	public HttpResponse handle(HttpRequest src) {
		return null;
	}
}

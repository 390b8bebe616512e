package org.priritec;

import io.netty.channel.ChannelHandler.Sharable;

/**
*	Sharable base class for path routed handlers.
*/
@Sharable
public abstract class AnnotatedRouteHandler extends PathRouteHandler {
	/**
	 * Without a path, this handler matches every HTTP request.
	 */
	public AnnotatedRouteHandler() {

	}

	public AnnotatedRouteHandler(String path) {
		super(path);
	}

	
}

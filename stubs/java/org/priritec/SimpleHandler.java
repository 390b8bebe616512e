// Stand-in for the transport library that org.priritec was written against (a renamed Netty 4.0, not to be had): hands on to Netty 4.1.
package org.priritec;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.util.ReferenceCountUtil;

/**
 * Inbound handler: messages are wrapped into the org.priritec types; those that match are handled
 * and released, the others are passed on.
 */
public abstract class SimpleHandler<T> extends ChannelInboundHandlerAdapter {
	public abstract boolean matches(Object msg);

	protected abstract void handleMessage(ChannelContext ctx, T msg);

	/** channelInactive */
	public void onInactive(ChannelContext ctx) { ctx.fireChannelInactive(); }

	/** exceptionCaught */
	public void onError(ChannelContext ctx, Throwable cause) { ctx.c.fireExceptionCaught(cause); }

	/** channelUnregistered */
	public void onDisconnect(ChannelContext ctx) { ctx.c.fireChannelUnregistered(); }

	@SuppressWarnings("unchecked")
	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) {
		Object m = wrap(msg);
		if (!matches(m)) {
			ctx.fireChannelRead(msg);
			return;
		}
		try {
			handleMessage(new ChannelContext(ctx), (T) m);
		} finally {
			ReferenceCountUtil.release(msg);
		}
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) { onInactive(new ChannelContext(ctx)); }

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) { onError(new ChannelContext(ctx), cause); }

	@Override
	public void channelUnregistered(ChannelHandlerContext ctx) { onDisconnect(new ChannelContext(ctx)); }

	private static Object wrap(Object m) {
		if (m instanceof FullHttpRequest) return new HttpRequest((FullHttpRequest) m);
		if (m instanceof TextWebSocketFrame) return new TextFrame((TextWebSocketFrame) m);
		if (m instanceof CloseWebSocketFrame) return new CloseFrame((CloseWebSocketFrame) m);
		if (m instanceof PingWebSocketFrame) return new PingFrame((PingWebSocketFrame) m);
		if (m instanceof io.netty.handler.codec.http.websocketx.WebSocketFrame) return new WebSocketFrame((io.netty.handler.codec.http.websocketx.WebSocketFrame) m);
		return m;
	}
}

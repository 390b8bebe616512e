package org.priritec;

import io.netty.handler.codec.http.websocketx.WebSocketVersion;
import io.netty.util.CharsetUtil;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
* A simple websocket protocol handler. Accepts websocket requests at the form ws://address:port/devtools/page
* Supports RFC 6455, Hybi07, Hybi08, Hixie76 for a variety of browsers. Virtual methods are rigged up for
* basic websocket lifecycle.
*/
public class DevToolsPageHandler extends PathRouteHandler {
	private static final Logger logger = Logger.getLogger(DevToolsPageHandler.class.getName());
	private WebSocketServerHandshaker handshaker;
	private WebSocketSession session;

	public DevToolsPageHandler() {
		super("/devtools/page");
	}

	@Override
	public final boolean matches(Object msg) {
		// Any websocket frame is accepted on this channel, because frames carry no path of their
		// own.
		return (msg instanceof HttpRequest && ((HttpRequest)msg).uri().startsWith("/devtools/page")) || (msg instanceof WebSocketFrame);
	}

	@Override
	public final void handleMessage(ChannelContext ctx, Object msg) {
		if (msg instanceof HttpRequest) {
            HttpRequest src = (HttpRequest) msg;

            // A request that fails this check gets an error response and no handshake.
            if (!src.decoderResult().isSuccess()) {
                handleResponse(ctx, src, new HttpErrorResponse(HttpVersion.HTTP_1_1, HttpStatus.BAD_REQUEST));
                return;
            }
			if (!HttpMethod.GET.equals(src.method())) {
                handleResponse(ctx, src, new HttpErrorResponse(HttpVersion.HTTP_1_1, HttpStatus.FORBIDDEN));
                return;
			}

            // Collect the handshake parameters.
            WebSocketRequest wsRequest = new WebSocketRequest(
                "ws://" + src.headers().get("Host") + src.uri(), null, false);
            
			// Handshake
			src.headers().contains("Sec-WebSocket-Protocol");
			WebSocketServerHandshaker handshaker = null;
			String version = src.headers().get("Sec-WebSocket-Version");
			if (version != null) {
				if (version.equals(WebSocketVersion.V13.toHttpHeaderValue())) {
					handshaker = new Rfc6455Handshaker(wsRequest.webSocketURL,wsRequest.subprotocols,wsRequest.allowExtensions,wsRequest.maxFramePayloadLength);					
				} else if (version.equals(WebSocketVersion.V08.toHttpHeaderValue())) {
					handshaker = new Hybi08Handshaker(wsRequest.webSocketURL,wsRequest.subprotocols,wsRequest.allowExtensions,wsRequest.maxFramePayloadLength);
				} else if (version.equals(WebSocketVersion.V07.toHttpHeaderValue())) {
					handshaker = new Hybi07Handshaker(wsRequest.webSocketURL,wsRequest.subprotocols,wsRequest.allowExtensions,wsRequest.maxFramePayloadLength);
				}
			} else { // Hixie76
				handshaker = new Hixie76Handshaker(wsRequest.webSocketURL,wsRequest.subprotocols,wsRequest.maxFramePayloadLength) ;
			}
			this.handshaker = handshaker;
			if (this.handshaker == null) {
                // Unsupported version
				Channel ch = ctx.channel();
                HttpMessage response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpStatus.UPGRADE_REQUIRED);
                response.headers().set("Sec-WebSocket-Version", WebSocketVersion.V13.toHttpHeaderValue());
                ch.writeAndFlush(response);
            } else {
				// Complete the handshake
				this.handshaker.handshake(ctx.channel(),src).syncUninterruptibly();
				// The session is created only after the handshake completes, so onOpen and
				// onMessage see an upgraded channel.
				session = new WebSocketSession(src,ctx.channel());
				onOpen(session);
			}

		} else if (msg instanceof WebSocketFrame) {
			WebSocketFrame frame = (WebSocketFrame) msg;
            if (frame instanceof CloseFrame) {				
				// Close frames complete the closing handshake using the handshaker stored for this
				// connection.
				handshaker.close(ctx.channel(), (CloseFrame) frame.retain());			
                return;
            } else if (frame instanceof PingFrame) {
                ctx.channel().writeAndFlush(new PongFrame(frame.content().retain()));
                return;
            } else if (! (frame instanceof TextFrame)) {
                throw new UnsupportedOperationException(String.format("%s frame types not supported", frame.getClass().getName()));
			} else {
				String request = ((TextFrame) frame).content().toString(CharsetUtil.UTF_8);
				if (logger.isLoggable(Level.FINE)) {
					logger.fine(String.format("%s received %s", ctx.channel(), request));
				}
				// Messages that arrive after the server closed the session are ignored.
				if (!session.closed) onMessage(session,request);				
			}
		}
	}

	@Override
	public final void onInactive(ChannelContext ctx) {
		ctx.fireChannelInactive();
	}

	@Override
	public final void onError(ChannelContext ctx, Throwable cause) {
		cause.printStackTrace();
        ctx.close();
	}

	@Override
	public final void onDisconnect(ChannelContext ctx) {
		if (session != null) {
			// onSessionClosed runs only for sessions the server did not close itself, and at most
			// once, because session is cleared afterwards.
			if (!session.closed) onSessionClosed(session);
			session = null;
		}
		super.onDisconnect(ctx);
	}  

  /** Subclasses should override this method to implement application protocol logic when a websocket session opens. */ 
  public void onOpen(WebSocketSession session) {

  } 

  /** Subclasses should override this method to implement application protocol logic when the websocket connection closes for any reason.  */
  public void onSessionClosed(WebSocketSession session) {

  } 

  /** Subclasses should override this method to implement application protocol logic with a text message str received from a websocket. */ 
  public void onMessage(WebSocketSession session, String str) {

  }
}

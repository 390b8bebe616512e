/*
 * Serves the Page domain between the browser tools and a Web View: enable and disable, resource
 * content, reload and screencasting. It also turns the web view's page lifecycle events into Page
 * events. Commands that need the web view are forwarded with sendMsgToWebView and a callback that
 * sends the reply later. Screencast state is shared within the package: handleCommand stores the
 * format and quality, StartScreencastCallback fills in the scale factors and viewport and sets
 * screencasting, and sendScreencastFrame hands one ScreenshotTask at a time to the activity's UI
 * thread.
 */
package org.priritec;

import android.app.Activity;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Message handler processing the Page domain commands, including
 * screencasting of the Web View
 */
public final class PageHandler
extends MessageHandler
{
	private final HashMap<String, Boolean> defaultFlags;

	/**
	 * This flag is true from the moment a ScreenshotTask is scheduled until its run ends. It is
	 * atomic because it is set on the calling thread and cleared on the UI thread.
	 */
	AtomicBoolean frameInFlight;

	private boolean enabled;

	/**
	 * It is set true only by StartScreencastCallback and cleared by stopScreencast.
	 * GlobalInitHybugger reads it to restart the screencast after a page init.
	 */
	boolean screencasting;

	String format; // image format requested for the screencast

	/**
	 * This is the JPEG quality used by ScreenshotTask; it defaults to 80.
	 */
	int quality;

	int maxWidth;

	int maxHeight;

	/**
	 * The scale factors and viewport come from the web view's reply to startScreencast and are
	 * copied into every frame.
	 */
	protected double pageScaleFactor;

	protected double deviceScaleFactor;

	/**
	 * This viewport is used when a frame event carries no viewport of its own.
	 */
	protected Params viewport;

	/**
	 * Construct a page message handler
	 *
	 * @param session debug session
	 */
	public PageHandler(DebugSession session)
	{
		super(session, "Page");
		this.defaultFlags = new HashMap<String, Boolean>();
		this.defaultFlags.put("disable", true);
		this.screencasting = false;
		this.frameInFlight = new AtomicBoolean(false);
	}

	/**
	 * @see MessageHandler#handleCommand(WebSocketSession, String, Params)
	 */
	@Override
	public final void handleCommand(WebSocketSession ws, String cmd, Params request)
	{
		if ("enable".equals(cmd))
		{
			this.enabled = true;
			// Enabling also sends Debugger.resume to the web view before the reply goes out.
			debugSession.getTarget().sendMsgToWebView("Debugger.resume", new Params(), null);
			sendDefaultReply(ws, cmd, request);
		}
		else if ("disable".equals(cmd))
		{
			this.enabled = false;
			sendDefaultReply(ws, cmd, request);
		}
		else if ("getResourceContent".equals(cmd))
		{
			// if caleed with data URL, return data directly, otherwise call
			// pririTec library to return local file content
			String url = request.getParams("params").getString("url");
			if (url.startsWith("data:"))
			{
				// The content is everything after the first comma. Base64 is detected from the
				// text after the first ';'. For example, "data:text/plain;base64,AAAA" gives
				// content "AAAA" and encoded=true. For "data:,hello", indexOf(";") is -1, so the
				// whole URL is tested and encoded is false.
				String content = url.substring(url.indexOf(",") + 1);
				boolean encoded = url.substring(url.indexOf(";") + 1).startsWith("base64");
				ws.sendText(new JsonBuilder()
				.object()
				.key("id")
				.value(request.getInt("id"))
				.key("result")
				.value(new Params()
				.put("content", content)
				.put("base64Encoded", encoded)
				)
				.endObject()
				.toString()
				);
			}
			else
			{
				// For any other URL, the web view is asked first and ResourceContentCallback sends
				// the reply.
				debugSession.getTarget().sendMsgToWebView("Page.getResourceContent", new Params().put("params", request.getParams("params")), new ResourceContentCallback(this, ws, request, url));
			}
		}
		// reload the page in the web view
		else if ("reload".equals(cmd))
		{
			// GlobalPageReload is dispatched before the reload so handlers reset per-page state
			// first; for example, the network handler drops its queued events. ReloadCallback
			// sends the empty reply once the reload is done.
			debugSession.dispatchEvent("GlobalPageReload", null);
			debugSession.getTarget().sendMsgToWebView("Page.pageReload", request.has("params") ? new Params().put("params", request.getParams("params")) : new Params(), new ReloadCallback(this, ws, request));
		}
		else if ("canScreencast".equals(cmd))
		{
			// On Android the reply is {"result":true}; elsewhere it is an empty result.
			if (LicenseManager.hasAndroid)
			{
				ws.sendText(new JsonBuilder()
				.object()
				.key("id")
				.value(request.getInt("id"))
				.key("result")
				.object()
				.key("result")
				.value(true)
				.endObject()
				.endObject()
				.toString()
				);
			}
			else
			{
				sendEmptyResult(ws, request);
			}
		}
		else if ("startScreencast".equals(cmd))
		{
			// Only a WebViewTarget is accepted, because the screenshot path casts the target to
			// WebViewTarget.
			if (!(debugSession.getTarget() instanceof WebViewTarget))
			{
				sendError(ws, request, "screencast not supported for stock browser");
			}
			else
			{
				// Send an ok
				sendEmptyResult(ws, request);
				// Without params, only the empty reply is sent and no screencast request goes to
				// the web view.
				Params params = request.getParams("params");
				if (params != null)
				{
					// The defaults are "PNG", 80, and -1 for both size limits.
					this.format = params.has("format") ? params.getString("format") : "PNG";
					this.quality = params.has("quality") ? params.getInt("quality") : 80;
					this.maxWidth = params.has("maxWidth") ? params.getInt("maxWidth") : -1;
					this.maxHeight = params.has("maxHeight") ? params.getInt("maxHeight") : -1;
					// Send the actual screencast request
					debugSession.getTarget().sendMsgToWebView("Page.startScreencast", new Params().put("params", params), new StartScreencastCallback(this, ws));
				}
			}
		}
		else if ("stopScreencast".equals(cmd))
		{
			// Clearing the flag makes sendScreencastFrame drop later frames; a frame already in
			// flight still completes.
			this.screencasting = false;
			sendEmptyResult(ws, request);
		}
		else
		{
			super.handleCommand(ws, cmd, request);
		}
	}

	/**
	* @see MessageHandler#handleEvent(WebSocketSession, String, Params)
	*/
	@Override
	public final Params handleEvent(WebSocketSession ws, String cmd, Params params)
	{
		if ("GlobalInitHybugger".equals(cmd))
		{
			// The session's title and URL are taken from the web view's init message.
			debugSession.setTitle(params.getString("title"));
			debugSession.setUrl(params.getString("url"));
			// enable page if previously enabled by the browser tools
			if (enabled)
			{
				debugSession.getTarget().sendMsgToWebView("Page.enable", new Params(), null);
			}
			if (this.screencasting)
			{
				debugSession.getTarget().sendMsgToWebView("Page.startScreencast", new Params(), null);
			}
			// ws may be null when no browser is connected. In that case the frameStartedLoading
			// and frameNavigated events are not sent.
			if (ws != null)
			{
				ws.sendText(new JsonBuilder()
				.object()
				.key("method")
				.value("Page.frameStartedLoading")
				.key("params")
				.object()
				.key("frameId")
				.value(params.get("frameId"))
				.endObject()
				.endObject()
				.toString()
				);
				ws.sendText(new JsonBuilder()
				.object()
				.key("method")
				.value("Page.frameNavigated")
				.key("params")
				.object()
				.key("frame")
				.object()
				.key("id")
				.value(params.get("frameId"))
				.key("loaderId")
				.value(params.get("loaderId"))
				.key("url")
				.value(params.get("url"))
				.key("securityOrigin")
				.value(params.get("securityOrigin"))
				.key("mimeType")
				.value("text/html")
				.endObject()
				.endObject()
				.endObject()
				.toString()
				);
			}
		}
		else if ("GlobalPageLoaded".equals(cmd))
		{
			debugSession.setTitle(params.getString("title"));
			debugSession.setUrl(params.getString("url"));
			if (ws != null)
			{
				// The events go out in this order: domContentEventFired, loadEventFired, then
				// frameStoppedLoading. Both timestamps are the current time.
				ws.sendText(new JsonBuilder()
				.object()
				.key("method").value("Page.domContentEventFired")
				.key("params")
				.object()
				.key("timestamp")
				.value(LicenseManager.currentTimeSeconds())
				.endObject()
				.endObject()
				.toString()
				);
				ws.sendText(new JsonBuilder()
				.object()
				.key("method").value("Page.loadEventFired")
				.key("params")
				.object()
				.key("timestamp")
				.value(LicenseManager.currentTimeSeconds())
				.endObject()
				.endObject()
				.toString()
				);
				ws.sendText(new JsonBuilder()
				.object()
				.key("method")
				.value("Page.frameStoppedLoading")
				.key("params")
				.object()
				.key("frameId")
				.value(params.get("frameId"))
				.endObject()
				.endObject()
				.toString()
				);
			}
		}
		else if ("screencastFrame".equals(cmd))
		{
			sendScreencastFrame(ws, params);
		}
		else
		{
			super.handleEvent(ws, cmd, params);
		}
		return null;
	}

	/**
	 * A frame is dropped unless a screencast is running, no capture is in flight and a socket
	 * exists, so frames that arrive during a capture are skipped rather than queued. The target
	 * must be a WebViewTarget with its activity set.
	 */
	final void sendScreencastFrame(WebSocketSession ws, Params params)
	{
		if (this.screencasting && !this.frameInFlight.get() && ws != null)
		{
		    this.frameInFlight.set(true);
		    Activity act = ((WebViewTarget) debugSession.getTarget()).getActivity();
		    ScreenshotTask task = new ScreenshotTask(this, ws, params);
			act.runOnUiThread(task);
		}
	}
}

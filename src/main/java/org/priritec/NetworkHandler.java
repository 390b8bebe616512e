package org.priritec;

import io.netty.handler.codec.http.HttpHeaders;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handle network communication of Web View
 */
public final class NetworkHandler
extends MessageHandler
{
	/**
	 * Request URLs by request id
	 */
	private static Map<String, String> requestUrls = Collections.synchronizedMap(new HashMap<String, String>());

	/**
	 * Enabled state
	 */
	private boolean enabled = false;

	/**
	 * Pending events for the current session and page
	 */
	private List<Params> pendingEvents = new ArrayList<Params>();

	/**
	 * current frame id. Events are kept in the pending queue until a frame id
	 * is known
	 */
	private String frameId = null;

	/**
	 * Falls back to frameId when GlobalInitHybugger carries no loaderId.
	 */
	private String loaderId = null;

	/**
	 * Construct a network device message handler
	 * 
	 * @param session DebugSession sessions to access other engines and journal
	 */
	public NetworkHandler(DebugSession session)
	{
		super(session, "Network");
	}

	/** 
	 * @see MessageHandler#handleCommand
	 * (WebSocketSession, String, Params)
	 */
	@Override
	public final void handleCommand(WebSocketSession ws, String cmd, Params request)
	{
		if ("enable".equals(cmd))
		{
			this.enabled = true;
			sendEmptyResult(ws, request);
		}
		else if ("disable".equals(cmd))
		{
			this.enabled = false;
			sendEmptyResult(ws, request);
		}
		// body is asynchronous as it needs to load local files
		else if ("getResponseBody".equals(cmd))
		{
			// Only ids recorded by buildRequestWillBeSent are answered here, and unknown ids go to
			// the base handler. The map is static, so ids from any session match.
			String requestId = (String) request.getParams("params").get("requestId");
			String url = requestUrls.get(requestId);
			if (url != null)
			{
				try {
					// write response, binary data is base64 encoded
					boolean base64Encoded = InstrumentCache.getInstance().isBinary(URI.create(url));
					// The binary flag chooses how the stream is opened and is echoed as
					// base64Encoded.
					ws.sendText(new Params()
					.put("id", request.getInt("id"))
					.put("result", new Params()
					.put("body", LicenseManager.readStream(DebugSession.openStream(url, base64Encoded)))
					.put("base64Encoded", base64Encoded)
					).toString());
				}
				catch (IOException e)
				{
					// Read failures surface to the caller as SendException.
					throw new SendException(e);
				}
			}
			else
			{
				super.handleCommand(ws, cmd, request);
			}
		}
		else
		{
			super.handleCommand(ws, cmd, request);
		}
	}

	/**
	 * @see MessageHandler#handleEvent
	 * (WebSocketSession, String, Params)
	 */
	@Override
	public final Params handleEvent(WebSocketSession ws, String cmd, Params event)
	{
		if (cmd.equals("GlobalInitHybugger"))
		{
			// enable network if previously enabled by the browser tools
			if (this.enabled)
			{
				debugSession.getTarget().sendMsgToWebView("Network.enable", new Params(), null);
			}
			// Ids are set before flushing so queued events get the new frame and loader ids.
			this.frameId = (String) event.get("frameId");
			this.loaderId = event.has("loaderId") ? (String) event.get("loaderId") : this.frameId;
			flushQueue(ws);
		}
		else if (cmd.equals("GlobalPageReload"))
		{
			// Clearing frameId makes later events queue until the next GlobalInitHybugger. Queued
			// events of the old page and all recorded URLs, for every session, are dropped.
			this.loaderId = null;
			this.frameId = null;
			synchronized (this.pendingEvents)
			{
				this.pendingEvents.clear();
			}
			requestUrls.clear();
		}
		else if (cmd.equals("requestWillBeSent"))
		{
			// Events arriving without a browser socket are dropped, not queued.
			if (ws != null)
			{
				event.put("frameId", this.frameId);
				event.put("loaderId", this.loaderId);
				if (! event.has("documentURL"))
				{
					event.put("documentURL", debugSession.getUrl());
				}
				sendOrQueue(ws, new Params()
				.put("method", "Network.requestWillBeSent")
				.put("params", event)
				);
			}
		}
		else if (cmd.equals("loadingFinished"))
		{
			if (ws != null)
			{
				Params params = new Params();
				params.put("requestId", event.getString("requestId"));
				params.put("timestamp", LicenseManager.currentTimeSeconds());
				sendOrQueue(ws, new Params()
				.put("method", "Network.loadingFinished")
				.put("params", params)
				);
			}
		}
		else if (cmd.equals("loadingFailed"))
		{
			if (ws != null)
			{
				Params params = new Params();
				params.put("requestId", event.getString("requestId"));
				params.put("timestamp", LicenseManager.currentTimeSeconds());
				params.put("error", (event.has("error")) ? event.get("error") : "");
				sendOrQueue(ws, new Params()
				.put("method", "Network.loadingFailed")
				.put("params", params)
				);
			}
		}
		else if (cmd.equals("responseReceived"))
		{
			if (ws != null)
			{
				event.put("frameId", this.frameId);
				event.put("loaderId", this.loaderId);
				// A timestamp from the web view is kept. Only a missing one gets the current time.
				if (! event.has("timestamp"))
				{
					event.put("timestamp", LicenseManager.currentTimeSeconds());
				}
				sendOrQueue(ws, new Params()
				.put("method", "Network.responseReceived")
				.put("params", event)
				);
			}
		}
		else if (cmd.equals("dataReceived"))
		{
			if (ws != null)
			{
				event.put("timestamp", LicenseManager.currentTimeSeconds());
				// encodedDataLength is always -1, and the timestamp is the time of forwarding.
				event.put("encodedDataLength", - 1);
				sendOrQueue(ws, new Params()
				.put("method", "Network.dataReceived")
				.put("params", event)
				);
			}
		}
		else
		{
			super.handleEvent(ws, cmd, event);
		}
		return null;
	}

	/**
	 * Build the data for the method
	 * "method":"Network.requestWillBeSent",
	 * "params":{
	 * "request":
	 * 
	 * @param requestId Unique identifier
	 * @param url URL invoked in the request.
	 * @param method HTTP request method.
	 * @param headers HTTP request headers.
	 * @param postData HTTP POST request data. (optional)   
	 * @return params of a Network.requestWillBeSent event
	 */
	public static Params buildRequestWillBeSent(String requestId, String url, String method, HttpHeaders headers, String postData)
	{
		Params params = new Params();
		// Recording the URL here lets getResponseBody answer for this request id later.
		requestUrls.put(requestId, url);
		params.put("requestId", requestId);
		params.put("timestamp", LicenseManager.currentTimeSeconds());
		params.put("initiator", new Params().put("type", "other"));
		// build request
		Params request = new Params();
		params.put("request", request);
		request.put("url", url);
		request.put("method", method);
		// The headers key is omitted, not left empty, when headers is null.
		if (headers != null)
		{
			Params headerParams = new Params();
			request.put("headers", headerParams);
			for (Map.Entry<String, String> e : headers)
			{
				headerParams.put(e.getKey(), e.getValue());
			}
		}
		if (postData != null)
		{
			request.put("postData", postData);
		}
		return params;
	}

	/**
	* Send event immediately if frameId present, or queue it
	* 
	* @param ws Web Socket
	* @param params Event to send
	*/
	private void sendOrQueue(WebSocketSession ws, Params params)
	{
		// flushQueue re-enters this same lock, so a queued batch is never interleaved with a
		// direct send.
		synchronized (this.pendingEvents)
		{
			if (this.frameId == null)
			{
				// either no page reloaded was captured yet, or frameId was reset 
				this.pendingEvents.add(params);
			}
			else
			{
				// Older queued events go out first to keep event order.
				flushQueue(ws);
				ws.sendText(params.toString());
			}
		}
	}

	/**
	* Raise all queued events
	* 
	* @param ws Web Socket
	*/
	private void flushQueue(WebSocketSession ws)
	{
		synchronized (this.pendingEvents)
		{
			for (Params params : this.pendingEvents)
			{
				// Queued events get the ids only where they lack them.
				if (params.has("params"))
				{
					Params p = params.getParams("params");
					if (! p.has("frameId"))
					{
						p.put("frameId", this.frameId);
					}
					if (! p.has("loaderId"))
					{
						p.put("loaderId", this.loaderId);
					}
				}
				ws.sendText(params.toString());
			}
			this.pendingEvents.clear();
		}
	}
}

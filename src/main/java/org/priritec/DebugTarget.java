package org.priritec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A page under the debugger, as seen from the Java side. Messages for the page are queued, and the
 * page's agent pulls them; the page pushes its replies and events back. Both run through the
 * JavaScript interface methods below, which is why a target is added to the page as a JS
 * interface (see DebugServiceClient).
 *
 * <p>Messages to the page are {"id":n,"method":"Domain.cmd","params":{...}}. The page sends back
 * {"id":n,"result":{...}} for a reply, {"method":"Domain.event","params":{...}} for an event, and
 * {"id":x,"method":"jshAdmin.cmd","params":{...}} for a request, answered with
 * {"id":x,"result":{...}}.
 */
public abstract class DebugTarget {
	/** Session this target belongs to, set by DebugSession. */
	DebugSession session;

	/**
	 * Ids start at 1, and a reply with a missing or non-numeric id reads as 0, so it matches no
	 * callback until the counter wraps.
	 */
	private final AtomicInteger nextId = new AtomicInteger(1);

	/**
	 * Guarded by its own monitor: senders add on any thread while the page drains it in
	 * getMessages.
	 */
	private final List<String> pendingMessages = new ArrayList<String>();

	/**
	 * Holds only messages sent with a callback; an entry leaves when the page replies and stays if
	 * it never does.
	 */
	private final Map<Integer, ResultCallback> pendingReplies = new ConcurrentHashMap<Integer, ResultCallback>();

	/** @param targetId number given by the subclass; 0 for a WebView */
	protected DebugTarget(int targetId) {
	}

	/** Asks the page to pull its pending messages (getMessages). */
	public abstract void processMessages();

	/** @return the state of the target for the client's page list */
	public abstract Map<String, Object> describe();

	/**
	 * Queue a message for the page and ask the page to process it.
	 *
	 * @param method "Domain.cmd"
	 * @param message message body, usually with a "params" object; id and method are added to it
	 * @param callback called with the page's reply; null if no reply is wanted
	 */
	public void sendMsgToWebView(String method, Params message, ResultCallback callback) {
		int id = nextId.getAndIncrement();
		// Registered before the message is queued, so a reply that arrives at once still finds its
		// callback.
		if (callback != null) {
			pendingReplies.put(id, callback);
		}
		// The caller's Params gets id and method added in place.
		queue(message.put("id", id).put("method", method));
	}

	/** Queue the reply to a request of the page. */
	void sendReplyToWebView(Object id, Params result) {
		queue(new Params().put("id", id).put("result", result));
	}

	private void queue(Params message) {
		synchronized (pendingMessages) {
			pendingMessages.add(message.toString());
		}
		// Called after the lock is released, so the subclass never runs while the queue is held.
		processMessages();
	}

	public int getPendingMessagesCount() {
		synchronized (pendingMessages) {
			return pendingMessages.size();
		}
	}

	public int getPendingRepliesCount() {
		return pendingReplies.size();
	}

	/**
	 * Called by the page: takes the pending messages.
	 *
	 * @return JSON array text of the message objects, oldest first
	 */
	@android.webkit.JavascriptInterface
	public String getMessages() {
		StringBuilder result = new StringBuilder("[");
		synchronized (pendingMessages) {
			for (String message : pendingMessages) {
				// A comma goes before every message but the first; an empty queue gives "[]".
				if (result.length() > 1) result.append(',');
				result.append(message);
			}
			// Read and cleared under one lock, so a message added meanwhile is neither lost nor
			// sent twice.
			pendingMessages.clear();
		}
		return result.append(']').toString();
	}

	/**
	 * Called by the page: a reply, an event or a request (see the class comment).
	 *
	 * @param text JSON object text
	 */
	@android.webkit.JavascriptInterface
	public void sendToDebugService(String text) {
		try {
			Params message = Params.parse(text);
			// Without "method" the message is a reply to one of ours.
			if (!message.has("method")) {
				// Removed, so a second reply with the same id is ignored.
				ResultCallback callback = pendingReplies.remove(message.getInt("id"));
				if (callback != null) {
					Params result = message.getParams("result");
					callback.handleResult(result != null ? result : new Params());
				}
			} else if (session != null) {
				Params params = message.getParams("params");
				Params reply = session.dispatchEvent(message.getString("method"), params != null ? params : new Params());
				// Only a request carrying an id is answered; a null from the handler is sent as
				// {}.
				if (message.has("id")) {
					sendReplyToWebView(message.get("id"), reply != null ? reply : new Params());
				}
			}
		} catch (RuntimeException e) {
			// Catches parse, callback and handler failures so nothing is thrown back into the
			// page's JavaScript call.
			Log2.error("DebugTarget", "message from page failed: " + e);
		}
	}
}

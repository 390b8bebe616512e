package org.priritec;

import android.content.Context;
import android.util.Base64;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One debuggable page: its id, url and title, the client connected to it over the websocket, and
 * the domain handlers that client's commands and the page's events go to.
 *
 * <p>The static part keeps the limits of unlicensed use: a limited session lasts 2 minutes from
 * the first client connection of the process, at most 3 limited sessions may start within 12 hours
 * (kept in a file so that restarts count), and nothing is allowed once a license check could not
 * reach the license server or shutdown() was called. None of this applies while licensed.
 */
public final class DebugSession {
	/**
	 * 2 minutes is 120000 ms; 12 hours is 43200000 ms.
	 */
	private static final long TIME_LIMIT = 2 * 60 * 1000L;
	private static final int TRIAL_LIMIT = 3;
	private static final long TRIAL_WINDOW = 12 * 60 * 60 * 1000L;

	/**
	 * Ids start at 1 and are unique within the process.
	 */
	private static final AtomicInteger nextId = new AtomicInteger(1);
	/**
	 * Copy-on-write, so shutdown() can walk the list while new sessions are still being added.
	 */
	private static final List<DebugSession> allSessions = new CopyOnWriteArrayList<DebugSession>();

	/** Start times of limited sessions, loaded from the trial file on first use. */
	private static List<Long> trialStarts;
	/** Start of this process's limited session, 0 before the first connection. */
	private static long limitedStart = 0;
	/**
	 * Read without the class lock, hence volatile.
	 */
	private static volatile boolean internetUnavailable = false;
	/**
	 * Set only by shutdown(); isSessionTimeLimitReached reads it.
	 */
	private static volatile boolean ended = false;

	private final String id;
	private final DebugTarget target;
	private final Map<String, MessageHandler> handlers = new LinkedHashMap<String, MessageHandler>();
	private volatile String url;
	private volatile String title;
	private volatile WebSocketSession client;
	private volatile long lastUsedTime;

	/**
	 * Construct a session for a target
	 *
	 * @param target the page
	 */
	public DebugSession(DebugTarget target) {
		this.id = String.valueOf(nextId.getAndIncrement());
		this.target = target;
		this.lastUsedTime = System.currentTimeMillis();
		// The target points back at its session; attachWebView reads this to reuse the session.
		target.session = this;
		for (MessageHandler handler : new MessageHandler[] { new InspectorHandler(this), new ProfilerHandler(this),
				new PageHandler(this), new NetworkHandler(this), new AdminHandler(this) }) {
			// Keyed by domain name, so a later handler with the same domain would replace an
			// earlier one.
			handlers.put(handler.getDomainName(), handler);
		}
		// Registered so shutdown() can detach the client of every session.
		allSessions.add(this);
	}

	public String id() {
		return id;
	}

	public String getId() {
		return id;
	}

	public String url() {
		return url;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String title() {
		return title;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** @return the target's state as JSON text, for the page list */
	public String description() {
		Map<String, Object> d = target.describe();
		return d == null ? null : new JSONObject(d).toString();
	}

	public DebugTarget getTarget() {
		return target;
	}

	/** @return whether a client is connected */
	public boolean isAttached() {
		WebSocketSession ws = client;
		// Read once into a local, so a concurrent onSessionClosed cannot null it between the check
		// and the use.
		return ws != null && !ws.closed;
	}

	public boolean isConnected() {
		return isAttached();
	}

	/** @return time of the last client message or connection, in ms */
	public long getLastUsedTime() {
		return lastUsedTime;
	}

	/** A client connected; an earlier client of this page is closed. */
	public void onOpen(WebSocketSession ws) {
		WebSocketSession old = client;
		// The new client is set before the old one closes, so the old socket's close callback
		// leaves the new client in place.
		client = ws;
		lastUsedTime = System.currentTimeMillis();
		if (old != null && old != ws) {
			old.close();
		}
		if (!LicenseManager.isLicensed()) {
			// Only the first connection of the process starts the limit; later calls return early
			// inside.
			startLimitedSession();
		}
	}

	/** A message from the client: {"id":n,"method":"Domain.cmd","params":{...}}. */
	public void onMessage(WebSocketSession ws, String text) {
		lastUsedTime = System.currentTimeMillis();
		Params request;
		try {
			// Unparseable text is logged and dropped without a reply, since no request id can be
			// read from it.
			request = Params.parse(text);
		} catch (SendException e) {
			Log2.warn("DebugSession", e.getMessage());
			return;
		}
		String method = request.getString("method");
		// A message without a method gets no reply.
		if (method == null) return;
		int dot = method.indexOf('.');
		// The domain is the text before the first dot: "Page.reload" goes to the Page handler as
		// "reload". A method with no dot gets the -32601 error.
		MessageHandler handler = dot < 0 ? null : handlers.get(method.substring(0, dot));
		try {
			if (handler == null) {
				MessageHandler.sendError(ws, request, -32601, "'" + method + "' wasn't found");
			} else {
				handler.handleCommand(ws, method.substring(dot + 1), request);
			}
		} catch (RuntimeException e) {
			Log2.error("DebugSession", method + " failed: " + e);
			// String.valueOf turns a null exception message into the text "null".
			MessageHandler.sendError(ws, request, String.valueOf(e.getMessage()));
		}
	}

	/** The client closed the connection. */
	public void onSessionClosed(WebSocketSession ws) {
		// Only the current client is cleared; the close of a replaced client leaves the new one
		// attached.
		if (client == ws) {
			client = null;
		}
	}

	/**
	 * Send a message to the page
	 *
	 * @param method message name
	 * @param params message parameters
	 */
	public void sendMessage(String method, Params params) {
		// The page always gets a params object, empty when none is given.
		target.sendMsgToWebView(method, new Params().put("params", params != null ? params : new Params()), null);
	}

	/**
	 * Hand an event from the page to the handlers: a Global* event to every handler, "Domain.event"
	 * to the domain's handler, or straight to the client if no handler has the domain. The
	 * handlers see the connected client, or null.
	 *
	 * @return the handler's reply to the page, or null
	 */
	public Params dispatchEvent(String method, Params params) {
		// Handlers get null rather than a closed socket.
		WebSocketSession ws = isAttached() ? client : null;
		// Global events never return a reply, even when a handler answers.
		if (method.startsWith("Global")) {
			for (MessageHandler handler : handlers.values()) {
				handler.handleEvent(ws, method, params);
			}
			return null;
		}
		int dot = method.indexOf('.');
		MessageHandler handler = dot < 0 ? null : handlers.get(method.substring(0, dot));
		if (handler == null) {
			// an event of a domain the page implements by itself goes to the client as it is
			MessageHandler.sendEvent(ws, method, params);
			return null;
		}
		return handler.handleEvent(ws, method.substring(dot + 1), params);
	}

	/** Detaches the client, telling it why. */
	private void detach(String reason) {
		WebSocketSession ws = client;
		if (ws != null) {
			try {
				ws.sendText(new JsonBuilder().object().key("method").value("Inspector.detached").key("params")
					.object().key("reason").value(reason).endObject().endObject().toString());
			} catch (RuntimeException e) {
				// the socket is closed below anyway
			}
			// Closed even if the notice failed; clearing client makes isAttached false.
			ws.close();
			client = null;
		}
	}

	// ---- limits of unlicensed use ----

	/** @return the time limit of a limited session in ms */
	public static long getTimeLimit() {
		return TIME_LIMIT;
	}

	/** @return how many limited sessions may start within 12 hours */
	public static int getTrialLimit() {
		return TRIAL_LIMIT;
	}

	/** Unlicensed, and the limited session has run out (or shutdown() was called). */
	public static synchronized boolean isSessionTimeLimitReached() {
		if (LicenseManager.isLicensed()) return false;
		// limitedStart 0 means no client has connected yet, so the clock has not started. The test
		// is strict: at exactly start + 120000 ms the session is still allowed.
		return ended || (limitedStart != 0 && System.currentTimeMillis() - limitedStart > TIME_LIMIT);
	}

	/** Unlicensed, and 3 other limited sessions started within the last 12 hours. */
	public static synchronized boolean isSessionCountLimitReached() {
		if (LicenseManager.isLicensed()) return false;
		long now = System.currentTimeMillis();
		int count = 0;
		for (long start : trialStarts()) {
			// This process's own start is left out, so the current session does not count against
			// itself. E.g. three other starts within 12 hours block; two do not.
			if (start != limitedStart && now - start < TRIAL_WINDOW) count++;
		}
		return count >= TRIAL_LIMIT;
	}

	/** Unlicensed, and the last license check could not reach the license server. */
	public static boolean isInternetUnavailable() {
		return !LicenseManager.isLicensed() && internetUnavailable;
	}

	public static boolean isTimeLimited() {
		return isSessionTimeLimitReached();
	}

	public static boolean isCountLimited() {
		return isSessionCountLimitReached();
	}

	public static boolean isOffline() {
		return isInternetUnavailable();
	}

	/** Records whether the last license check reached the license server. */
	static void setInternetUnavailable(boolean unavailable) {
		internetUnavailable = unavailable;
	}

	/** Starts the limited session of this process at the first client connection, and counts it. */
	private static void startLimitedSession() {
		synchronized (DebugSession.class) {
			// Checked and set under the class lock, so concurrent connections record only one
			// start.
			if (limitedStart != 0) return;
			limitedStart = System.currentTimeMillis();
			trialStarts().add(limitedStart);
			saveTrialStarts();
		}
		// Called after the class lock is released, so the service's lock is never taken while this
		// one is held here.
		DebugService.getInstance().reportSessionStart();
	}

	/**
	 * Ends debugging after a refused license check: every client is detached and, while unlicensed,
	 * no new session is allowed until the app restarts.
	 */
	public static void shutdown() {
		synchronized (DebugSession.class) {
			// Set before the clients are detached, so isSessionTimeLimitReached already reports
			// the end while the loop runs.
			ended = true;
		}
		for (DebugSession session : allSessions) {
			// Every session is visited, including those with no client; detach skips those.
			session.detach(LicenseManager.getLicenseMessage());
		}
	}

	private static File trialFile() {
		Context context = LicenseManager.getAppContext();
		// On Android the file lives in the app's files directory; without an app context it falls
		// back to the user's home.
		if (context != null) return new File(context.getFilesDir(), "priritec_sessions.txt");
		return new File(System.getProperty("user.home"), ".pririTec/priritec_sessions.txt");
	}

	private static List<Long> trialStarts() {
		// Loaded once and kept. Every caller holds the class lock, so the list is built only once.
		if (trialStarts == null) {
			trialStarts = new ArrayList<Long>();
			BufferedReader in = null;
			// A missing or unreadable file leaves the list empty, so counting starts from zero.
			try {
				in = new BufferedReader(new FileReader(trialFile()));
				String line;
				while ((line = in.readLine()) != null) {
					try {
						// Bad lines are skipped one at a time, so one damaged line does not lose
						// the rest.
						trialStarts.add(Long.parseLong(line.trim()));
					} catch (NumberFormatException e) {
						// skip
					}
				}
			} catch (IOException e) {
				// no file yet
			} finally {
				if (in != null) {
					try { in.close(); } catch (IOException e) {  }
				}
			}
		}
		return trialStarts;
	}

	private static void saveTrialStarts() {
		long now = System.currentTimeMillis();
		File file = trialFile();
		// Needed for the home-directory fallback, whose folder may not exist yet.
		file.getParentFile().mkdirs();
		FileWriter out = null;
		try {
			// The file is rewritten whole on each save.
			out = new FileWriter(file);
			for (long start : trialStarts) {
				// Starts older than 12 hours are left out of the file but stay in the list in
				// memory.
				if (now - start < TRIAL_WINDOW) out.write(start + "\n");
			}
		} catch (IOException e) {
			// A failed write is only logged; the start still counts in this process, but not after
			// a restart.
			Log2.warn("DebugSession", "cannot record session start: " + e.getMessage());
		} finally {
			if (out != null) {
				try { out.close(); } catch (IOException e) {  }
			}
		}
	}

	// ---- content ----

	/**
	 * Open the content of a URL the page loaded: file:///android_asset/ (the app's assets), file:,
	 * content:, data: or a network URL.
	 *
	 * @param url URL
	 * @param base64 whether to return the content base64 encoded (for binary content)
	 * @return the content, or its base64 text
	 * @throws IOException if the content cannot be read
	 */
	public static InputStream openStream(String url, boolean base64) throws IOException {
		InputStream in;
		Context context = LicenseManager.getAppContext();
		if (url.startsWith("data:")) {
			int comma = url.indexOf(',');
			String data = url.substring(comma + 1);
			// With no comma, indexOf gives -1. The header is then empty and the data is the whole
			// URL, read as plain text.
			boolean encoded = url.substring(0, Math.max(comma, 0)).endsWith(";base64");
			// Data that is not base64 is percent-encoded text, decoded and turned back into UTF-8
			// bytes. E.g. "data:,a%20b" gives the bytes of "a b". A "+" also becomes a space.
			byte[] bytes = encoded ? Base64.decode(data, Base64.DEFAULT) : URLDecoder.decode(data, "UTF-8").getBytes("UTF-8");
			in = new ByteArrayInputStream(bytes);
		} else if (url.startsWith("file:///android_asset/") && context != null) {
			in = context.getAssets().open(URI.create(url).getPath().substring("/android_asset/".length()));
		} else if (url.startsWith("content:") && context != null) {
			in = context.getContentResolver().openInputStream(android.net.Uri.parse(url));
			// The content resolver can return null instead of throwing; this turns that into an
			// IOException.
			if (in == null) throw new IOException("cannot open " + url);
		} else {
			in = new URL(url).openStream();
		}
		// Without base64 the caller gets the source stream itself and must close it.
		if (!base64) return in;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			// read returns 0 only for an empty buffer, so > 0 stops at end of stream just as != -1
			// would.
			while ((n = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, n);
			}
			// NO_WRAP keeps the text on one line, e.g. 3 bytes become 4 characters with no
			// newline.
			return new ByteArrayInputStream(Base64.encode(bytes.toByteArray(), Base64.NO_WRAP));
		} finally {
			// The source is closed here, since the caller gets a new in-memory stream instead.
			in.close();
		}
	}
}

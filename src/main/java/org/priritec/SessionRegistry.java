package org.priritec;

import io.netty.channel.ChannelPipeline;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The debug server: the HTTP server with the page list (/json, /json/list), /json/version, the
 * license page (/license), "/" and the websockets of the pages (/devtools/page/&lt;id&gt;), and the
 * sessions by id. It also sends the license checks to the license server.
 */
public final class SessionRegistry extends HttpServer {
	/** Sessions by id, in the order they were added. */
	final Map<String, DebugSession> sessions = Collections.synchronizedMap(new LinkedHashMap<String, DebugSession>());

	/** Id of the session a limited (unlicensed) session is offered for; see refresh(). */
	volatile String sessionId = "";

	/** The sharable route handlers serve every connection, so the license page still holds an upload's result after its redirect. */
	private final PageListHandler json = new PageListHandler(this, "/json");
	private final PageListHandler jsonList = new PageListHandler(this, "/json/list");
	private final VersionHandler jsonVersion = new VersionHandler(this, "/json/version");
	private final LicenseHandler license = new LicenseHandler(this);

	/** "/" with an id (the license page's limited session) leads to that session's DevTools front end, without one to the license page. */
	private final AnnotatedRouteHandler root = new AnnotatedRouteHandler("/") {
		@Override
		public HttpResponse handle(HttpRequest request) {
			String id = new UriParser(request.uri()).parameter("id");
			ResponseBuilder response = new ResponseBuilder(HttpVersion.HTTP_1_1, HttpStatus.FOUND);
			// An empty or missing id leads to the license page; the Host header is used as the
			// request sent it.
			response.headers.add("Location", id == null || id.isEmpty() ? "/license" : PageListHandler.frontendUrl(request.headers().get("Host"), id));
			return response;
		}
	};

	public SessionRegistry(int port) {
		super(port);
	}

	@Override
	public void initPipeline(ChannelPipeline p) {
		p.addLast("json", json);
		p.addLast("json-list", jsonList);
		p.addLast("json-version", jsonVersion);
		p.addLast("license", license);
		p.addLast("root", root);
		// A new SessionRouter is made for each pipeline, unlike the shared handlers above.
		p.addLast("devtools", new SessionRouter(this));
	}

	/** @return the session with this id, or null */
	public DebugSession getSession(String id) {
		return sessions.get(id);
	}

	/** @return a snapshot of the sessions */
	public Iterable<DebugSession> getSessions() {
		synchronized (sessions) {
			// A synchronized map's views must be iterated under its lock; callers then iterate the
			// copy without holding it.
			return new ArrayList<DebugSession>(sessions.values());
		}
	}

	/** Picks the session to offer: the newest one without a client, else the newest one. */
	public void refresh() {
		// Stays empty when there are no sessions.
		String id = "";
		for (DebugSession session : getSessions()) {
			// Sessions come in insertion order, so a later session without a client replaces an
			// earlier pick.
			if (!session.isAttached() || id.isEmpty()) id = session.id();
		}
		// A single volatile write; sendCheck reports this id to the license server.
		sessionId = id;
	}

	/**
	 * Send a license check to the license server at the URL in the system property
	 * priritec.licenseServer. Without that property, or if the server cannot be reached, the
	 * internet counts as unavailable (DebugSession.isInternetUnavailable).
	 *
	 * @param httpMethod GET to ask for the state, POST to report a session start
	 * @return the HTTP status of the answer, -1 if there was none
	 */
	public int sendCheck(String httpMethod) {
		String server = System.getProperty("priritec.licenseServer");
		// Without a configured server, no request is made and the check reports the internet as
		// unavailable.
		if (server == null || server.isEmpty()) {
			DebugSession.setInternetUnavailable(true);
			return -1;
		}
		HttpURLConnection connection = null;
		try {
			// One query for both methods: GET appends it to the URL, POST sends it as the form
			// body.
			String query = "product=pririTec&version=4.5.8"
				+ "&type=" + URLEncoder.encode(LicenseManager.getDeploymentType(), "UTF-8")
				+ "&signature=" + URLEncoder.encode(LicenseManager.getSignature(), "UTF-8")
				+ "&session=" + URLEncoder.encode(sessionId, "UTF-8");
			boolean post = "POST".equals(httpMethod);
			// Joins with "&" when the server URL already has a query.
			connection = (HttpURLConnection) new URL(post ? server : server + (server.contains("?") ? "&" : "?") + query).openConnection();
			connection.setRequestMethod(httpMethod);
			// Connect and read are each capped at 10 s, so one check can block its caller for
			// about 20 s.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (post) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(query.getBytes("UTF-8"));
				// The body is written and closed before the response code is asked for.
				out.close();
			}
			// Any status, error codes included, counts as reachable; only an IOException marks the
			// internet unavailable.
			int status = connection.getResponseCode();
			DebugSession.setInternetUnavailable(false);
			return status;
		} catch (IOException e) {
			DebugSession.setInternetUnavailable(true);
			return -1;
		} finally {
			// Runs on every path, including after a failure.
			if (connection != null) connection.disconnect();
		}
	}
}

/*
 * Answers with a JSON array describing each debug session that has a URL. Each entry gets icon and
 * DevTools frontend links built from the request's Host header. Extra fields depend on the
 * caller's User-Agent, and the title depends on the license state. If the JSON builder throws
 * SendException, the stack trace and message are returned as plain text instead.
 */
package org.priritec;

final class PageListHandler extends AnnotatedRouteHandler {
	private SessionRegistry server;
	
	PageListHandler(SessionRegistry server, String path) {
		super(path);
		this.server=server;
	}

	@Override
	public final HttpResponse handle(HttpRequest request) {
		ResponseBuilder response=new ResponseBuilder(HttpVersion.HTTP_1_1, HttpStatus.OK);
		response.headers.set("Cache-Control", "no-store, no-cache, must-revalidate, max-age=0");		
		try {
			// create JSON string with debug session details
			String host=request.headers().get("Host");
			String faviconUrl="http://www.vendor.example/adb"+(LicenseManager.isLicensed()?"":"-nl")+".ico";
			JsonWriter jb=new JsonBuilder().startArray();
			for (DebugSession session:server.sessions.values()) {			
				// Sessions without a URL are left out of the array entirely.
				if (session.url()!=null) {
					jb.startObject()
						.key("faviconUrl").value(faviconUrl)
						.key("thumbnailUrl").value(faviconUrl)
						.key("devtoolsFrontendUrl").value(frontendUrl(host, session.id()));
					// Clients sending exactly this User-Agent never receive description, type or
					// id. Other clients get them only when the session has a description.
					if (!"ChromeDevTools for Java SDK".equals(request.headers().get("User-Agent"))) {
						String description=session.description();
						if (description!=null) {				
							jb.key("description").value(description);
							jb.key("type").value("page");
							jb.key("id").value(session.id());
						}					
					}	
					// The license and offline states override the session title. In those states
					// webSocketDebuggerUrl is also withheld, so no client is given a socket to
					// attach.
					if (DebugSession.isTimeLimited()) {
						jb.key("title").value("No license found, pririTec sessions are limited to 2 minutes. Restart pririTec and/or your app.");
					} else if (DebugSession.isCountLimited()) {
						jb.key("title").value("No license found, the number of pririTec sessions is limited to 3 within 12 hours.");
					} else if (DebugSession.isOffline()) {
						jb.key("title").value("No internet connection available, pririTec will terminate.");
					} else {
						jb.key("title").value(session.title());
						// A WebSocket URL is listed only while no debugger is attached to the
						// session.
						if (!session.isAttached()) {						
							jb.key("webSocketDebuggerUrl").value("ws://"+(host!=null?host:"")+"/devtools/page/"+session.id());							
						}				
					}						
					jb.key("url").value(session.url());
					jb.endObject();
				}
			}			
			jb.endArray();			
			// build response			
			response.headers.add("Content-type", "application/json");
			response.body().write(jb.toString().getBytes());
		} catch (SendException se) {
			se.printStackTrace();
			response.headers.add("Content-type", "text/plain");
			response.body().write(se.toString().getBytes());			
		}
		return response;
	}

	static String frontendUrl(String host, String id) {
		// A missing Host becomes "//", so the ws parameter still has a value.
		return String.format("http://chrome-devtools-frontend.appspot.com/serve_rev/@161986/devtools.html?ws=%s/devtools/page/%s", host!=null?host:"//", id);
	}

}

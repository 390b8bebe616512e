/*
 * Builds the list of endpoints for each request. The constructor turns a comma-separated list of
 * host globs into case-insensitive regexes. route appends the configured endpoint unless the
 * request's host matches one of them, and always appends the shared default endpoint after it.
 */
package org.priritec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.regex.Pattern;

/** Picks the endpoints for a request; requests matching an exclude pattern skip the configured endpoint. */
public class EndpointRouter {

	public List<Pattern> excludePatterns;
	public DefaultEndpoint endpoint;

	public EndpointRouter(String host, int port, String excludes) {
		if (host != null) {
			this.endpoint = new LocalEndpoint(this,host,port);
		}
		if (excludes != null && !excludes.isEmpty()) {
			excludePatterns = new ArrayList<Pattern>();
			for (String s : Arrays.asList(excludes.split(","))) {								
				// Dots become literal and each star matches any run of characters, so "a*.b"
				// becomes "a.*\.b".
				excludePatterns.add(Pattern.compile(s.replace(".","\\.").replace("*",".*"),Pattern.CASE_INSENSITIVE));				
			}
		}
	}

	public void route(RequestInfo request, Queue<ServerEndpoint> observers) {
		if (endpoint != null && !isExcluded(request)) observers.add(endpoint);
		observers.add(DefaultEndpoint.DEFAULT);
	}
	
  public boolean isExcluded(RequestInfo request) {
		if (excludePatterns != null) {
			// matches() requires the whole host to fit a pattern, not just a part of it.
			String target = HttpUtils.getHost(request);
			Iterator<Pattern> iterator = excludePatterns.iterator();
			while (iterator.hasNext()) {
				if (iterator.next().matcher(target).matches()) return true;
			}
		}
		return false;
	}
}

/*
 * Contract for producing a response, or a fallback response, for a request message, and for
 * rewriting request and response messages.
 */
package org.priritec;

public interface MessageInterceptor {
	public HttpMessage handle(HttpRequestMessage msg);

	public HttpMessage fallback(HttpRequestMessage msg);

	public HttpRequestMessage rewriteRequest(HttpRequestMessage message);

	public HttpRequestMessage rewriteResponse(HttpRequestMessage message);
}

package org.priritec;

public class RequestListener {
	/** Hook for subclasses; does nothing by default. */
	public void onRequest(TlsSessionHandshake tls, HttpMessage message) {

	}
}

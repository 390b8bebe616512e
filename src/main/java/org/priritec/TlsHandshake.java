/*
 * The constructor reads the holder's client address and, when an SSL engine exists, its session,
 * but stores neither.
 */
package org.priritec;

import javax.net.ssl.SSLEngine;

public class TlsHandshake {
	public TlsHandshake(SslEngineHolder sslEngineHolder) {
		sslEngineHolder.getClientAddress();
		SSLEngine engine = sslEngineHolder.getSslEngine();
		if (engine != null) engine.getSession();
	}
}

/*
 * Produces an SSLEngine on each call.
 */
package org.priritec;

import javax.net.ssl.SSLEngine;

public interface SslEngineSource {
	public SSLEngine newSslEngine();
}

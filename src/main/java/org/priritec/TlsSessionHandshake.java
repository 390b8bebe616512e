/*
 * After the base constructor reads the SSL holder, it also queries the server host and port and
 * the chained proxy from options, keeping neither.
 */
package org.priritec;

public final class TlsSessionHandshake extends TlsHandshake {

	public TlsSessionHandshake(SslEngineHolder sslEngineHolder, ProtocolOptions options) {
		super(sslEngineHolder);

        options.getServerHostAndPort();
        options.getChainedProxy();

	}
}

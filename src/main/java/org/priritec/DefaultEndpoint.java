package org.priritec;

import java.net.InetSocketAddress;

import javax.net.ssl.SSLEngine;

/** Endpoint without an address, using plain TCP and no SSL engine. */
public class DefaultEndpoint implements ServerEndpoint {

	/**
	 * This is a shared instance; route() adds it to every request's endpoint queue.
	 */
	public static ServerEndpoint DEFAULT = new DefaultEndpoint();

	@Override
	public InetSocketAddress getAddress() {
		return null;
	}

	@Override
	public final TransportType getTransport() {
		return TransportType.TCP;
	}

	@Override
	public final SSLEngine getSslEngine() {
		return null;
	}
}

// Stand-in for the proxy library that org.priritec was written against (LittleProxy's API under other names): hands on to LittleProxy 1.1.2.
package org.priritec;

import java.net.InetSocketAddress;

/** A chained endpoint at host:port (a ChainedProxyAdapter with an address). */
public class LocalEndpoint extends DefaultEndpoint {
	private final InetSocketAddress address;

	public LocalEndpoint(EndpointRouter router, String host, int port) {
		this.address = new InetSocketAddress(host, port);
	}

	@Override
	public InetSocketAddress getAddress() { return address; }
}

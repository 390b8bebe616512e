/*
 * An endpoint a request can be routed to, giving its socket address and transport type.
 */
package org.priritec;

import java.net.InetSocketAddress;

public interface ServerEndpoint extends EndpointSource {
	public InetSocketAddress getAddress();

	public TransportType getTransport();
}

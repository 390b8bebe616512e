// Stand-in for the proxy library that org.priritec was written against (LittleProxy's API under other names): hands on to LittleProxy 1.1.2.
package org.priritec;

import java.net.InetSocketAddress;
import javax.net.ssl.SSLEngine;

/** The client side of a flow. */
public interface SslEngineHolder {
	InetSocketAddress getClientAddress();
	/** null without TLS */
	SSLEngine getSslEngine();
}

// Stand-in for the proxy library that org.priritec was written against (LittleProxy's API under other names): hands on to LittleProxy 1.1.2.
package org.priritec;

/** The server side of a flow. */
public interface ProtocolOptions {
	String getServerHostAndPort();
	ServerEndpoint getChainedProxy();
}

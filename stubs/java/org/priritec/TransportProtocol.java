// Stand-in for the proxy library that org.priritec was written against (LittleProxy's API under other names): hands on to LittleProxy 1.1.2.
package org.priritec;

/** TransportProtocol: the transport the proxy listens and connects on. */
public enum TransportProtocol { TCP }

// Stand-in for the proxy library that org.priritec was written against (LittleProxy's API under other names): hands on to LittleProxy 1.1.2.
package org.priritec;

/** The transport of a chained endpoint (the same concept as TransportProtocol). */
public enum TransportType { TCP }

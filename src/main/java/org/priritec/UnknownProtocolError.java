/*
 * An Error that reports a TransportProtocol value with no handling.
 */
package org.priritec;

import org.littleshoot.proxy.TransportProtocol;

public final class UnknownProtocolError extends Error {
	public UnknownProtocolError(final TransportProtocol protocol) {
		super(String.format("Unknown TransportProtocol: %1$s", protocol));
	}
}

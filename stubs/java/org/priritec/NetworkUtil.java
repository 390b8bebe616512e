// Stand-in for the proxy library that org.priritec was written against (LittleProxy's API under other names): hands on to LittleProxy 1.1.2.
package org.priritec;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class NetworkUtil {
	private NetworkUtil() {}

	/** NetworkUtils.getLocalHost() */
	public static InetAddress localAddress() throws UnknownHostException {
		return org.littleshoot.proxy.impl.NetworkUtils.getLocalHost();
	}
}

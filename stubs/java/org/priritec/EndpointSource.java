// Stand-in for the proxy library that org.priritec was written against (LittleProxy's API under other names): hands on to LittleProxy 1.1.2.
package org.priritec;

import javax.net.ssl.SSLEngine;

/** The SSL side of a chained endpoint: null means plain TCP. */
public interface EndpointSource {
	SSLEngine getSslEngine();
}

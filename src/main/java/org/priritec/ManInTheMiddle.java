/*
 * Supplies separate SSL engines for the server-facing and client-facing sides.
 */
package org.priritec;

import javax.net.ssl.SSLEngine;

public interface ManInTheMiddle {

	SSLEngine newServerSslEngine();

	SSLEngine newClientSslEngine();

}

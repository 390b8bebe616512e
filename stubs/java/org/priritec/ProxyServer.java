// Stand-in for the proxy library that org.priritec was written against (LittleProxy's API under other names): hands on to LittleProxy 1.1.2.
package org.priritec;

import java.net.InetSocketAddress;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Queue;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSession;
import org.littleshoot.proxy.ChainedProxy;
import org.littleshoot.proxy.ChainedProxyAdapter;
import org.littleshoot.proxy.HttpFiltersSource;
import org.littleshoot.proxy.HttpProxyServerBootstrap;
import org.littleshoot.proxy.MitmManager;
import org.littleshoot.proxy.ProxyAuthenticator;
import org.littleshoot.proxy.TransportProtocol;
import org.littleshoot.proxy.impl.DefaultHttpProxyServer;
import org.littleshoot.proxy.impl.ThreadPoolConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** DefaultHttpProxyServer: the built settings; start(..) runs them. */
public final class ProxyServer {
	private static final Logger LOG = LoggerFactory.getLogger(ProxyServer.class);

	private final String name;
	private final TransportProtocol transportProtocol;
	private final InetSocketAddress address;
	private final SslEngineSource sslEngineSource;
	private final boolean transparent;
	private final EndpointRouter router;
	private final ManInTheMiddle manInTheMiddle;
	private final HttpFiltersSource filters;
	private final int maxThreads;

	// The tracker, header flags and listeners are kept by the bootstrap but have no counterpart here
	// that the project gives members for, so they are not passed on.
	public ProxyServer(String name, TransportProtocol transportProtocol, InetSocketAddress address,
			SslEngineSource sslEngineSource, boolean transparent, ProxyAuthenticator authenticator,
			EndpointRouter router, ManInTheMiddle manInTheMiddle, HttpFiltersSource filters,
			boolean preserveHeaders, boolean preserveHosts, int maxThreads, Collection<RequestListener> listeners) {
		this.name = name;
		this.transportProtocol = transportProtocol;
		this.address = address;
		this.sslEngineSource = sslEngineSource;
		this.transparent = transparent;
		this.router = router;
		this.manInTheMiddle = manInTheMiddle;
		this.filters = filters;
		this.maxThreads = maxThreads;
	}

	public static Logger logger() { return LOG; }

	/** What a copy carries over from its source: the name (the server group in the original). */
	public static String copyOf(ProxyServer source) { return source.name; }

	/** Starts a LittleProxy server with these settings. */
	public static Startable start(ProxyServer s) {
		// Only TCP is handed on; any other protocol throws before a server is built.
		if (s.transportProtocol != TransportProtocol.TCP) throw new UnknownProtocolError(s.transportProtocol);
		HttpProxyServerBootstrap b = DefaultHttpProxyServer.bootstrap()
				.withName(s.name)
				.withAddress(s.address)
				.withTransparent(s.transparent)
				.withThreadPoolConfiguration(new ThreadPoolConfiguration()
						.withClientToProxyWorkerThreads(s.maxThreads).withProxyToServerWorkerThreads(s.maxThreads));
		if (s.filters != null) b.withFiltersSource(s.filters);
		// The host and port LittleProxy passes are dropped, so every engine comes from the
		// no-argument source.
		if (s.sslEngineSource != null) b.withSslEngineSource(new org.littleshoot.proxy.SslEngineSource() {
			public SSLEngine newSslEngine() { return s.sslEngineSource.newSslEngine(); }
			public SSLEngine newSslEngine(String host, int port) { return s.sslEngineSource.newSslEngine(); }
		});
		// The MITM engines likewise ignore host, port, request and session.
		if (s.manInTheMiddle != null) b.withManInTheMiddle(new MitmManager() {
			public SSLEngine serverSslEngine(String host, int port) { return s.manInTheMiddle.newServerSslEngine(); }
			public SSLEngine serverSslEngine() { return s.manInTheMiddle.newServerSslEngine(); }
			public SSLEngine clientSslEngineFor(io.netty.handler.codec.http.HttpRequest r, SSLSession ss) { return s.manInTheMiddle.newClientSslEngine(); }
		});
		// Endpoints are added in the router's order, which LittleProxy tries in turn.
		if (s.router != null) b.withChainProxyManager((request, chained) -> {
			Queue<ServerEndpoint> endpoints = new ArrayDeque<>();
			s.router.route(new RequestInfo(request), endpoints);
			for (ServerEndpoint e : endpoints) chained.add(toChainedProxy(e));
		});
		b.start();
		return () -> {}; // already running
	}

	private static ChainedProxy toChainedProxy(final ServerEndpoint e) {
		// A null address makes LittleProxy connect to the server directly; a null SSL engine means
		// plain TCP.
		if (e.getAddress() == null) return ChainedProxyAdapter.FALLBACK_TO_DIRECT_CONNECTION;
		return new ChainedProxyAdapter() {
			@Override public InetSocketAddress getChainedProxyAddress() { return e.getAddress(); }
			@Override public boolean requiresEncryption() { return e.getSslEngine() != null; }
			@Override public SSLEngine newSslEngine() { return e.getSslEngine(); }
			@Override public SSLEngine newSslEngine(String host, int port) { return e.getSslEngine(); }
		};
	}
}

package org.priritec;

import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;
import org.littleshoot.proxy.HttpFiltersSource;
import org.littleshoot.proxy.HttpFiltersSourceAdapter;
import org.littleshoot.proxy.ProxyAuthenticator;
import org.littleshoot.proxy.TransportProtocol;
import org.littleshoot.proxy.impl.NetworkUtils;

/**
 * Mutable builder for proxy settings. Public fields keep their defaults until set.
 */
public class ProxyServerBootstrap {
    public String name = "LittleProxy";
    
    public TransportProtocol transportProtocol = TransportProtocol.TCP;

    public InetSocketAddress localAddress;

    public int port = 8080;

    public boolean localOnly = true;

    public boolean wildcardBind = true;

    public SslEngineSource sslEngineSource = null;

    public boolean transparent = true;

    public ProxyAuthenticator authenticator = null;

    public EndpointRouter chainedProxyManager = null;
    
    public ManInTheMiddle manInTheMiddle = null;
    
    public HttpFiltersSource filters = new HttpFiltersSourceAdapter();

    public boolean preserveHeaders = false;

    public boolean preserveHosts = false;

    public int maxThreads = 70;

    public Collection<RequestListener> listeners = new ConcurrentLinkedQueue<RequestListener>();

    public ProxyServer sourceProxy;

    /**
     * Delegates to the main constructor and then sets manInTheMiddle directly, without the
     * chaining check in setManInTheMiddle.
     */
    public ProxyServerBootstrap(ProxyServer proxyServer, TransportProtocol transportProtocol, InetSocketAddress localAddress, SslEngineSource sslEngineSource, boolean transparent, ProxyAuthenticator authenticator, EndpointRouter chainedProxyManager, ManInTheMiddle manInTheMiddle, HttpFiltersSource filters, boolean preserveHeaders, boolean preserveHosts, int maxThreads, Collection listeners) {
        this(proxyServer, transportProtocol, localAddress, sslEngineSource, transparent, authenticator, chainedProxyManager, filters, preserveHeaders, preserveHosts, maxThreads, listeners);
        this.manInTheMiddle = manInTheMiddle;
    }

    /**
     * Configures a default ProxyServerBootstrap.
     */
    public ProxyServerBootstrap() {
    }

    /**
     * Copies the given settings into a new bootstrap; nothing is started until
     * {@link #start()} is called.
     *
     * @param proxyServer the proxy server to read settings from
     * @param transportProtocol transport protocol to use
     * @param localAddress local address to bind to
     * @param sslEngineSource source of SSLEngines
     * @param transparent transparent mode flag
     * @param authenticator authenticator object
     * @param chainedProxyManager handles decisions about chained proxies
     * @param filters filters for requests and responses
     * @param preserveHeaders preserve headers flag
     * @param preserveHosts preserve hosts flag
     * @param maxThreads number of threads to use for proxy
     * @param listeners event listeners to register with the proxy server
     */
    public ProxyServerBootstrap(ProxyServer proxyServer,
            TransportProtocol transportProtocol, InetSocketAddress localAddress,
            SslEngineSource sslEngineSource, boolean transparent,
            ProxyAuthenticator authenticator,
            EndpointRouter chainedProxyManager,
            HttpFiltersSource filters,
            boolean preserveHeaders, boolean preserveHosts,
            int maxThreads, Collection<RequestListener> listeners) {
        this.sourceProxy = proxyServer;
        this.transportProtocol = transportProtocol;
        this.localAddress = localAddress;
        // localAddress must not be null here, because port is read from it.
        this.port = localAddress.getPort();
        this.sslEngineSource = sslEngineSource;
        this.transparent = transparent;
        this.authenticator = authenticator;
        this.chainedProxyManager = chainedProxyManager;
        this.filters = filters;
        this.preserveHeaders = preserveHeaders;
        this.preserveHosts = preserveHosts;
        this.maxThreads = maxThreads;
        if (listeners != null) {
            // Listeners are added to the existing queue, and a null collection adds none.
            this.listeners.addAll(listeners);
        }
    }

     /**
     * Protocol to use for both incoming and outgoing communication.  Defaults to TCP.
     *
     * @param transportProtocol protocol to use for incoming and outgoing communication
     * @return this bootstrap for further configuration
     */
    public ProxyServerBootstrap setTransportProtocol(TransportProtocol transportProtocol) {
        this.transportProtocol = transportProtocol;
        return this;
    }

    /**
     * Port number on which to listen for incoming connections.
     *
     * Setting this clears any local address set before.
     *
     * @param port port number to listen on
     * @return this bootstrap for further configuration
     */
    public ProxyServerBootstrap setPort(int port) {
        // Cleared so that resolveAddress falls through to this port instead of an earlier address.
        this.localAddress = null;
        this.port = port;
        return this;
    }

    /**
     * By default, proxy servers listen only to the loopback interface.  This turns that off.
     *
     * @param localOnly ignored
     * @return this bootstrap for further configuration
     */
    public ProxyServerBootstrap disableLocalOnly(boolean localOnly) {
        // The argument is ignored, and every call sets localOnly to false.
        this.localOnly = false;
        return this;
    }

    /**
     * Sets the EndpointRouter used for proxy chaining.
     *
     * Proxy chaining is mutually exclusive with man in the middle mode; enabling proxy chaining disables man
     * in the middle mode, if enabled.
     *
     * @param chainProxyManager proxy chaining manager
     * @return this bootstrap for further configuration
     */
    public ProxyServerBootstrap setChainedProxyManager(EndpointRouter chainProxyManager) {
        this.chainedProxyManager = chainProxyManager;
        // The warning fires only if MITM was set first. Whichever setter runs last wins.
        if (this.manInTheMiddle != null) {
            ProxyServer.logger().warn("Enabled proxy chaining with man in the middle.  These are mutually exclusive - man in the middle will be disabled.");
            this.manInTheMiddle = null;
        }
        return this;
    }

    /**
     * Configures the proxy server in man in the middle mode.  This is mutually exclusive with proxy chaining;
     * enabling man in the middle mode disables proxy chaining, if enabled.
     *
     * @param manInTheMiddle Client and server SSLEngine factories
     * @return this bootstrap for further configuration
     */
    public ProxyServerBootstrap setManInTheMiddle(ManInTheMiddle manInTheMiddle) {
        this.manInTheMiddle = manInTheMiddle;
        // The warning fires only if chaining was set first. Whichever setter runs last wins.
        if (this.chainedProxyManager != null) {
            ProxyServer.logger().warn("Enabled man in the middle along with proxy chaining.  These are mutually exclusive - proxy chaining will be disabled.");
            this.chainedProxyManager = null;
        }
        return this;
    }

    /**
     * Replaces the HttpFiltersSource.
     *
     * @param filtersSource source for HTTP filters
     * @return this bootstrap for further configuration
     */
    public ProxyServerBootstrap setFilters(HttpFiltersSource filtersSource) {
        this.filters = filtersSource;
        return this;
    }

    /**
     * Configure the number of threads of the proxy server.
     *
     * @param maxThreads maximum number of processing threads
     * @return this bootstrap for further configuration
     */
    public ProxyServerBootstrap setMaxThreads(int maxThreads) {
        this.maxThreads = maxThreads;
        return this;
    }

    /**
     * Adds a {@link RequestListener}.
     *
     * @param listener request listener
     * @return this bootstrap for further configuration
     */
    public ProxyServerBootstrap addListener(RequestListener listener) {
        listeners.add(listener);
        return this;
    }

    /**
     * Builds and starts the proxy server.
     *
     * @return the started proxy
     */
    public Startable start() {
        // Each call builds a new ProxyServer from the current settings.
        return ProxyServer.start(build());
    }

    /**
     * Builds the ProxyServer based on this configuration without starting it.
     *
     * @return the newly built proxy server
     */
    public ProxyServer build() {
        // With sourceProxy set, ProxyServer.copyOf(sourceProxy) is used in place of name. All
        // other settings come from this bootstrap.
        if (sourceProxy != null) {
            return new ProxyServer(ProxyServer.copyOf(sourceProxy), transportProtocol, resolveAddress(), sslEngineSource, transparent, authenticator, chainedProxyManager, manInTheMiddle, filters, preserveHeaders, preserveHosts, maxThreads, listeners);
        }
        else {
            return new ProxyServer(name, transportProtocol, resolveAddress(), sslEngineSource, transparent, authenticator, chainedProxyManager, manInTheMiddle, filters, preserveHeaders, preserveHosts, maxThreads, listeners);
        }
    }

    public InetSocketAddress resolveAddress() {
        if (localAddress != null) {
            return localAddress;
        } else if (localOnly) {
            return new InetSocketAddress("127.0.0.1", port);
        } else if (wildcardBind) {
            return new InetSocketAddress(port);
        } else {
            try {
                return new InetSocketAddress(NetworkUtils.getLocalHost(), port);
            } catch (final UnknownHostException e) {
                ProxyServer.logger().error("Could not get local host?", e);
                // Falls back to the wildcard address when the local host cannot be resolved.
                return new InetSocketAddress(port);
            }
        }

    }
}

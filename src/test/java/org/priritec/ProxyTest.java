/*
 * Starts a local HTTP origin that answers with the count of Via entries on each request. It also
 * starts two proxies on free ports: a plain one, and a chained one whose EndpointRouter sends
 * requests on through the plain one. Hosts in the router's list are expected to skip that step, so
 * the counts distinguish two hops from one. A third proxy, built with the full constructor, is
 * checked to ask its man-in-the-middle object for a server engine on CONNECT.
 */
package org.priritec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.ProxySelector;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.SSLEngine;
import org.junit.BeforeClass;
import org.junit.Test;
import org.littleshoot.proxy.HttpFiltersSourceAdapter;
import org.littleshoot.proxy.TransportProtocol;

/** An origin that answers with the number of proxies (Via entries) a request came through. */
public class ProxyTest {
	/**
	 * Shared by all tests and set once in setUp.
	 */
	static HttpServer origin;
	static int upstreamPort, chainedPort;

	private static int freePort() throws Exception {
		// Port 0 lets the system choose a free port, and closing the socket frees it for a proxy
		// to bind.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@BeforeClass
	public static void setUp() throws Exception {
		origin = HttpServer.create(new InetSocketAddress(0), 0);
		origin.createContext("/", x -> {
			List<String> via = x.getRequestHeaders().get("Via");
			// Via values may come in one header or several, so they are joined and split on
			// commas. For example, "1.1 a" and "1.1 b" join to "1.1 a,1.1 b", which counts as 2.
			byte[] body = ("hops=" + (via == null ? 0 : String.join(",", via).split(",").length)).getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		origin.start();
		// The upstream port is chosen first because the chained proxy's router points at it.
		upstreamPort = freePort();
		chainedPort = freePort();
		proxy(new ProxyServerBootstrap().setPort(upstreamPort));
		proxy(new ProxyServerBootstrap().setPort(chainedPort)
				.setChainedProxyManager(new EndpointRouter("127.0.0.1", upstreamPort, "localhost,*.example.org")));
	}

	/** Started proxies run until the test's JVM ends. */
	private static void proxy(ProxyServerBootstrap b) {
		b.transparent = false; // so each proxy adds a Via entry
		b.start();
	}

	private static String get(int proxyPort, String host) throws Exception {
		HttpClient c = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1)
				.proxy(ProxySelector.of(new InetSocketAddress("127.0.0.1", proxyPort))).build();
		URI u = URI.create("http://" + host + ":" + origin.getAddress().getPort() + "/");
		HttpResponse<String> r = c.send(HttpRequest.newBuilder(u).build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(200, r.statusCode());
		return r.body();
	}

	@Test
	public void chainedThroughRouter() throws Exception {
		assertEquals("hops=2", get(chainedPort, "127.0.0.1"));
	}

	@Test
	public void excludedHostGoesDirect() throws Exception {
		// localhost is in the list, so only the chained proxy adds an entry.
		assertEquals("hops=1", get(chainedPort, "localhost"));
	}

	@Test
	public void manInTheMiddleGivenToTheConstructorTakesConnect() throws Exception {
		CompletableFuture<Boolean> asked = new CompletableFuture<>();
		int port = freePort();
		// Only the man-in-the-middle object matters here. The future completes when the proxy asks
		// it for a server engine.
		new ProxyServerBootstrap(null, TransportProtocol.TCP, new InetSocketAddress("127.0.0.1", port), null, true, null, null, new ManInTheMiddle() {
			public SSLEngine newServerSslEngine() {
				asked.complete(true);
				return null;
			}
			public SSLEngine newClientSslEngine() {
				return null;
			}
		}, new HttpFiltersSourceAdapter(), false, false, 1, null).start();
		try (Socket s = new Socket("127.0.0.1", port)) {
			// A bare CONNECT is written, and the test waits up to 10 seconds for the engine
			// request.
			s.getOutputStream().write(("CONNECT 127.0.0.1:" + origin.getAddress().getPort() + " HTTP/1.1\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			assertTrue(asked.get(10, TimeUnit.SECONDS));
		}
	}
}

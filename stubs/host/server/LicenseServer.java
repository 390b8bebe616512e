// Stand-in for the debugger's license server (not part of the app, and not a rebuild of the real
// one): it always refuses. Every request, GET or POST to any path, is answered 403 Forbidden, so a
// license check against it terminates the license (see org.priritec.LicenseGetCheck). Point the
// debugger at it with the system property priritec.licenseServer=http://127.0.0.1:<port>/.
// Start it with: java server.LicenseServer [port]; tests construct it in-process.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class LicenseServer {

    private final HttpServer http;
    private final boolean log;
    private final AtomicInteger requests = new AtomicInteger();

    /** Starts the server on 127.0.0.1:port (0 picks a free port). */
    public LicenseServer(int port, boolean log) throws IOException {
        this.log = log;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::refuse);
        http.start();
    }

    private void refuse(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (log) {
                System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI()
                        + (body.isEmpty() ? "" : " " + body) + " -> 403");
            }
        }
        byte[] answer = "license refused\n".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(403, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** @return the URL to set as priritec.licenseServer */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** @return how many requests were refused */
    public int requestCount() {
        return requests.get();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        LicenseServer server = new LicenseServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090, true);
        System.out.println("license server (always refuses) at " + server.url());
    }
}

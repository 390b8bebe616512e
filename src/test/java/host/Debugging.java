/*
 * Sets up the debugger for a test before the app starts. It picks a free port for it, starts a
 * licence server that refuses, and points the app at that server through system properties. It
 * also sets the debug-UI flag and holds an HTTP client and base URL for calls to the debugger.
 * enable has to be called first, since base and licences stay null until it runs.
 */
package host;

import com.belrovel.belrovel.StaticVariables;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import server.LicenseServer;

/** Test helper: the debug flag set, the debugger on a free port and the refusing licence server. */
class Debugging {
    /**
     * Shared by every request and by the websocket built in DebuggerTest. Its default settings do
     * not follow redirects.
     */
    static final HttpClient http = HttpClient.newHttpClient();
    /** The host line by which the page side reports the page. */
    static final String PAGE_REPORT = "PririTecNative.sendToDebugService '{\"method\":\"GlobalInitHybugger\",\"params\":{\"frameId\":\"1\","
            + "\"loaderId\":\"1\",\"url\":\"file:///android_asset/www/index.html?priritec\",\"title\":\"Play\",\"securityOrigin\":\"file://\"}}'";
    static String base;
    static LicenseServer licences;

    static void enable() throws Exception {
        // The test must stop this server when it is done.
        licences = new LicenseServer(0, false);
        // Asks the OS for a free port and closes the socket straight away, so the debugger can
        // bind that same port when the app starts.
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("priritec.port", "" + free.getLocalPort());
            base = "http://127.0.0.1:" + free.getLocalPort();
        }
        System.setProperty("priritec.licenseServer", licences.url());
        // Turns on the app's debug UI, under which the debugger runs.
        StaticVariables.isJonasDebuggingUI = true;
    }

    /**
     * Sends without following redirects, so 302 answers come back as they are.
     */
    static HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
        return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Fetches a debugger page's body by path, for example "/json".
     */
    static String get(String path) throws Exception {
        return send(HttpRequest.newBuilder(URI.create(base + path))).body();
    }
}

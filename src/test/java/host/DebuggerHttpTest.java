/*
 * Exercises the debugger's own HTTP server, reached on the port chosen by Debugging.enable. After
 * the page reports itself, the test checks several things. /json lists it with a websocket URL,
 * and /json/version shows the session limit. A licence upload with no licence, and then one that
 * the licence server refuses, both leave the debugger unlicensed. "/?id=1" redirects to the page's
 * DevTools path.
 */
package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import static host.AppSession.start;
import static host.AppSession.step;
import static host.Debugging.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs: the debugger attached with the debug URL, and its HTTP pages: /json, /json/version, /license, uploads and "/". */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.RecordingWebView.class)
public class DebuggerHttpTest {
    @Test
    public void theAttachedPageIsListedAndTheLicenceUploadIsRefused() throws Exception {
        // Must run before start so that the port and licence-server properties and the debug flag
        // are already in place when the app starts.
        Debugging.enable();
        String out = start("checkPreviousLogin", Debugging.PAGE_REPORT,
                step("the HTTP pages", () -> {
                    String list = get("/json");
                    // The JSON writer escapes slashes as "\/", so the expected text carries them
                    // escaped.
                    assertTrue(list, list.contains("\"webSocketDebuggerUrl\":\"ws:\\/\\/127.0.0.1:"));
                    assertTrue(list, list.contains("\"url\":\"file:\\/\\/\\/android_asset\\/www\\/index.html?priritec\""));
                    assertTrue(get("/json/version").contains("sessions are limited to 2 minutes"));
                    assertTrue(get("/license").contains("/license/upload/"));
                    // Its redirects lead through "/" to the licence page, which shows the upload's result.
                    String shown = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build()
                            .send(upload("no licence").timeout(Duration.ofSeconds(10)).build(), HttpResponse.BodyHandlers.ofString()).body();
                    assertTrue(shown, shown.contains("File does not contain a valid license (1)"));
                    // Debugging.send uses a client built with default settings, which does not
                    // follow redirects, so the Location header of the redirect can be read
                    // directly.
                    assertTrue(Debugging.send(HttpRequest.newBuilder(URI.create(Debugging.base + "/?id=1"))).headers()
                            .firstValue("Location").get().endsWith("devtools/page/1"));
                    // A well-formed but refused licence is still answered with a redirect. Whether
                    // it was refused shows only in the later /json/version text.
                    assertEquals(302, Debugging.send(upload("<license><product>pririTec</product><signature>AAAA</signature></license>")).statusCode());
                    // Refused: still unlicensed.
                    String version = get("/json/version");
                    assertTrue(version, version.contains("No license found"));
                }));
        assertTrue(out, out.contains("load: file:///android_asset/www/index.html?priritec\n"));
        // Stops the licence server started by Debugging.enable.
        Debugging.licences.stop();
    }

    /**
     * Builds a multipart upload with the boundary "b" and a single part named "upload". The path
     * ends in the current time in milliseconds, so each upload goes to a distinct path.
     */
    private static HttpRequest.Builder upload(String file) {
        return HttpRequest.newBuilder(URI.create(Debugging.base + "/license/upload/" + System.currentTimeMillis()))
                .header("Content-Type", "multipart/form-data; boundary=b").POST(HttpRequest.BodyPublishers.ofString(
                        "--b\r\nContent-Disposition: form-data; name=\"upload\"; filename=\"l.xml\"\r\n\r\n" + file + "\r\n--b--\r\n"));
    }
}

/*
 * Connects a DevTools client to the page's websocket while the debugger runs unlicensed, and plays
 * the page's side through PririTecNative host lines. Commands 1 to 3 are answered at once. Command
 * 4 goes to the page, and its answer comes back to the client only after the page sends it.
 * Commands 9 and 10, sent from the page side, are answered back to the page on its next
 * getMessages. A direct run of the licence check then detaches the client and removes the page
 * from /json. Exactly one request reaches the licence server.
 */
package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.priritec.DebugService;
import org.priritec.LicenseGetCheck;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URI;
import java.net.http.WebSocket;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static host.AppSession.assertStep;
import static host.AppSession.start;
import static host.AppSession.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jobs: a DevTools client on the page's websocket, answered while the unlicensed session lasts (this
 * test plays the page's side through PririTecNative), and the licence server's refusal, which ends it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.RecordingWebView.class)
public class DebuggerTest {
    /**
     * Filled from the websocket listener's thread and drained by next on the test thread.
     */
    private final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
    private WebSocket client;

    /** The client's next message, within 10 seconds. */
    private String next() throws Exception {
        // A timeout yields null. Returning "(nothing)" instead makes the following assertEquals
        // fail with a readable value.
        String m = received.poll(10, TimeUnit.SECONDS);
        return m == null ? "(nothing)" : m;
    }

    @Test
    public void aDevToolsClientIsAnsweredUntilTheLicenceServerRefuses() throws Exception {
        Debugging.enable();
        String out = start("checkPreviousLogin", Debugging.PAGE_REPORT,
                step("a DevTools client", () -> {
                    client = Debugging.http.newWebSocketBuilder().buildAsync(URI.create(Debugging.base.replace("http", "ws") + "/devtools/page/1"), new WebSocket.Listener() {
                        @Override
                        public CompletionStage<?> onText(WebSocket ws, CharSequence data, boolean last) {
                            received.add(data.toString());
                            // A java.net.http WebSocket delivers messages only as they are
                            // requested. Without this call, messages after the first would never
                            // reach the queue.
                            ws.request(1);
                            return null;
                        }
                    }).get(10, TimeUnit.SECONDS);
                    // Each send is joined so that the four commands go out in order before any
                    // answer is awaited.
                    for (String m : new String[] { "{\"id\":1,\"method\":\"Inspector.enable\"}", "{\"id\":2,\"method\":\"Page.enable\"}",
                            "{\"id\":3,\"method\":\"Network.enable\"}", "{\"id\":4,\"method\":\"Profiler.start\"}" }) client.sendText(m, true).join();
                    assertEquals("{\"id\":1,\"result\":{}}", next());
                    assertEquals("{\"id\":2,\"result\":{}}", next());
                    assertEquals("{\"id\":3,\"result\":{}}", next());
                }),
                // The page takes the debugger's messages and answers the profiler's (its 4th).
                "PririTecNative.getMessages", "PririTecNative.sendToDebugService '{\"id\":4,\"result\":{}}'",
                step("the profiler's answer", () -> assertEquals("{\"id\":4,\"result\":{}}", next())),
                "PririTecNative.sendToDebugService '{\"id\":9,\"method\":\"jshAdmin.dumpInfo\",\"params\":{}}'",
                "PririTecNative.sendToDebugService '{\"id\":10,\"method\":\"jshAdmin.clearInstrumentCache\",\"params\":{}}'",
                "PririTecNative.getMessages",
                step("the licence server refuses", () -> {
                    // Runs one licence check at once instead of waiting for a scheduled one. The
                    // licence server refuses, which ends the session.
                    new LicenseGetCheck(DebugService.getInstance().getDebugServer()).run();
                    assertTrue(next().contains("Inspector.detached"));
                    // Exactly one licence request was made during the whole session.
                    assertEquals(1, Debugging.licences.requestCount());
                    assertFalse(Debugging.get("/json").contains("webSocketDebuggerUrl"));
                }));
        // The page's first getMessages carries the client's commands, from the first through the
        // profiler's fourth.
        assertStep(out, "PririTecNative.getMessages", "{\"id\":1,\"method\":\"Inspector.enable\"}", "{\"id\":4,\"method\":\"Profiler.start\"}");
        // The second getMessages returns the answers to commands 9 and 10 that the page side sent.
        assertStep(out, 2, "PririTecNative.getMessages", "{\"id\":9,\"result\":{\"product\":", "\"id\":10,\"result\":{");
        Debugging.licences.stop();
    }
}

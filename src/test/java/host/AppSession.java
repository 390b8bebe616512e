package host;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;

import server.GameServer;

import static org.junit.Assert.assertTrue;

/** Test helper: the stand-in game server in-process, and starts of the app against it. */
class AppSession {
    private static GameServer server;

    /** Starts the app, plays the lines as the page would, and returns what the app showed. */
    static String start(String... lines) throws Exception {
        synchronized (AppSession.class) {
            if (server == null) {
                server = new GameServer(0, 0, false);
                System.setProperty("belrovel.broker", server.brokerUri());
                System.setProperty("belrovel.server", server.serverUrl());
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new Host().play(new BufferedReader(new StringReader(String.join("\n", lines))), new PrintStream(bytes, true));
        return bytes.toString();
    }

    static String text(int id, Object... args) {
        Context c = RuntimeEnvironment.getApplication();
        return c.getString(id, args);
    }

    /** An infoDialog as the host prints it. */
    static String dialog(int title, int text, int button) {
        return "infoDialog('" + text(title) + "','" + text(text) + "','" + text(button) + "')";
    }

    /** What the app showed after the call that starts with this text, up to the next call; it
     * holds each part, in any order, since the app shows them from several threads. */
    static void assertStep(String out, String call, String... parts) {
        int at = out.indexOf("> " + call);
        assertTrue("no call " + call + "\n" + out, at >= 0);
        int end = out.indexOf("\n> ", at + 2);
        String step = out.substring(at, end < 0 ? out.length() : end);
        for (String part : parts) assertTrue("missing after " + call + ": " + part + "\n" + out, step.contains(part));
    }
}

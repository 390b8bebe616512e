package host;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.GameServer;

import static org.junit.Assert.assertTrue;

/** Test helper: the stand-in game server in-process, and starts of the app against it. */
class AppSession {
    private static GameServer server;

    /** What the other player does between two lines; it is shown as "> name". */
    interface Step {
        void run() throws Exception;
    }

    static Object[] step(String name, Step step) {
        return new Object[] { name, step };
    }

    /**
     * Starts the app, plays the lines as the page would, and returns what the app showed. A
     * step() among them runs when the app is done with the line before it, and the app is given
     * a moment to take in what the step sent.
     */
    static String start(Object... lines) throws Exception {
        server();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(bytes, true);
        List<Object> rest = new ArrayList<>(Arrays.asList(lines));
        // An array, so the anonymous reader can record a failure. The failure is rethrown once
        // play returns.
        Throwable[] failed = new Throwable[1];
        BufferedReader in = new BufferedReader(new StringReader("")) {
            @Override
            public String readLine() throws IOException {
                // Steps run only when the app asks for its next line, that is, once it is done
                // with the line before.
                while (!rest.isEmpty() && rest.get(0) instanceof Object[]) {
                    Object[] step = (Object[]) rest.remove(0);
                    out.println("> " + step[0]);
                    try {
                        ((Step) step[1]).run();
                        // Gives the app time to take in what the step sent.
                        Thread.sleep(3000);
                    } catch (Exception | AssertionError e) {
                        failed[0] = e;
                        // A null line ends the input, which stops play at the failed step.
                        return null;
                    }
                }
                return rest.isEmpty() ? null : (String) rest.remove(0);
            }
        };
        new Host().play(in, out);
        // The whole output goes into the message, to show how far the app got.
        if (failed[0] != null) throw new AssertionError(bytes.toString(), failed[0]);
        return bytes.toString();
    }

    static GameServer server() throws Exception {
        // The server is built once and shared by every test in the run.
        synchronized (AppSession.class) {
            if (server == null) {
                server = new GameServer(0, 0, false);
                // Set once the server exists, so every app started afterwards connects to this
                // server.
                System.setProperty("belrovel.broker", server.brokerUri());
                System.setProperty("belrovel.server", server.serverUrl());
            }
        }
        return server;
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
        assertStep(out, 1, call, parts);
    }

    /** The same for the nth call that starts with this text. */
    static void assertStep(String out, int nth, String call, String... parts) {
        int at = -1;
        // Each search starts just past the previous hit, so the nth call is found.
        for (int i = 0; i < nth; i++) at = out.indexOf("> " + call, at + 1);
        assertTrue("no call " + call + "\n" + out, at >= 0);
        int end = out.indexOf("\n> ", at + 2);
        // The slice keeps the trailing newline, so a part ending in "\n" can match the last line
        // of a step.
        String step = out.substring(at, end < 0 ? out.length() : end + 1);
        for (String part : parts) assertTrue("missing after " + call + ": " + part + "\n" + out, step.contains(part));
    }
}

package pages;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import static org.junit.Assert.fail;

/**
 * Test helper: the app's index.html in headless Chromium (Debian's /usr/bin/chromium), driven over the
 * DevTools protocol, with window.JSInterface (and the debugger's PririTecNative) replaced by a recorder. Each call the page makes is kept
 * as name(args as JSON); the answers map gives what a call returns, and an answer "js:..." runs that
 * script in the page instead, as the app does when it answers by evaluating script.
 */
class PageBrowser implements AutoCloseable {
    /**
     * Any name read on the proxy gives a function, so every call is recorded. A "js:" answer runs
     * on a later tick, after the call has returned undefined.
     */
    private static final String RECORDER = "window.calls = [];"
            + "window.JSInterface = new Proxy({}, { get: (t, name) => (...args) => {"
            + "  window.calls.push(name + '(' + args.map(x => JSON.stringify(x)).join(',') + ')');"
            + "  const v = window.answers[name];"
            + "  if (typeof v === 'string' && v.startsWith('js:')) { setTimeout(() => eval(v.substring(3)), 0); return undefined; }"
            + "  return v; } });"
            + "window.PririTecNative = window.JSInterface;";

    private final Process chromium;
    private final File profile;
    private final WebSocket socket;
    private final AtomicInteger ids = new AtomicInteger();
    /**
     * Commands waiting for their reply, keyed by id. The listener removes each one as it completes
     * it.
     */
    private final Map<Integer, CompletableFuture<JSONObject>> replies = new ConcurrentHashMap<>();
    /** The errors thrown in the page, as DevTools reports them. */
    final List<String> errors = new CopyOnWriteArrayList<>();

    PageBrowser(Map<String, Object> answers) throws Exception {
        this(answers, "");
    }

    /** The same, with a query for index.html (such as the debugger's "?priritec"). */
    PageBrowser(Map<String, Object> answers, String query) throws Exception {
        profile = Files.createTempDirectory("chromium").toFile();
        // Port 0 makes Chromium choose its debugging port and write it to DevToolsActivePort in
        // the profile.
        chromium = new ProcessBuilder("/usr/bin/chromium", "--headless", "--no-sandbox", "--disable-gpu",
                "--allow-file-access-from-files", "--disable-background-networking", "--disable-component-update",
                "--disable-sync", "--no-first-run", "--remote-debugging-port=0", "--user-data-dir=" + profile, "about:blank")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        File port = new File(profile, "DevToolsActivePort");
        // Polls at most 200 × 50 ms = 10 s. If the file is still missing after that, the read
        // below fails.
        for (int i = 0; i < 200 && port.length() == 0; i++) Thread.sleep(50);
        String base = "http://127.0.0.1:" + Files.readAllLines(port.toPath()).get(0);
        HttpClient http = HttpClient.newHttpClient();
        String list = http.send(HttpRequest.newBuilder(URI.create(base + "/json/list")).build(), HttpResponse.BodyHandlers.ofString()).body();
        String page = null;
        for (Object target : (List<?>) JSONValue.parse(list)) {
            // The last page target wins. With none, page stays null and the socket can't be built.
            if ("page".equals(((JSONObject) target).get("type"))) page = (String) ((JSONObject) target).get("webSocketDebuggerUrl");
        }
        socket = http.newWebSocketBuilder().buildAsync(URI.create(page), new WebSocket.Listener() {
            private final StringBuilder text = new StringBuilder();

            @Override
            public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
                // A message may come in parts, so text collects them until the last one.
                text.append(data);
                if (last) {
                    JSONObject message = (JSONObject) JSONValue.parse(text.toString());
                    text.setLength(0);
                    // Only replies carry an id. Events such as exceptionThrown don't.
                    if (message.get("id") != null) replies.remove(((Number) message.get("id")).intValue()).complete(message);
                    if ("Runtime.exceptionThrown".equals(message.get("method"))) errors.add(message.get("params").toString());
                }
                // Without this request, no further message is delivered.
                webSocket.request(1);
                return null;
            }
        }).get(10, TimeUnit.SECONDS);
        // Enabled first, so navigation and exception events reach the listener.
        send("Page.enable", new HashMap<>());
        send("Runtime.enable", new HashMap<>());
        Map<String, Object> script = new HashMap<>();
        // The answers are set before the recorder reads them. The script runs in each new document
        // ahead of the page's own scripts.
        script.put("source", "window.answers = " + JSONValue.toJSONString(answers) + ";" + RECORDER);
        send("Page.addScriptToEvaluateOnNewDocument", script);
        Map<String, Object> url = new HashMap<>();
        // Surefire runs in src/main/assets (see pom.xml).
        url.put("url", new File("www/index.html").getAbsoluteFile().toURI().toString() + query);
        // Navigates only after the script is registered, so index.html gets the recorder.
        send("Page.navigate", url);
    }

    private JSONObject send(String method, Map<String, Object> params) throws Exception {
        int id = ids.incrementAndGet();
        CompletableFuture<JSONObject> reply = new CompletableFuture<>();
        // Registered before sending, so a fast reply finds its future.
        replies.put(id, reply);
        Map<String, Object> message = new HashMap<>();
        message.put("id", id);
        message.put("method", method);
        message.put("params", params);
        socket.sendText(JSONValue.toJSONString(message), true);
        return reply.get(10, TimeUnit.SECONDS);
    }

    /** The value of a script in the page; a thrown error fails the test. */
    Object eval(String expression) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("expression", expression);
        // Returns the value itself, not a handle to a page object.
        params.put("returnByValue", true);
        JSONObject result = (JSONObject) send("Runtime.evaluate", params).get("result");
        if (result.get("exceptionDetails") != null) fail(expression + ": " + result.get("exceptionDetails"));
        return ((JSONObject) result.get("result")).get("value");
    }

    /** Waits up to 5 seconds for a script to be true, as pages load and answers come later. */
    void waitFor(String condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            // !! turns any value into a boolean, and 100 × 50 ms gives the 5 seconds.
            if (Boolean.TRUE.equals(eval("!!(" + condition + ")"))) return;
            Thread.sleep(50);
        }
        fail("never true: " + condition + "\ncalls: " + calls());
    }

    /** The calls made so far, one per line. */
    String calls() throws Exception {
        return (String) eval("window.calls.join('\\n')");
    }

    /** Asserts that the page made this call (name and JSON arguments), waiting for it up to 5 seconds. */
    void assertCalled(String call) throws Exception {
        // The call must match exactly in the recorder's form, e.g. f("a",1). JSON quoting turns it
        // into a script string.
        waitFor("window.calls.indexOf(" + JSONValue.toJSONString(call) + ") >= 0");
    }

    static Map<String, Object> answers(Object... pairs) {
        Map<String, Object> answers = new HashMap<>();
        // Pairs of name and answer. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) answers.put((String) pairs[i], pairs[i + 1]);
        return answers;
    }

    @Override
    public void close() throws Exception {
        socket.abort();
        // Listed before destroy, because once Chromium exits its children are no longer its
        // descendants.
        List<ProcessHandle> processes = new ArrayList<>(chromium.descendants().collect(Collectors.toList()));
        chromium.destroy();
        chromium.waitFor(10, TimeUnit.SECONDS);
        processes.add(chromium.toHandle());
        for (ProcessHandle process : processes) process.destroyForcibly();
        // Waits for every process to exit, so none still uses the profile when it's deleted.
        for (ProcessHandle process : processes) process.onExit().join();
        delete(profile);
    }

    /** Deletes this file or folder with all in it, passing over what has already gone. */
    private static void delete(File file) {
        File[] children = file.listFiles();
        // listFiles gives null for a plain file or one that is already gone.
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }
}

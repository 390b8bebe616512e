// The Android host for this project (not part of the app): it starts MainActivity under
// Robolectric and plays the page's part, one JSInterface call per input line, and Android's
// part: it starts the services the app asks for and idles the main looper. It prints every
// script the app evaluates in the page, every page it loads and every toast.
package host;

import android.content.Intent;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.belrovel.belrovel.JavascriptInterface;
import com.belrovel.belrovel.MainActivity;
import com.belrovel.belrovel.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.RecordingWebView.class)
public class Host {

    /** What the WebView was asked to show, in order. */
    static final LinkedBlockingQueue<String> shown = new LinkedBlockingQueue<>();

    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            shown.add("js: " + script);
            super.evaluateJavascript(script, callback);
        }

        @Implementation
        protected void loadUrl(String url) {
            shown.add("load: " + url);
            super.loadUrl(url);
        }
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        play(new BufferedReader(new InputStreamReader(System.in)), System.out);
    }

    private int toasts;
    private static MainActivity activity;

    /**
     * Starts the app, then runs each line as a JSInterface call and prints what the app shows.
     * At the end of the input the activity is paused, stopped and destroyed, as when the user
     * leaves the app. With the system property host.files, the app's private files are taken
     * from that folder at the start and put back there at the end, so a later start finds them.
     */
    public void play(BufferedReader in, PrintStream out) throws Exception {
        shown.clear();
        toasts = ShadowToast.shownToastCount();
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        String kept = System.getProperty("host.files");
        if (kept != null) copy(new File(kept), files);
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        activity = app.get();
        settle(out);
        // The next line is read only once the last one is done; meanwhile the app goes on, so
        // what the other player does shows up while this one is typing.
        Semaphore wanted = new Semaphore(0);
        LinkedBlockingQueue<Optional<String>> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try {
                String read;
                do {
                    wanted.acquire();
                    read = in.readLine();
                    lines.put(Optional.ofNullable(read));
                } while (read != null);
            } catch (IOException | InterruptedException e) {
                lines.add(Optional.empty());
            }
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            wanted.release();
            Optional<String> next;
            while ((next = lines.poll(50, TimeUnit.MILLISECONDS)) == null) step(out);
            if (!next.isPresent()) break;
            String line = next.get().trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            out.println("> " + line);
            try {
                Object answer = call(words(line));
                if (answer != null) out.println("= " + answer);
            } catch (Exception e) {
                out.println("! " + (e.getCause() != null ? e.getCause() : e));
            }
            settle(out);
        }
        app.pause().stop().destroy();
        settle(out);
        if (kept != null) copy(files, new File(kept));
    }

    static void copy(File from, File to) throws IOException {
        to.mkdirs();
        File[] list = from.listFiles();
        if (list == null) return;
        for (File f : list) {
            if (f.isFile()) Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Calls the JavascriptInterface method of that name and number of arguments; "menu" and an
     * item's id (menu action_poke) chooses that options-menu item.
     */
    static Object call(List<String> words) throws Exception {
        String name = words.get(0);
        if (name.equals("menu") && words.size() == 2) {
            shadowOf(activity).clickMenuItem(R.id.class.getField(words.get(1)).getInt(null));
            return null;
        }
        List<String> args = words.subList(1, words.size());
        for (Method m : JavascriptInterface.class.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.size()
                    && m.isAnnotationPresent(android.webkit.JavascriptInterface.class)) {
                Object[] values = new Object[args.size()];
                Class<?>[] types = m.getParameterTypes();
                for (int i = 0; i < values.length; i++) {
                    String a = args.get(i);
                    values[i] = types[i] == int.class ? (Object) Integer.parseInt(a)
                            : types[i] == float.class ? (Object) Float.parseFloat(a)
                            : types[i] == boolean.class ? (Object) Boolean.parseBoolean(a) : a;
                }
                return m.invoke(null, values);
            }
        }
        throw new NoSuchMethodException(name + " with " + args.size() + " arguments");
    }

    /** Splits a line into words; "..." keeps spaces and may be empty. */
    static List<String> words(String line) {
        List<String> words = new ArrayList<>();
        Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
        while (m.find()) words.add(m.group(1) != null ? m.group(1) : m.group(2));
        return words;
    }

    /**
     * Android's part: idles the main looper, starts requested services and prints what the app
     * shows, until nothing new has happened for 2 seconds (runJS polls every 500 ms).
     */
    void settle(PrintStream out) throws InterruptedException {
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 2000) {
            if (step(out)) quietSince = System.currentTimeMillis();
            Thread.sleep(50);
        }
    }

    /** One round of Android's part; true when something happened. */
    boolean step(PrintStream out) {
        boolean busy = false;
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException e) {
            // What fails on the main thread is shown, and the app goes on, as a device would
            // show the crash and the user would start it again.
            out.println("! " + e);
            busy = true;
        }
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            startService(service);
            busy = true;
        }
        String s;
        while ((s = shown.poll()) != null) {
            out.println(unescape(s));
            busy = true;
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            out.println("toast: " + ShadowToast.getTextOfLatestToast());
            busy = true;
        }
        return busy;
    }

    @SuppressWarnings("unchecked")
    static void startService(Intent intent) {
        try {
            Class<? extends android.app.Service> type = (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Scripts carry their strings as \\uXXXX escapes; they are printed readable. */
    static String unescape(String s) {
        Matcher m = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
        return m.appendTail(sb).toString();
    }
}

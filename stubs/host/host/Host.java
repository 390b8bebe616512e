// The Android host for this project (not part of the app): it starts MainActivity under
// Robolectric and plays the page's part, one JSInterface call per input line, and Android's
// part: it starts the services the app asks for and idles the main looper. It prints every
// script the app evaluates in the page, every page it loads and every toast.
package host;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.belrovel.belrovel.JavascriptInterface;
import com.belrovel.belrovel.MainActivity;
import com.belrovel.belrovel.R;

import org.acra.ACRA;
import org.acra.ReportField;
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
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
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
@Config(shadows = {Host.RecordingWebView.class, Host.RecordingActivity.class})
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

    @Implements(Activity.class)
    public static class RecordingActivity extends ShadowActivity {
        @Implementation
        protected boolean moveTaskToBack(boolean nonRoot) {
            shown.add("moveTaskToBack");
            return true;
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
    private static ActivityController<MainActivity> controller;
    private int notifications;
    private boolean finished;
    private int banner;

    /**
     * Starts the app, then runs each line as a JSInterface call and prints what the app shows.
     * At the end of the input the activity is paused, stopped and destroyed, as when the user
     * leaves the app. With the system property host.files, the app's private files are taken
     * from that folder at the start and put back there at the end, so a later start finds them.
     */
    public void play(BufferedReader in, PrintStream out) throws Exception {
        shown.clear();
        finished = false;
        banner = -1;
        toasts = ShadowToast.shownToastCount();
        notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size();
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        String kept = System.getProperty("host.files");
        if (kept != null) copy(new File(kept), files);
        // The app's own restart ends the process (System.exit); its files are kept all the same.
        Thread keep = new Thread(() -> {
            try {
                if (kept != null) copy(files, new File(kept));
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        Runtime.getRuntime().addShutdownHook(keep);
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        controller = app;
        activity = app.get();
        // The crash-report backend's part: each report ACRA sends is printed.
        ACRA.getErrorReporter().setReportSender(report -> shown.add("report: " + report.get(ReportField.STACK_TRACE).split("\n")[0]));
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
            } catch (Throwable e) {
                // The input is at its end for the host, whatever stopped it.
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
        if (!finished) app.pause().stop().destroy();
        settle(out);
        Runtime.getRuntime().removeShutdownHook(keep);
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
     * Calls the JavascriptInterface method of that name and number of arguments. Android's part:
     * "menu" lists the options menu as it is built for the current location, "menu" and an item's
     * id (menu action_poke) chooses that item, "back" presses back, "stop" stops the activity
     * (the user leaves it) and "start" brings it back. "console", a level and a text: the page
     * logs that to its console. "Name.method" calls another object the app put in the page.
     */
    static Object call(List<String> words) throws Exception {
        String name = words.get(0);
        if (name.equals("menu") && words.size() <= 2) return menu(words.size() == 2 ? words.get(1) : null);
        if (name.equals("console") && words.size() == 3) {
            return shadowOf((WebView) activity.findViewById(R.id.mainWebView)).getWebChromeClient().onConsoleMessage(new ConsoleMessage(words.get(2),
                    "file:///android_asset/www/index.html", 1, ConsoleMessage.MessageLevel.valueOf(words.get(1))));
        }
        if (words.size() == 1) {
            switch (name) {
                case "back":
                    activity.onBackPressed();
                    return activity.isFinishing() ? "finishing" : null;
                case "stop":
                    controller.pause().stop();
                    return null;
                case "start":
                    controller.restart().resume();
                    return null;
            }
        }
        List<String> args = words.subList(1, words.size());
        Object target = null;
        Class<?> type = JavascriptInterface.class;
        if (name.contains(".")) {
            // Another object the app put in the page, such as the debugger's PririTecNative.method.
            target = shadowOf((WebView) activity.findViewById(R.id.mainWebView)).getJavascriptInterface(name.substring(0, name.indexOf('.')));
            type = target.getClass();
            name = name.substring(name.indexOf('.') + 1);
        }
        for (Method m : type.getMethods()) {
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
                return m.invoke(target, values);
            }
        }
        throw new NoSuchMethodException(name + " with " + args.size() + " arguments");
    }

    /** The menu as onCreateOptionsMenu builds it now; an item is chosen only if it is shown. */
    static Object menu(String item) throws Exception {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        if (item == null) {
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem m = menu.getItem(i);
                if (m.isVisible()) items.append(' ').append(activity.getResources().getResourceEntryName(m.getItemId())).append(m.isEnabled() ? "" : "(disabled)");
            }
            return items.toString().trim();
        }
        MenuItem m = menu.findItem(R.id.class.getField(item).getInt(null));
        if (!m.isVisible() || !m.isEnabled()) return "not in the menu";
        activity.onOptionsItemSelected(m);
        return null;
    }

    /** An intent as the host prints it: its action, data and extras. */
    static String describe(Intent intent) {
        StringBuilder s = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) s.append(' ').append(intent.getData());
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                s.append(' ').append(key).append('=').append(value instanceof Intent ? "[" + describe((Intent) value) + "]" : value);
            }
        }
        return s.toString();
    }

    /** Splits a line into words; "..." or '...' keeps spaces and may be empty. */
    static List<String> words(String line) {
        List<String> words = new ArrayList<>();
        Matcher m = Pattern.compile("\"([^\"]*)\"|'([^']*)'|(\\S+)").matcher(line);
        while (m.find()) words.add(m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3));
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
        Intent started;
        while ((started = shadowOf(activity).getNextStartedActivity()) != null
                || (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            out.println("activity: " + describe(started));
            busy = true;
        }
        List<Notification> posted = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        for (int i = notifications; i < posted.size(); i++) {
            Bundle extras = posted.get(i).extras;
            out.println("notification: " + extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + extras.getCharSequence(Notification.EXTRA_TEXT));
            busy = true;
        }
        notifications = posted.size();
        View bannerView = activity.findViewById(R.id.gameOverviewBanner);
        if (bannerView != null && bannerView.getVisibility() != banner) {
            banner = bannerView.getVisibility();
            out.println("banner: " + (banner == View.VISIBLE ? "shown" : "hidden"));
            busy = true;
        }
        if (activity.isFinishing() && !finished) {
            finished = true;
            // A finished activity goes through its lifecycle to the end, as on a device.
            controller.pause().stop().destroy();
            out.println("activity: finished");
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
            // A new instance is built and created for every start, with start id 1 each time.
            // Android keeps a running service and only calls onStartCommand again, with a higher
            // start id.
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

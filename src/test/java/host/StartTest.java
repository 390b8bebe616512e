/*
 * Feeds the host two commands with no game server running. It expects index.html to load, the
 * newUser page to follow and a connection-error dialog to appear. It then builds the main activity
 * and checks the file-access settings of its web view.
 */
package host;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.belrovel.belrovel.MainActivity;
import com.belrovel.belrovel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The start command as a new user tries it, with no game server running. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.RecordingWebView.class)
public class StartTest {
    @Test
    public void newUserSeesTheFormAndTheConnectionError() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Commands arrive as lines of text. The true argument turns on autoflush for the
        // PrintStream, whose bytes are read back as one string.
        new Host().play(new BufferedReader(new StringReader(
                "checkPreviousLogin\ncreateUser alice pw pw a@b.example 0\n")),
                new PrintStream(bytes, true));
        String out = bytes.toString();
        // Expected texts are taken from the app's string resources rather than written out.
        Context c = RuntimeEnvironment.getApplication();
        assertTrue(out, out.contains("load: file:///android_asset/www/index.html"));
        assertTrue(out, out.contains("js: loadPage('newUser.html');"));
        // With no server, creating the user must end in the connection-failed dialog.
        assertTrue(out, out.contains("infoDialog('" + c.getString(R.string.connection_error) + "','" + c.getString(R.string.connection_failed) + "'"));
        // The local pages may load each other (loadPage), but reach neither other origins nor content URLs.
        WebSettings page = ((WebView) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.mainWebView)).getSettings();
        assertTrue(page.getAllowFileAccessFromFileURLs());
        assertFalse(page.getAllowUniversalAccessFromFileURLs());
        assertFalse(page.getAllowContentAccess());
    }
}

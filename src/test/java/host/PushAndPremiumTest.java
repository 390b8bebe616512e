/*
 * Drives one logged-in session through pushes sent by the server and a purchase from the menu,
 * then checks the recorded output. start runs the commands in order. Each step pairs a label with
 * a push, so every assertion can name that label and the text expected in its output.
 */
package host;

import com.belrovel.belrovel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static host.AppSession.assertStep;
import static host.AppSession.server;
import static host.AppSession.start;
import static host.AppSession.step;
import static host.AppSession.text;

/** Jobs: the server's own pushes, and the menu's purchase, which the billing stand-in leaves unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.RecordingWebView.class)
public class PushAndPremiumTest {
    @Test
    public void pushesAreShownAndAPurchaseStaysUnpaid() throws Exception {
        // The pushes come after createUser and setLocation, so they reach an existing user nick
        // while the overview page is showing.
        String out = start("checkPreviousLogin", "createUser nick pw pw nick@e.example 1", "setLocation gameOverview",
                step("a toast", () -> server().push("nick", "{\"msgType\":\"toast\",\"text\":\"Maintenance\"}")),
                step("a refused challenge", () -> server().push("nick", "{\"msgType\":\"error\",\"errorCode\":\"3\",\"challengerName\":\"olga\"}")),
                "menu action_buy", "menu",
                step("a logout", () -> server().push("nick", "{\"msgType\":\"logout\"}")));
        assertStep(out, "a toast", "toast: Maintenance");
        assertStep(out, "a refused challenge", "infoDialog('" + text(R.string.challenged_full_title) + "','" + text(R.string.challenged_full_text, "olga") + "'");
        // The purchase ends in an error dialog, and only the start of its message is matched.
        assertStep(out, "menu action_buy", "infoDialog('Error','Error purchasing: ");
        // Still not premium: the item is still offered.
        assertStep(out, "menu\n", " action_buy ");
        // The logout push comes last and is expected to send the page back to login.html.
        assertStep(out, "a logout", "loadPage('login.html')");
    }
}

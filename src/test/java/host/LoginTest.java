/*
 * Runs two app starts in a row. The first creates a user and the second resumes that user, polls
 * the server on its own, and then refuses each incomplete or wrong login before the right password
 * is accepted.
 */
package host;

import com.belrovel.belrovel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static host.AppSession.assertStep;
import static host.AppSession.dialog;
import static host.AppSession.start;
import static host.AppSession.step;

/** Jobs: resume the stored user at the next start, and log in with a password. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.RecordingWebView.class)
public class LoginTest {
    @Test
    public void theNextStartResumesTheUserAndOnlyTheRightPasswordLogsIn() throws Exception {
        // The output of the first start is not checked. It only leaves a stored user for the next
        // start.
        start("createUser erin pw pw erin@e.example 1", "setLocation gameOverview");
        String out = start("checkPreviousLogin", "setLocation gameOverview",
                step("nothing is typed for a while", () -> Thread.sleep(6000)), "getSettings",
                "login \"\" pw 0", "login erin \"\" 0", "login erin wrong 0", "login erin pw 0");
        assertStep(out, "checkPreviousLogin", "loadPage('gameOverview.html')");
        // The update loop polls the server every 6 s, and the overview is shown again.
        assertStep(out, "nothing is typed", "displayGames();hideLoading();");
        // The settings begin with the stored user's email.
        assertStep(out, "getSettings", "= erin@e.example;");
        assertStep(out, "login \"\"", dialog(R.string.login_error, R.string.login_no_username, R.string.dialog_positive));
        assertStep(out, "login erin \"\"", dialog(R.string.login_error, R.string.login_no_password, R.string.dialog_positive));
        assertStep(out, "login erin wrong", dialog(R.string.login_error, R.string.login_credentials, R.string.dialog_positive));
        // Only the right password reaches the overview.
        assertStep(out, "login erin pw", "loadPage('gameOverview.html')");
    }
}

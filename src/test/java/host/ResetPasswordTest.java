/*
 * Creates gus in one session, then in a second session tries five resets: an empty name, an empty
 * e-mail, an unknown name, a wrong e-mail and the right pair. It ends by logging in with newpw.
 * Each expected dialog is built from string resources, so it follows the app's wording.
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

/** Job: reset the password; the empty fields and the server's codes 1, 2 and 3. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.RecordingWebView.class)
public class ResetPasswordTest {
    @Test
    public void onlyTheRightNameAndEmailResetAndTheNextPasswordLogsIn() throws Exception {
        // The account is made in its own start, so the resets run in a fresh session against a
        // user who already exists.
        start("createUser gus pw pw gus@g.example 1");
        String out = start("resetPassword \"\" gus@g.example", "resetPassword gus \"\"", "resetPassword nobody x@g.example",
                "resetPassword gus wrong@g.example", "resetPassword gus gus@g.example", "login gus newpw 0");
        // The two empty-field cases offer a retry button, while the server's refusals show the
        // positive button.
        assertStep(out, "resetPassword \"\"", dialog(R.string.error, R.string.newuser_username, R.string.dialog_retry));
        assertStep(out, "resetPassword gus \"\"", dialog(R.string.error, R.string.recover_password_email, R.string.dialog_retry));
        assertStep(out, "resetPassword nobody", dialog(R.string.error, R.string.reset_password_username_or_email_wrong, R.string.dialog_positive));
        assertStep(out, "resetPassword gus wrong", dialog(R.string.error, R.string.reset_password_email_wrong, R.string.dialog_positive));
        assertStep(out, "resetPassword gus gus@", dialog(R.string.success, R.string.reset_password_success, R.string.dialog_positive),
                "loadPage('login.html')");
        // The test expects the successful reset to have left newpw as gus's password.
        assertStep(out, "login gus newpw", "loadPage('gameOverview.html')");
    }
}

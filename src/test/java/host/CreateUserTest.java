/*
 * Drives the new-user form through each of its refusals and then a successful creation. A second
 * creation with a name already taken is refused. The last argument of createUser decides what
 * happens to an empty email: 0 gets a prompt and 1 goes ahead.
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

/** Job: create a user on the stand-in server, with each check of the form. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.RecordingWebView.class)
public class CreateUserTest {
    @Test
    public void formChecksThenTheUserIsCreatedAndLoggedInThenTheNameIsTaken() throws Exception {
        // The last step reuses the name "dan" after "dan" was created and logged in, so the server
        // must refuse it even though password and email differ.
        String out = start("checkPreviousLogin", "createUser \"\" pw pw a@b.example 0", "createUser \"dan!\" pw pw a@b.example 0",
                "createUser dan \"\" \"\" a@b.example 0", "createUser dan pw px a@b.example 0", "createUser dan pw pw \"\" 0",
                "createUser dan pw pw \"\" 1", "setLocation gameOverview", "createUser dan pw2 pw2 other@b.example 0");
        // With no stored user from an earlier start, resuming the login leads to the new-user
        // page.
        assertStep(out, "checkPreviousLogin", "loadPage('newUser.html')");
        assertStep(out, "createUser \"\"", dialog(R.string.error, R.string.newuser_username, R.string.dialog_retry));
        assertStep(out, "createUser \"dan!\"", dialog(R.string.error, R.string.newuser_username_invalid, R.string.dialog_retry));
        assertStep(out, "createUser dan \"\"", dialog(R.string.error, R.string.newuser_password, R.string.dialog_retry));
        assertStep(out, "createUser dan pw px", dialog(R.string.error, R.string.newuser_passwordmatch, R.string.dialog_retry));
        // With an empty email and 0 as the last argument there is no error dialog, only a page
        // call that ends in 'emailCreation'.
        assertStep(out, "createUser dan pw pw \"\" 0", "'emailCreation')");
        // The same form with 1 as the last argument creates the user. A success dialog is shown,
        // and the overview is loaded once the location is set.
        assertStep(out, "createUser dan pw pw \"\" 1", dialog(R.string.success, R.string.user_create_success, R.string.dialog_positive),
                "loadPage('gameOverview.html')");
        assertStep(out, "createUser dan pw2", dialog(R.string.error, R.string.user_create_already_exists, R.string.dialog_positive));
    }
}

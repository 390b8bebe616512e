/*
 * Sets up a game between nick and olga, then shares words from it. Each word is written with a
 * value after a comma, and the pairs are joined by hyphens, as in PET,5-AT,2. Twitter is expected
 * to succeed and close the overlay, and Facebook to give its error dialog. A word with no value is
 * expected to give an ArrayIndexOutOfBoundsException line and no dialog.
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
import static org.junit.Assert.assertFalse;

/** Job: a word shared on Twitter and Facebook through the sign-in stand-ins, and a malformed pair. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.RecordingWebView.class)
public class ShareTest {
    @Test
    public void eachNetworkGivesItsResultDialogAndAMalformedPairNone() throws Exception {
        Opponent olga = new Opponent("olga");
        String out = start("checkPreviousLogin", "createUser nick pw pw nick@e.example 1", "setLocation gameOverview",
                "createGame English \"\" olga", step("olga accepts", olga::acceptChallenge), "setCurrentGame 1", "setLocation game",
                "SocialMedia twitter PET,5-AT,2", "SocialMedia facebook PET,5", "SocialMedia twitter PET");
        // The Twitter dialog is expected to use the Facebook positive-button resource for its
        // button.
        assertStep(out, "SocialMedia twitter PET,5", dialog(R.string.twitter_success, R.string.twitter_successfully_posted_post, R.string.facebook_positive_button),
                "outerHTML = ''; hideOverlay(); displayGames();");
        assertStep(out, "SocialMedia facebook", "infoDialog('" + AppSession.text(R.string.facebook_error_title) + "','Facebook sharing is not available in this build.'");
        assertStep(out, "SocialMedia twitter PET\n", "! java.lang.ArrayIndexOutOfBoundsException");
        // Only the output from the last command onward is searched, so dialogs from the earlier
        // shares do not count.
        assertFalse(out, out.substring(out.indexOf("> SocialMedia twitter PET\n")).contains("infoDialog"));
    }
}

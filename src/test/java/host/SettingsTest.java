/*
 * Changes the e-mail and password, then the language and notifications, in one session, and reads
 * them back in a second session after a restart. getSettings answers as
 * e-mail;language;1.0;notification flag. The second read should therefore show the new e-mail,
 * Dansk and 0.
 */
package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static host.AppSession.assertStep;
import static host.AppSession.start;

/** Jobs: settings, and onPause saving them: e-mail and password go to the server, language and notifications stay on the device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.RecordingWebView.class)
public class SettingsTest {
    @Test
    public void changesAreConfirmedAndSurviveARestart() throws Exception {
        String out = start("createUser ida pw pw ida@i.example 1", "setLocation gameOverview", "getSettings",
                "updateEmail new@i.example", "getSettings", "updatePassword wrong new", "updatePassword pw new",
                "updateDefaultLanguage Dansk", "toggleNotifications");
        // Before any change the line shows the sign-up e-mail, English and notifications on.
        assertStep(out, "getSettings", "= ida@i.example;English;1.0;1");
        assertStep(out, "updateEmail", "infoDialog('Success!','Your email was changed succesfully'");
        assertStep(out, "getSettings\n= new", "= new@i.example;English;1.0;1");
        // A wrong old password must be refused before the right one is accepted.
        assertStep(out, "updatePassword wrong", "infoDialog('Error!','Your password was not changed succesfully'");
        assertStep(out, "updatePassword pw", "infoDialog('Success!','Your password was changed succesfully'");
        // This session starts from checkPreviousLogin rather than a login. The later login with
        // new shows the password change reached the server.
        out = start("checkPreviousLogin", "setLocation gameOverview", "getSettings", "login ida new 0");
        assertStep(out, "getSettings", "= new@i.example;Dansk;1.0;0");
        assertStep(out, "login ida new", "loadPage('gameOverview.html')");
    }
}

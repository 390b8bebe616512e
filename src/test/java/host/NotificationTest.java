package host;

import com.belrovel.belrovel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static host.AppSession.assertStep;
import static host.AppSession.start;
import static host.AppSession.step;
import static host.AppSession.text;

/** Job: a message that comes while the activity is stopped is a notification, and is handled when it is back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.RecordingWebView.class)
public class NotificationTest {
    @Test
    public void aChallengeWhileStoppedIsNotifiedThenShown() throws Exception {
        Opponent olga = new Opponent("olga");
        String out = start("checkPreviousLogin", "createUser nick pw pw nick@e.example 1", "setLocation gameOverview", "stop",
                step("olga challenges", () -> olga.challenge("nick", "English")),
                "start");
        assertStep(out, "olga challenges", "notification: Challenge: " + text(R.string.notification_challenge, "olga", "English"));
        assertStep(out, "start", "messageDialog('" + text(R.string.challenge_title) + "','" + text(R.string.challenge_request, "olga", "English") + "'");
    }
}

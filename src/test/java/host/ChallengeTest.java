/*
 * Plays one challenge across two starts of the app against the in-process game server. In the
 * first start olga challenges, the challenge is declined, and olga challenges again. The second
 * start accepts the challenge, then checks the game list and the game status.
 */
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

/** Job: a challenge received, declined, shown again after a restart, and accepted. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.RecordingWebView.class)
public class ChallengeTest {
    @Test
    public void aChallengeIsDeclinedThenShownAgainAfterARestartAndAccepted() throws Exception {
        Opponent olga = new Opponent("olga");
        AppSession.Step challenge = () -> olga.challenge("nick", "Dansk");
        // This is only the start of the dialog text, so the check passes whatever further
        // arguments the dialog has.
        String shown = "messageDialog('" + text(R.string.challenge_title) + "','" + text(R.string.challenge_request, "olga", "Dansk") + "'";
        String out = start("checkPreviousLogin", "createUser nick pw pw nick@e.example 1", "setLocation gameOverview",
                step("olga challenges", challenge), "declineChallenge", step("olga challenges again", challenge));
        assertStep(out, "olga challenges", shown);
        assertStep(out, "olga challenges again", shown);
        // The second start has no createUser line and expects the challenge dialog right after
        // checkPreviousLogin.
        out = start("checkPreviousLogin", "setLocation gameOverview", "acceptChallenge",
                step("olga gets the game", () -> {
                    // Olga waits for the challenge message before she updates.
                    olga.await("challenge");
                    olga.update();
                }), "getGames", "getGameStatus");
        assertStep(out, "checkPreviousLogin", shown);
        // The first game is the declined challenge's, so this one is 2; olga moves first.
        assertStep(out, "getGames", "= 2,2,olga\n");
        assertStep(out, "getGameStatus", "= 0-olga-0-" + text(R.string.game_opp_play) + "-Dansk\n");
    }
}

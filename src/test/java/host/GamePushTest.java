/*
 * Checks how the app handles three pushes from the server about games: error 4 on a pending
 * challenge, gameEndedElsewhere, and a block by the opponent. Each push is followed by getGames to
 * see what the game list holds.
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

/** Job: the server's pushes about games: error 4 (a challenge withdrawn), gameEndedElsewhere and blocked. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.RecordingWebView.class)
public class GamePushTest {
    @Test
    public void aWithdrawnChallengeIsDeclinedAnEndedGameAndABlockRemoveGames() throws Exception {
        Opponent olga = new Opponent("olga");
        // The same challenge is sent twice, so it is kept as one Step.
        AppSession.Step challenge = () -> olga.challenge("nick", "Dansk");
        // The challenge dialog expected when the repeated challenge arrives.
        String shown = "messageDialog('" + text(R.string.challenge_title) + "','" + text(R.string.challenge_request, "olga", "Dansk") + "'";
        String out = start("checkPreviousLogin", "createUser nick pw pw nick@e.example 1", "setLocation gameOverview",
                "createGame English \"\" olga", step("olga accepts", olga::acceptChallenge),
                step("olga challenges", challenge),
                step("error 4", () -> server().push("nick", "{\"msgType\":\"error\",\"errorCode\":\"4\",\"gameId\":\"2\"}")),
                // Declined by error 4, so the server takes the same challenge again.
                step("olga challenges again", challenge),
                step("game 1 ended elsewhere", () -> server().push("nick", "{\"msgType\":\"gameEndedElsewhere\",\"gameId\":\"1\"}")),
                "getGames", "acceptChallenge", "getGames",
                step("olga blocks nick", () -> olga.send("msgType", "blockUser", "blocker", "" + olga.id, "blockee", "" + (olga.id + 1))),
                "getGames");
        assertStep(out, "olga challenges again", shown);
        // Ending a game elsewhere first clears any open info dialogs, then tells the user.
        assertStep(out, "game 1 ended elsewhere", "removeAllInfoDialogs();", "infoDialog('" + text(R.string.game_ended) + "','"
                + text(R.string.game_ended_on_a_different_device, "olga") + "'");
        // Game 1 has ended elsewhere and challenge 2 is not yet accepted, so the list is empty.
        assertStep(out, 1, "getGames", "= \n");
        // Once the app accepts the repeated challenge, a game with olga is listed.
        assertStep(out, 2, "getGames", "= 3,2,olga\n");
        // When olga blocks the app's user, the shared game is removed from the list.
        assertStep(out, 3, "getGames", "= \n");
    }
}

/*
 * Checks matching of random opponents. nick asks twice for a random opponent in English. Then a
 * second user, olga, sends lookingForGame over her own connection, and the games list should then
 * hold one game with olga. The first request is expected to post an invitation, the second to show
 * the looking-for-game dialog for English, and olga's search to report that a match was found.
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

/** Job: two players asking for a random opponent in the same language are matched. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.RecordingWebView.class)
public class RandomOpponentTest {
    @Test
    public void twoPlayersLookingInOneLanguageGetOneGame() throws Exception {
        Opponent olga = new Opponent("olga");
        String out = start("checkPreviousLogin", "createUser nick pw pw nick@e.example 1", "setLocation gameOverview",
                "createGame English \"\" ---RANDOM-OPPONENT---", "createGame English again ---RANDOM-OPPONENT---",
                step("olga looks for a game", () -> {
                    // olga's id goes into the message as a string, so it is joined to an empty
                    // string.
                    olga.send("msgType", "lookingForGame", "language", "English", "tags", "", "userId", "" + olga.id);
                    // The step waits for matchfound before it ends, so getGames cannot run ahead
                    // of the match.
                    olga.await("matchfound");
                    olga.update();
                }), "getGames");
        assertStep(out, "createGame English \"\"", "infoDialog('" + text(R.string.invitation_success) + "','" + text(R.string.random_invitation_sent) + "'");
        assertStep(out, "createGame English again", "infoDialog('" + text(R.string.looking_for_game_title) + "','"
                + text(R.string.looking_for_game_text, "English") + "'");
        assertStep(out, "olga looks", "infoDialog('" + text(R.string.invitation_success) + "','" + text(R.string.random_invitation_found, "olga", "English") + "'");
        // The games line must read exactly 1,0,olga up to its line end: one game with olga, even
        // though nick sent two requests.
        assertStep(out, "getGames", "= 1,0,olga\n");
    }
}

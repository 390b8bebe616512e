/*
 * Covers the player search and challenging a named player. Once the challenge is accepted, the
 * game shows up in the overview queries. Blocking the opponent from the game menu removes the game
 * and is pushed to that player. Last, the player search is tried with no active network.
 */
package host;

import android.content.Context;
import android.net.ConnectivityManager;

import com.belrovel.belrovel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static host.AppSession.assertStep;
import static host.AppSession.dialog;
import static host.AppSession.start;
import static host.AppSession.step;
import static host.AppSession.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: a new game by name, the game overview, blocking the opponent, and a search offline. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.RecordingWebView.class)
public class NewGameTest {
    @Test
    public void aNamedPlayerIsChallengedOnceTheGameIsInTheOverviewAndBlockingRemovesIt() throws Exception {
        Opponent olga = new Opponent("olga");
        // The second createGame goes to the same player while the first invitation is still
        // pending.
        String out = start("checkPreviousLogin", "createUser nick pw pw nick@e.example 1", "setLocation gameOverview",
                "loadLanguages", "searchForPlayers ol", "createGame English \"\" olga", "createGame Dansk \"\" olga",
                step("olga accepts", olga::acceptChallenge),
                "getGames", "getPokes", "getPreviousPlayers", "setCurrentGame 1", "getOpponentName", "updateFromServer",
                "setLocation game", "menu action_block_user", "blockOpponent rude", "getGames",
                step("olga is blocked", () -> assertEquals("" + (olga.id + 1), olga.await("blocked").get("opponentId"))),
                step("offline", () -> shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                        .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null)), "searchForPlayers ol");
        assertStep(out, "loadLanguages", "= Dansk;English");
        assertStep(out, "searchForPlayers", "= olga");
        assertStep(out, "createGame English", dialog(R.string.invitation_success, R.string.invitation_sent, R.string.dialog_positive));
        // Only one open invitation to a player is allowed, and the new-game page is loaded again.
        assertStep(out, "createGame Dansk", dialog(R.string.error, R.string.error_one_invitation, R.string.dialog_positive),
                "loadPage('newGame.html')");
        // The challenger moves first.
        assertStep(out, "getGames", "= 1,0,olga\n");
        assertStep(out, "getPokes", "= 0\n");
        // Past opponents are listed with the language of their game.
        assertStep(out, "getPreviousPlayers", "= olga,English\n");
        assertStep(out, "getOpponentName", "= olga\n");
        assertStep(out, "updateFromServer", "hideLoading()");
        // The block dialog names the opponent and ends with the block warning.
        assertStep(out, "menu action_block_user", "'" + text(R.string.block_info, "olga") + "'", "'block_warning')");
        // After blocking, the game list is empty.
        assertStep(out, 2, "getGames", "= \n");
        // Offline, the search shows a toast and returns an empty result.
        assertStep(out, 2, "searchForPlayers", "toast: Please turn on your internet.", "= \n");
    }
}

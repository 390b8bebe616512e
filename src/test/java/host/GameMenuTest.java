/*
 * Checks which game and overview menu items are offered as the state changes, and what the chosen
 * ones do. The state goes from no word laid, to a word accepted by the opponent, to the letters
 * view, then back to the overview with a game open. The chosen items share the word, show the
 * letters left, poke every opponent and start a new game.
 */
package host;

import com.belrovel.belrovel.R;
import com.belrovel.belrovel.modelComponents.enumerators.Words;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static host.AppSession.assertStep;
import static host.AppSession.dialog;
import static host.AppSession.start;
import static host.AppSession.step;

/** Job: the menu items of a game and of the overview with a game: share word, letters left, poke all, new game. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.RecordingWebView.class)
public class GameMenuTest {
    @Test
    public void theGameItemsAndPokeAllDoWhatTheySay() throws Exception {
        Opponent olga = new Opponent("olga");
        String out = start("checkPreviousLogin", "createUser nick pw pw nick@e.example 1", "setLocation gameOverview",
                "createGame English \"\" olga", step("olga accepts", olga::acceptChallenge), "setCurrentGame 1", "setLocation game",
                "menu", "playRackPiece 7 7 0", "playRackPiece 8 7 1", "sendWordWithExplanation \"two letters\"",
                step("olga accepts the word", () -> {
                    olga.receiveMoves();
                    // olga accepts the word the app just laid. The first entry of the EVAL word
                    // string, cut at "-", is joined with ",fine".
                    olga.move(olga.game.accept(olga.game.getInterface().getWordsAsString(Words.EVAL).split("-")[0] + ",fine"));
                }),
                "acceptBubble accept", "menu", "menu action_shareWord", "menu action_lettersLeft", "setAction viewRemainingLetters", "menu",
                "setLocation gameOverview", "menu", "menu action_poke_all", "menu action_newgame");
        // No word laid yet: nothing to share, and nobody to poke on one's own turn.
        assertStep(out, "menu\n", "= action_lettersLeft action_resign action_poke(disabled) action_block_user action_buy action_restart action_quit\n");
        // After the word is accepted, the second menu offers poke and share word.
        assertStep(out, 2, "menu\n", " action_poke action_block_user action_shareWord ");
        assertStep(out, "menu action_shareWord", "js: share()\n");
        assertStep(out, "menu action_lettersLeft", "js: viewRemainingLetters()\n");
        // With the letters view as the current action, the third menu begins with resign and no
        // longer offers letters left.
        assertStep(out, 3, "menu\n", "= action_resign ");
        // Back in the overview with a game, the menu offers a new game and poke all.
        assertStep(out, 4, "menu\n", "= action_newgame action_poke_all ");
        assertStep(out, "menu action_poke_all", dialog(R.string.poke_title, R.string.poke_text_all, R.string.dialog_positive));
        // New game from the overview menu opens the new-game page.
        assertStep(out, "menu action_newgame", "loadPage('newGame.html')");
    }
}

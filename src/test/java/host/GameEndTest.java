/*
 * Plays a whole game against an Opponent, from swaps and passes on both sides through to deleting
 * the ended game. Each app-side action is a host line, and each of the opponent's is a step that
 * sends moves or reads them. The host lines check pokes both ways, the tile count against the
 * opponent's own model, and the resignation and its end-of-game comment. They also check a rematch
 * invitation and the empty game list after the delete.
 */
package host;

import com.belrovel.belrovel.R;
import com.belrovel.belrovel.util.WebInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static host.AppSession.assertStep;
import static host.AppSession.dialog;
import static host.AppSession.start;
import static host.AppSession.step;
import static host.AppSession.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Jobs: swap and pass on both sides, pokes both ways, the letters left, then resigning, the
 * end-of-game comment, a rematch and deleting the ended game.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.RecordingWebView.class)
public class GameEndTest {
    @Test
    public void swapPassPokeResignCommentRematchAndDelete() throws Exception {
        // Creating the Opponent registers olga first, so the app's user, created later, gets
        // olga.id + 1.
        Opponent olga = new Opponent("olga");
        String out = start("checkPreviousLogin", "createUser nick pw pw nick@e.example 1", "setLocation gameOverview",
                "createGame English \"\" olga", step("olga accepts", olga::acceptChallenge),
                "deleteGame 1", "isLegalToSwap", "swap \"\"", "swap 0;1",
                step("olga takes the swap and passes", () -> {
                    // Plays the app's swap on olga's copy of the game before she passes, so both
                    // models agree on the turn.
                    olga.receiveMoves();
                    olga.move(olga.game.pass());
                }),
                "acceptBubble pass", "pass", "setLocation game", "menu action_poke",
                step("olga is poked, passes and pokes back", () -> {
                    olga.receiveMoves();
                    // Two batches arrive from the app: its pass and then its poke.
                    olga.receiveMoves();
                    assertTrue(olga.game.getInterface().poked());
                    olga.move(olga.game.pass());
                    // olga.id + 1 is the app user's id, since that user was created right after
                    // olga.
                    olga.move(olga.game.poke(olga.id + 1));
                    // The app acknowledges the poke with a move of its own, which olga reads and
                    // decodes.
                    assertEquals("%POKEACK", WebInterface.decodeText((String) olga.await("moves").get("moveTypes")));
                }),
                "getPokes", "acceptBubble pass", "getLettersInBag", "getVocabulary", "getVocabularyAndAmount", "resign",
                step("olga sees the resignation", () -> {
                    olga.receiveMoves();
                    assertEquals("4", olga.ended.getMessage());
                }),
                "getLettersInBag", "sendFinalGameMessage gg 1",
                step("olga gets the comment", () -> assertEquals("gg", olga.await("gameEndedMessages").get("messages"))),
                "rematch 1", step("olga is challenged again", () -> olga.await("challenge")), "deleteGame 1", "getGames");
        // A game still in progress cannot be deleted.
        assertStep(out, "deleteGame 1", dialog(R.string.error, R.string.error_delete_active, R.string.dialog_positive));
        assertStep(out, "isLegalToSwap", "= 1\n");
        // A swap with no tiles chosen is refused with a dialog, while the later "swap 0;1" goes
        // ahead.
        assertStep(out, "swap \"\"", dialog(R.string.game_illegal_action, R.string.game_swap_no_tiles, R.string.dialog_positive));
        assertStep(out, "menu action_poke", "infoDialog('" + text(R.string.poke_title) + "','" + text(R.string.poke_text_me, "olga") + "'");
        assertStep(out, "olga is poked", "infoDialog('" + text(R.string.poke_title) + "','" + text(R.string.poke_text_you, "olga") + "'");
        assertStep(out, "getPokes", "= 1\n");
        // The app's count must match the tiles left in olga's own model of the game.
        assertStep(out, "getLettersInBag", "= " + olga.game.getInterface().tilesLeftInBag() + "\n");
        assertStep(out, "getVocabulary\n", "= &#65;/&#66;/");
        assertStep(out, "getVocabularyAndAmount", "= &#65;/");
        assertStep(out, "resign", "messageDialog('" + text(R.string.game_ended) + "','" + text(R.string.game_you_resigned, "olga") + "'");
        // The count asked for after the resignation must still match olga's model.
        assertStep(out, 2, "getLettersInBag", "= " + olga.game.getInterface().tilesLeftInBag() + "\n");
        assertStep(out, "rematch 1", dialog(R.string.invitation_success, R.string.invitation_sent, R.string.dialog_positive));
        // After the ended game is deleted, the game list is empty.
        assertStep(out, "getGames", "= \n");
    }
}

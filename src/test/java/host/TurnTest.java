/*
 * Plays a game between nick and olga, where olga is driven directly through her own game object.
 * nick places tiles and is refused three illegal moves. He then sends a two-letter word, which
 * olga declines and then accepts, and he evaluates the word olga sends back. A second session
 * after a restart must show the same score and board that olga holds.
 */
package host;

import com.belrovel.belrovel.R;
import com.belrovel.belrovel.modelComponents.enumerators.Words;
import com.belrovel.belrovel.modelComponents.gameComponents.GameDataInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static host.AppSession.assertStep;
import static host.AppSession.dialog;
import static host.AppSession.start;
import static host.AppSession.step;

/**
 * Jobs: a turn on the board with each check of the word, its evaluation by the other player
 * (declined, then accepted), the other player's word evaluated here, and a restart mid-game.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.RecordingWebView.class)
public class TurnTest {
    @Test
    public void wordsAreCheckedSentEvaluatedAndLaidTheSameOnBothBoards() throws Exception {
        Opponent olga = new Opponent("olga");
        // A one-element array lets a step's lambda store olga's board for a check after start
        // returns.
        String[] olgasBoard = new String[1];
        String out = start("checkPreviousLogin", "createUser nick pw pw nick@e.example 1", "setLocation gameOverview",
                "createGame English \"\" olga", step("olga accepts", olga::acceptChallenge),
                "getGameSize", "placeLetter 10 10 290 290 18 18 150 150 18 18", "checkWord",
                "playRackPiece 7 7 0", "playRackPiece 0 0 1", "checkWord",
                "returnToHand 0 0 1", "playRackPiece 8 7 1", "playRackPiece 8 8 2", "checkWord",
                "returnToHand 8 8", "playFromField 8 7 7 8", "playFromField 7 8 8 7", "moveRack 3 4", "shuffleRack", "getRack",
                "clearBoard", "getGridDataState 15", "playRackPiece 7 7 0", "playRackPiece 8 7 1", "checkWord",
                "sendWordWithExplanation \"two letters\"",
                step("olga declines", () -> {
                    olga.receiveMoves();
                    // The declined word is paired with a reason after a comma, and nick's
                    // checkResponse is expected to contain that reason.
                    olga.move(olga.game.decline(word(olga) + ",//not a word"));
                }),
                "checkResponse", "acceptBubble decline", "getGameStatus", "sendWord",
                step("olga accepts the word", () -> {
                    olga.receiveMoves();
                    // After accepting with fine, olga receives moves again, so the word is on her
                    // board before it is copied.
                    olga.move(olga.game.accept(word(olga) + ",fine"));
                    olga.receiveMoves();
                    olgasBoard[0] = board(olga.game.getInterface());
                }),
                "checkResponse", "acceptBubble accept", "getGridDataContent 15",
                step("olga sends a word", () -> {
                    // olga plays a piece at 7 8 and sends it with the explanation because, which
                    // nick's getWordsAndExplanations must show.
                    olga.game.play(7, 8, 0);
                    olga.game.send();
                    olga.game.isLegalMove();
                    olga.move(olga.game.sendConfirm("because"));
                }),
                "getWordsAndExplanations myeval", "evaluateWords ok,fine",
                step("olga's word is laid", olga::receiveMoves),
                "getGameStatus", "playRackPiece 0 0 0", "checkWord", "clearBoard");
        assertStep(out, "getGameSize", "= 15\n");
        // placeLetter is expected to answer 0.5;0.5 and cell 7,7, the middle of a 15-cell side.
        assertStep(out, "placeLetter", "= 0.5;0.5;7;7\n");
        // The number picks which checkWord to check. The first comes before any piece is played:
        // it answers 0 and gives the start-unused dialog.
        assertStep(out, 1, "checkWord", "= 0\n", dialog(R.string.game_illegal_action, R.string.game_move_start_unused, R.string.dialog_positive));
        // The second follows pieces at 7 7 and 0 0, which do not touch, so the move is
        // unconnected.
        assertStep(out, 2, "checkWord", dialog(R.string.game_illegal_action, R.string.game_move_unconnected, R.string.dialog_positive));
        // The third follows pieces at 7 7, 8 7 and 8 8, which do not form one line.
        assertStep(out, 3, "checkWord", dialog(R.string.game_illegal_action, R.string.game_move_not_line, R.string.dialog_positive));
        assertStep(out, "shuffleRack", "updateRack(1)");
        // After clearBoard, each of the 225 cells must read state 0.
        assertStep(out, "getGridDataState", "= " + "0;".repeat(15 * 15) + "\n");
        // The fourth follows pieces at 7 7 and 8 7 only, and is legal.
        assertStep(out, 4, "checkWord", "= 1\n");
        assertStep(out, "checkResponse", ",//not a word,");
        // sendWord after the decline is expected to return to the games list.
        assertStep(out, "sendWord\n", "displayGames()");
        assertStep(out, 2, "checkResponse", ",fine,");
        assertStep(out, "getGridDataContent", "= " + olgasBoard[0] + "\n");
        assertStep(out, "getWordsAndExplanations", ",because,");
        GameDataInterface olgas = olga.game.getInterface();
        // The points are compared crosswise: nick's points are olga's opponent points, and olga's
        // own points are nick's opponent points.
        assertStep(out, 2, "getGameStatus", "= " + olgas.getOpponentsPoints() + "-olga-" + olgas.getMyPoints() + "-");
        // The fifth follows a lone piece at 0 0, which is isolated.
        assertStep(out, 5, "checkWord", dialog(R.string.game_illegal_action, R.string.game_move_isolated, R.string.dialog_positive));

        // This fresh start makes no moves, so the score and board must match what olga holds.
        out = start("checkPreviousLogin", "setLocation gameOverview", "getGameStatus", "getGridDataContent 15");
        assertStep(out, "getGameStatus", "= " + olgas.getOpponentsPoints() + "-olga-" + olgas.getMyPoints() + "-");
        assertStep(out, "getGridDataContent", "= " + board(olgas) + "\n");
    }

    private static String word(Opponent o) {
        // Takes the first hyphen-separated part of olga's EVAL words as the word under evaluation.
        return o.game.getInterface().getWordsAsString(Words.EVAL).split("-")[0];
    }

    /** The board as getGridDataContent gives it. */
    private static String board(GameDataInterface game) {
        StringBuilder b = new StringBuilder();
        // Rows are the outer loop and columns the inner, and every cell's hex is followed by a
        // hyphen.
        for (int y = 0; y < 15; y++) for (int x = 0; x < 15; x++) b.append(game.getHex(x, y)).append("-");
        return b.toString();
    }
}

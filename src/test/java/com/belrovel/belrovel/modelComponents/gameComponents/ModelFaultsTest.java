/*
 * Robolectric tests of the two-player game model. Before each test a fresh Game is built with seed
 * 42, the Danish tileset and players Ann and Bo. Each test then drives that game, or a copy of it,
 * through the game's public calls and checks a single outcome. The covered cases are a shuffle
 * with nothing in hand, a move arriving while the loaded game's own move is pending, an encoded
 * move type, a swap, bag and ended-game copies, rack points and the queue's remove.
 */
package com.belrovel.belrovel.modelComponents.gameComponents;

import com.belrovel.belrovel.MainActivity;
import com.belrovel.belrovel.modelComponents.actions.Action;
import com.belrovel.belrovel.util.Queue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules of a two-player game where a slip gave a wrong result. */
@RunWith(RobolectricTestRunner.class)
public class ModelFaultsTest {
    private Game game;

    @Before
    public void newGame() throws Exception {
        // The asset manager is a static field, so each test's setup replaces the one set by the
        // test before.
        MainActivity.am = RuntimeEnvironment.getApplication().getAssets();
        game = new Game(1, 42, new Tileset(new FileInputStream("languages/Dansk.txt"), "Dansk"),
                new ArrayList<>(Arrays.asList(1, 2)), new ArrayList<>(Arrays.asList("Ann", "Bo")));
    }

    @Test
    public void shufflingAnEmptyRackReturnsAndLeavesTheGameOpen() throws Exception {
        // Places rack slots 0 to 6 on row 7, columns 4 to 10, so the hand is empty when shuffle is
        // called.
        for (int i = 0; i < 7; i++) game.play(4 + i, 7, i);
        assertTrue(game.shuffle());
        // Taking back the first placed tile shows the game still accepts moves after that shuffle.
        assertTrue(game.returnToHand(4, 7));
    }

    @Test
    public void aLoadedGameQueuesAMoveThatArrivesWhileItsOwnMoveWaitsForTheServer() throws Exception {
        // Writes the game out and reads it back with Java serialization, so the checks run on a
        // loaded copy rather than on the object that was built.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(game);
        Game loaded = (Game) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        loaded.pass();
        // A poke from player 2 arrives while the pass still waits for the server, and the call is
        // expected to return false.
        assertFalse(loaded.downStreamAction(ActionFactory.constructAction("%POKE", "2-1", 2)));
    }

    @Test
    public void anEncodedEvaluationIsAppliedAsItsPlainType() throws Exception {
        game.play(7, 7, 0);
        game.play(8, 7, 1);
        game.send();
        game.sendConfirm("x");
        game.solidifyPotentialEndedGame();
        // The move type is given encoded, and the test checks that after it is applied it reads as
        // the plain %ACCEPT.
        Action accept = ActionFactory.constructAction("JUFDQ0VQVA==", "2-w,ok", 3);
        game.downStreamAction(accept);
        assertEquals("%ACCEPT", accept.getMoveType());
        assertTrue(game.getInterface().hasReply());
    }

    @Test
    public void aSwapPutsTheSwappedTilesBackInTheBag() throws Exception {
        int inBag = game.getInterface().tilesLeftInBag();
        // Swaps rack slots 0 and 1; two tiles are drawn and two put back, so the bag count is
        // unchanged.
        game.swap("0;1");
        game.solidifyPotentialEndedGame();
        assertEquals(inBag, game.getInterface().tilesLeftInBag());
    }

    @Test
    public void aCopiedBagShufflesAsTheOriginal() {
        TileBag bag = game.getGame().getTileBag(), copy = bag.copy();
        bag.shuffle();
        copy.shuffle();
        // Equal string forms mean the copy also carries the random state that the shuffle uses.
        assertEquals(bag.toString(), copy.toString());
    }

    @Test
    public void myRackShowsMyOwnPointsDuringTheOpponentsTurn() throws Exception {
        GameDataInterface bos = new Game(2, 42, new Tileset(new FileInputStream("languages/Dansk.txt"), "Dansk"),
                new ArrayList<>(Arrays.asList(1, 2)), new ArrayList<>(Arrays.asList("Ann", "Bo"))).getInterface();
        for (int i = 0; i < 7; i++) assertEquals(bos.getTileWorth(bos.getHex(i)), bos.getTilePoint(i));
    }

    @Test
    public void aGameWithoutAnyPokeIsNotPokeAcked() {
        assertFalse(game.getInterface().pokedacked());
    }

    @Test
    public void aCopiedEndedGameKeepsItsCheckedComment() {
        EndedGamePartition ended = new EndedGamePartition(game);
        ended.setCheckedComment(true, "gg");
        assertEquals("gg", ended.copy().getComment());
    }

    @Test
    public void removingAnAbsentItemKeepsTheLastItemAndRemovingAnItemCountsEachCopy() {
        Queue<String> queue = new Queue<>();
        for (String s : new String[] { "a", "b", "c", "d" }) queue.enqueue(s);
        queue.dequeue();
        queue.enqueue("e");
        // Trace: after a, b, c, d, one dequeue and e the queue is b, c, d, e; removing an absent
        // item keeps e last, and after adding b again, removing b drops both copies and leaves c,
        // d, e.
        queue.remove("zzz");
        assertEquals("e", queue.peekLast());
        queue.enqueue("b");
        queue.remove("b");
        assertEquals(3, queue.size());
    }
}

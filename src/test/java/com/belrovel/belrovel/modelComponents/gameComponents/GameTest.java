/*
 * Exercises Game through its GameDataInterface view under Robolectric, rebuilding a two-player
 * game from languages/Dansk.txt with constructor() before each scenario. Most scenarios set rack
 * slots directly, then drive play, playJoker, playFromField, returnToHand, shuffle, clear, send
 * and sendCancel, and check cells, tile states and rack slots afterwards. Many share one setup: A,
 * B and C placed at (7,7), (6,7) and (8,7), then sent, and in some cases marked accepted on the
 * playing field. A second group feeds Action objects to downStreamAction and checks whose turn it
 * is, poke flags and the word lists shown. AITest plays whole random games built by the recursive
 * AIwrite search until a GameEndedException ends each one.
 */
package com.belrovel.belrovel.modelComponents.gameComponents;

import com.belrovel.belrovel.exceptions.FactoryException;
import com.belrovel.belrovel.exceptions.GameEndedException;
import com.belrovel.belrovel.exceptions.GameException;
import com.belrovel.belrovel.modelComponents.actions.Action;
import com.belrovel.belrovel.modelComponents.actions.EvaluationAction;
import com.belrovel.belrovel.modelComponents.actions.MajorAction;
import com.belrovel.belrovel.modelComponents.actions.PlayAction;
import com.belrovel.belrovel.modelComponents.actions.PokeAction;
import com.belrovel.belrovel.modelComponents.actions.SendAction;
import com.belrovel.belrovel.modelComponents.enumerators.TileState;
import com.belrovel.belrovel.modelComponents.enumerators.Words;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import com.belrovel.belrovel.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static junit.framework.Assert.assertEquals;
import static junit.framework.Assert.assertFalse;
import static junit.framework.Assert.assertNotNull;
import static junit.framework.Assert.assertNotSame;
import static junit.framework.Assert.assertNull;
import static junit.framework.Assert.assertTrue;
import static junit.framework.Assert.fail;

/*
 * Tests are done for the methods in Game.
 * Each tested method is tested with many different sets of input.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * Game under test, rebuilt by every constructor() call; the helper methods read this field, so
     * a reset is seen by them at once.
     */
    Game game;
    /**
     * Number of worker threads in threadSafeTest, drawn once per test and not per run;
     * threadSafeTestAssert also uses it as the number of row-0 columns to scan.
     */
    int threadAmount;
    /** The first failure on a worker thread of threadSafeTest, rethrown on the JUnit thread. */
    volatile Throwable workerFailure;

    /**
     * Drawn with nextInt(Integer.MAX_VALUE), so each id lies in 0 .. Integer.MAX_VALUE - 1;
     * constructorTest expects data.id() to return this value.
     */
    int gameid;
    /**
     * The local player; passed as Game's first argument and placed first in playerids.
     */
    int playerid;
    /**
     * Kept different from playerid by the do-while in constructor(); constructorTest and the
     * downstream tests expect this id whenever the turn is on the other seat.
     */
    int opponentId;
    /**
     * Display names in seat order, matching playerids, so the second name, Bob, is what
     * getOpponentName must return.
     */
    ArrayList<String> names;
    ArrayList<Integer> playerids;

    /**
     * Built from a new Dansk.txt stream on every reset, so no tile set is shared between games.
     */
    Tileset tileset;
    /**
     * Source of every random cell, slot and letter; replaced on each reset, and threadSafeTest
     * draws threadAmount from it before its first reset.
     */
    Random rnd;

    @Before
    /*
     * This constructor is called again each time something needs to be reset
     */
    public void constructor() {
        // Runs before each test and is also called by tests to start over; rnd, the ids, names,
        // tile set and game are all reassigned, while threadAmount and workerFailure keep their
        // values.
        try {
            // The map is read through the app's assets, as in the app.
            MainActivity.am = RuntimeEnvironment.getApplication().getAssets();
            rnd = new Random();
            gameid=rnd.nextInt(Integer.MAX_VALUE);
            playerid=rnd.nextInt(Integer.MAX_VALUE);
            // Redraw until the two ids differ, so checks against opponentId and playerid always
            // refer to one seat each.
            do {
                opponentId=rnd.nextInt(Integer.MAX_VALUE);
            } while (playerid == opponentId);
            // The path is relative to the working directory. If the file is missing, the test
            // fails with that error.
            InputStream is = new FileInputStream("languages/Dansk.txt");
            // Seat order: the local player first, the opponent second, matching names below.
            playerids = new ArrayList<>();
            playerids.add(playerid);
            playerids.add(opponentId);
            names = new ArrayList<>();
            names.add("Alice");
            names.add("Bob");

            // Game is created last because the ids, names and tile set built above are all its
            // constructor arguments.
            tileset = new Tileset(is,"dansk");
            game = new Game(playerid, gameid, tileset, playerids, names);
        } catch (FileNotFoundException e) {
            fail(e.toString());
        }
    }


//    Interface tests


    @Test
    //  Test that the interface changes when it should
    public void interfaceTest() {
        // A HashSet counts distinct objects by equals and hashCode: its size rises by one after a
        // shuffle only if getInterface returns an object unequal to every earlier one once the
        // rack order has changed.
        Set<GameDataInterface> interfaces = new HashSet<>();
        assertEquals(0, interfaces.size());
        interfaces.add(game.getInterface());
        assertEquals(1, interfaces.size());
        try {
            game.shuffle();
        } catch (GameException e) {
            fail(e.toString());
        }
        interfaces.add(game.getInterface());
        assertEquals(2, interfaces.size());
        try {
            game.shuffle();
        } catch (GameException e) {
            fail(e.toString());
        }
        interfaces.add(game.getInterface());
        assertEquals(3, interfaces.size());
        try {
            game.shuffle();
        } catch (GameException e) {
            fail(e.toString());
        }
        interfaces.add(game.getInterface());
        assertEquals(4, interfaces.size());
        try {
            game.shuffle();
        } catch (GameException e) {
            fail(e.toString());
        }
        interfaces.add(game.getInterface());
        // The first view plus four shuffles give five distinct interface objects.
        assertEquals(5, interfaces.size());
    }

    @Test
    /*
     * method that check threadsafety by having multiple threads change the game and check if
     * anything was changed in a way outside of what that thread changes
     */
    public void threadSafeTest() {
        // Each of the 5000 runs builds a fresh game, giving the threads many chances to interleave
        // in different orders.
        int runAmount = 5000;
        // nextInt(13) + 2 gives 2 to 14 threads; thread j targets column j, so the highest target
        // column is 13 and every target stays on the 15-wide board.
        threadAmount = rnd.nextInt(13) + 2;
        for (int i = 0; i < runAmount; i++) {
            constructor();
            // Slot 0 is set to a known plain tile and played to the centre (7,7); that single tile
            // is what all workers then try to move.
            game.getGame().getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
            try {
                game.play(7, 7, 0);
            } catch (GameException e) {
                fail(e.toString());
            }
            Thread[] t = new Thread[threadAmount];

            // Threads are started one after another without waiting, so their playFromField calls
            // can overlap on the same game object.
            for (int j = 0; j < threadAmount; j++) {
                t[j] = new threadSafetyTester(game, j);
                t[j].start();
            }

            try {
                // Every thread is joined before the next run replaces game; isAlive only skips
                // threads that have already finished.
                for (Thread T : t) {
                    if (T.isAlive()) {
                        T.join();
                    }
                }
            } catch (InterruptedException e) {
                fail(e.toString());
            }
            // An assertion thrown on a worker thread does not fail a JUnit test by itself, so the
            // stored failure is rethrown here on the test thread, wrapped in an AssertionError.
            if (workerFailure != null) throw new AssertionError(workerFailure);
        }
    }

    /**
     * Moves the centre tile to column j of row 0. A failure here is kept in workerFailure, for
     * the JUnit thread to rethrow.
     */
    private class threadSafetyTester extends Thread {
        /**
         * The game of the run that created this worker; each run builds new workers for its own
         * game.
         */
        Game game;
        int j;

        public threadSafetyTester(Game game, int j) {
            this.game = game;
            this.j = j;
        }

        @Override
        public void run() {
            try {
                // The check runs right after this thread's own move while others may still be
                // moving, so it only tests what must hold whichever thread moved the tile: the
                // centre is empty and some row-0 cell is filled.
                game.playFromField(7, 7, j, 0);
                threadSafeTestAssert(j);
            } catch (Throwable e) {
                workerFailure = e;
            }
        }
    }

    /**
     * Checks the board after a move: (7,7) must be empty and at least one of columns 0 ..
     * threadAmount - 1 in row 0 must hold a tile. With threadAmount 3, cells (0,0), (1,0) and
     * (2,0) are scanned.
     */
    private void threadSafeTestAssert(int j) {
        assertTrue(game.getInterface().getEmpty(7, 7));
        boolean worked = false;
        int i = 0;
        while (i < threadAmount) {
            if (!game.getInterface().getEmpty(i, 0)) {
                worked = true;
            }
            i++;
        }
        // When no scanned cell is filled, their tile states are printed before the assertion below
        // throws, to show where the tile ended up.
        if (!worked) {
            String print = "";
            for (i = 0; i < threadAmount; i++) {
                print += game.getInterface().getTileState(i, 0) + " ";
            }
            System.out.println(print);
        }

        assertTrue(worked);
    }


//    Constructor tests


    @Test
    /*
     * Check that the structure of the class match the one described in the constructor
     */
    public void constructorTest() {
        // A new game must report the constructor's game id, opponent id and name, an opponent
        // score of "0", seven filled rack slots, 88 tiles counted in peek, and an empty 15 x 15
        // board.
        GameDataInterface data = game.getInterface();

        assertEquals(gameid, data.id());
        assertEquals(opponentId, data.getOpponentID());
        assertEquals("Bob", data.getOpponentName());
        assertEquals("0", data.getOpponentsPoints());

        for (int i = 0; i < 7; i++) {
            assertNotNull(data.getHex(i));
        }

        // peek() is split on "/"; segment 0 is skipped and each later segment must start with a
        // number before its first space. Segments "3 x" and "2 y" would add 5 to tileAmount, and a
        // segment without a leading number would throw NumberFormatException.
        String[] peekData = data.peek().split("/");
        int tileAmount = 0;
        for (int i = 1; i < peekData.length; i++) {
            tileAmount = tileAmount + Integer.parseInt(peekData[i].split(" ")[0]);
        }
        assertEquals(88, tileAmount);

        // Every cell must be empty and have no hex before anything is played.
        for (int x = 0; x < 15; x++) {
            for (int y = 0; y < 15; y++) {
                assertTrue(data.getEmpty(x, y));
                assertNull(data.getHex(x, y));
            }
        }
    }


//    Play tests


    @Test
    /*
     * The method play is tested in a few different scenarios
     */
    public void playTest() {
        // The four scenarios run in order on one game; each ends with clear(), after sendCancel()
        // where a word was sent, so placed tiles go back to the rack before the next one starts.
        try {
            playTest1(5000);
        } catch (GameException e) {
            fail(e.toString());
        }
        try {
            playTest2(50);
        } catch (GameException e) {
            fail(e.toString());
        }
        try {
            playTest3(5000);
        } catch (GameException e) {
            fail(e.toString());
        }
        try {
            playTest4(50);
        } catch (GameException e) {
            fail(e.toString());
        }
    }

    /**
     * True when no slot from 0 to 6 shows a hex; the loops call clear() when it holds, so the hand
     * is refilled once every tile is on the board.
     */
    private boolean hasEmptyhand() {
        boolean empty = true;
        for (int i = 0; i < 7; i++) {
            if (game.getInterface().getHex(i) != null) {
                empty = false;
            }
        }
        return empty;
    }

    /*
     * At the start of play, before the first word has been played
     */
    private void playTest1(int playNumber) throws GameException {
        for (int i = 0; i < playNumber; i++) {
            if (hasEmptyhand()) {
                game.clear();
            }
            // x and y are each 0..14 and r is 0..6; the same cell can be drawn again, so plays
            // also land on cells that already hold tiles from this turn.
            int x = rnd.nextInt(15);
            int y = rnd.nextInt(15);
            int r = rnd.nextInt(7);

            // Expected result: a plain tile in slot r moves to (x,y). An empty slot or a blank
            // ("&#32;") placed with play() is expected to leave the cell unchanged, so the cell's
            // current value is the expectation.
            String t = game.getInterface().getHex(r);
            if (t == null || t.equals("&#32;")) {
                t = game.getInterface().getHex(x, y);
            }

            game.play(x, y, r);
            assertEquals(game.getInterface().getHex(x, y), t);
        }
        // clear() returns every placed tile to the rack before playTest2 starts.
        game.clear();
    }

    /*
     * One word is sent
     */
    private void playTest2(int playNumber) throws GameException {
        // Slots 0..2 are set directly to A, B and C and played to row 7 around the centre before
        // sending, so the setup does not depend on which tiles the game drew.
        game.getGame().getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        game.getGame().getPlayers().getMyPlayer().getRack().set(1, new Tile("B", 1));
        game.getGame().getPlayers().getMyPlayer().getRack().set(2, new Tile("C", 1));
        game.play(7, 7, 0);
        game.play(6, 7, 1);
        game.play(8, 7, 2);
        try {
            game.send();
        } catch (GameException e) {
            fail(e.toString());
        }
        for (int i = 0; i < playNumber; i++) {
            if (hasEmptyhand()) {
                game.clear();
            }
            int x = rnd.nextInt(15);
            int y = rnd.nextInt(15);
            int r = rnd.nextInt(7);

            // While the word is sent, any play must leave the target cell as it was, whatever slot
            // or cell was drawn.
            String t = game.getInterface().getHex(x, y);
            game.play(x, y, r);
            assertEquals(game.getInterface().getHex(x, y), t);
        }
        // sendCancel() must come first: clear() after a send leaves the sent tiles where they are
        // and the hand at four tiles, as clearTest2 checks.
        game.sendCancel();
        game.clear();
    }

    /**
     * Scans all seven slots and reports whether any shows hex. The second check compares
     * references, so a null hex matches an empty slot. When nothing matches, hex and the player
     * are printed before false is returned.
     */
    private boolean handContains(String hex) {
        boolean contains = false;
        for (int i = 0; i < 7; i++) {
            String hexCode = game.getInterface().getHex(i);
            if (hexCode != null && hexCode.equals(hex)) {
                contains = true;
            }
            if (hex == hexCode) {
                contains = true;
            }
        }

        if (!contains) {
            System.out.println(hex + " " + game.getGame().myPlayer());
        }
        return contains;
    }

    /*
     * One word is accepted
     */
    private void playTest3(int playNumber) throws GameException {
        // After the send, accepted() on the playing field turns the three cells into accepted ones
        // and fillHand is called on the local player, so later plays meet both inactive cells and
        // free ones with tiles in hand.
        game.getGame().getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        game.getGame().getPlayers().getMyPlayer().getRack().set(1, new Tile("B", 1));
        game.getGame().getPlayers().getMyPlayer().getRack().set(2, new Tile("C", 1));
        game.play(7, 7, 0);
        game.play(6, 7, 1);
        game.play(8, 7, 2);
        try {
            game.send();
        } catch (GameException e) {
            fail(e.toString());
        }
        game.getGame().playingField.accepted();
        game.getGame().fillHand(game.getGame().getPlayers().getMyPlayer());

        for (int i = 0; i < (playNumber); i++) {
            if (hasEmptyhand()) {
                game.clear();
            }
            int x = rnd.nextInt(15);
            int y = rnd.nextInt(15);
            int r = rnd.nextInt(7);

            String t = game.getInterface().getHex(r);
            // rackPiece keeps the slot's own hex, since t may be replaced by the cell's value
            // below and the hand check needs the original.
            String rackPiece = t;
            if (t == null || t.equals("&#32;")) {
                t = game.getInterface().getHex(x, y);
            }
            game.play(x, y, r);

            // An inactive state is treated as "the cell did not take the rack tile". The cell keeps
            // its value and the piece taken from slot r must still be in the hand.
            if (game.getInterface().getTileState(x, y) == TileState.INACTIVE.getValue()) {
                t = game.getInterface().getHex(x, y);
                assertTrue(handContains(rackPiece));
            }
            assertEquals(game.getInterface().getHex(x, y), t);
        }
        game.clear();
    }

    /*
     * Only blank tiles are in the players hand
     */
    private void playTest4(int playNumber) throws GameException {
        // Every slot holds a blank. play() with a blank must leave the board unchanged and keep
        // the blank in hand, while playJoker is the call that places a blank with a letter.
        ArrayList<Tile> rack = game.getGame().getPlayers().getMyPlayer().getRack();
        for (int i = 0; i < rack.size(); i++) {
            rack.set(i, new Tile("&#32;", 0));
        }

        for (int i = 0; i < (playNumber); i++) {
            if (hasEmptyhand()) {
                game.clear();
            }
            int x = rnd.nextInt(15);
            int y = rnd.nextInt(15);
            int r = rnd.nextInt(7);

            // t is the slot's hex; only an empty slot falls back to the cell's current value,
            // which the else branch then expects to be unchanged.
            String t = game.getInterface().getHex(r);
            if (t == null) {
                t = game.getInterface().getHex(x, y);
            }
            String boardPiece = game.getInterface().getHex(x, y);

            game.play(x, y, r);

            // A blank slot: the cell keeps the hex it had before and the blank must still be
            // somewhere in the hand.
            if (t != null && t.equals("&#32;")) {
                assertEquals(game.getInterface().getHex(x, y), boardPiece);
                assertTrue(handContains(t));
            } else {
                assertEquals(game.getInterface().getHex(x, y), t);
            }
        }
        game.clear();
    }

    
//    PlayJoker Tests


    @Test
    /*
     * Playing a joker is tested in a few different scenarios
     */
    public void playJokerTest() {
        try {
            playJokerTest1(5000);
        } catch (GameException e) {
            fail(e.toString());
        }
        try {
            playJokerTest2(50);
        } catch (GameException e) {
            fail(e.toString());
        }
        try {
            playJokerTest3(5000);
        } catch (GameException e) {
            fail(e.toString());
        }
        try {
            playJokerTest4(50);
        } catch (GameException e) {
            fail(e.toString());
        }
    }

    /*
     * At the start of play, before the first word has been played
     * Only blank tiles are added to the hand to ensure a blank tile is targeted in most call to method
     */
    private void playJokerTest1(int playNumber) throws GameException {
        // Every slot holds a blank, so a drawn slot is either a blank or a slot emptied by an
        // earlier play.
        ArrayList<Tile> rack = game.getGame().getPlayers().getMyPlayer().getRack();
        for (int i = 0; i < rack.size(); i++) {
            rack.set(i, new Tile("&#32;", 0));
        }

        for (int i = 0; i < playNumber; i++) {
            if (hasEmptyhand()) {
                game.clear();
            }
            int x = rnd.nextInt(15);
            int y = rnd.nextInt(15);
            int r = rnd.nextInt(7);
            // A random capital letter: 65 is 'A' and nextInt(26) adds 0..25, so h is one of 'A' to
            // 'Z'.
            String h = "" + (char) (rnd.nextInt(26) + 65);

            String t = game.getInterface().getHex(r);
            if (t == null) {
                t = game.getInterface().getHex(x, y);
            }

            game.playJoker(x, y, r, "" + h);
            // A blank placed with a letter must show that letter; contains, not equals, is
            // checked, so extra text around the letter in the cell's hex is allowed.
            if (t != null && t.equals("&#32;")) {
                assertTrue(game.getInterface().getHex(x, y).contains(h));
            } else {
                // An empty slot makes t the cell's earlier value, so the cell must be unchanged.
                assertEquals(game.getInterface().getHex(x, y), t);
            }
        }
        game.clear();
    }

    /*
     * One word is sent
     */
    private void playJokerTest2(int playNumber) throws GameException {
        game.getGame().getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        game.getGame().getPlayers().getMyPlayer().getRack().set(1, new Tile("B", 1));
        game.getGame().getPlayers().getMyPlayer().getRack().set(2, new Tile("C", 1));
        game.play(7, 7, 0);
        game.play(6, 7, 1);
        game.play(8, 7, 2);
        try {
            game.send();
        } catch (GameException e) {
            fail(e.toString());
        }
        for (int i = 0; i < playNumber; i++) {
            if (hasEmptyhand()) {
                game.clear();
            }
            int x = rnd.nextInt(15);
            int y = rnd.nextInt(15);
            int r = rnd.nextInt(7);
            String h = "" + (char) (rnd.nextInt(26) + 65);

            // After the send no cell may change, whether slot r holds a blank, a plain tile or
            // nothing.
            String t = game.getInterface().getHex(x, y);
            game.playJoker(x, y, r, h);
            assertEquals(game.getInterface().getHex(x, y), t);
        }
        game.sendCancel();
        game.clear();
    }

    /**
     * Counts occupied slots 0..6: a full hand gives 7, and with A, B and C placed from a full hand
     * it gives 4.
     */
    private int getTiles() {
        int tiles = 0;
        for (int i = 0; i < 7; i++) {
            if (game.getInterface().getHex(i) != null) {
                tiles++;
            }
        }
        return tiles;
    }

    /*
     * One word is accepted
     * Only blank tiles are added to the hand to ensure a blank tile is targeted in most call to method
     */
    private void playJokerTest3(int playNumber) throws GameException {
        // The rack is filled with blanks and then slots 0..2 get A, B and C for the word; no
        // fillHand follows, so once the word is placed and accepted the hand holds four blanks.
        ArrayList<Tile> rack = game.getGame().getPlayers().getMyPlayer().getRack();
        for (int i = 0; i < rack.size(); i++) {
            rack.set(i, new Tile("&#32;", 0));
        }
        game.getGame().getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        game.getGame().getPlayers().getMyPlayer().getRack().set(1, new Tile("B", 1));
        game.getGame().getPlayers().getMyPlayer().getRack().set(2, new Tile("C", 1));
        game.play(7, 7, 0);
        game.play(6, 7, 1);
        game.play(8, 7, 2);
        try {
            game.send();
            game.getGame().playingField.accepted();
        } catch (GameException e) {
            fail(e.toString());
        }

        for (int i = 0; i < playNumber; i++) {
            if (hasEmptyhand()) {
                game.clear();
            }
            int x = rnd.nextInt(15);
            int y = rnd.nextInt(15);
            int r = rnd.nextInt(7);
            String h = "" + (char) (rnd.nextInt(26) + 65);

            // Tiles in hand before the call, compared below with the blanks in hand after it.
            int piecesOnHand = getTiles();

            String t = game.getInterface().getHex(r);
            if (t == null) {
                t = game.getInterface().getHex(x, y);
            }

            game.playJoker(x, y, r, h);
            // On an inactive cell nothing may be taken, so every tile counted before must still be
            // a blank in hand. With 4 tiles before and 4 blanks after, piecesOnHand drops to 0.
            if (game.getInterface().getTileState(x, y) == TileState.INACTIVE.getValue()) {
                t = game.getInterface().getHex(x, y);
                for (int j = 0; j < 7; j++) {
                    if (game.getInterface().getHex(j) != null && game.getInterface().getHex(j).equals("&#32;")) {
                        piecesOnHand--;
                    }
                }
                assertEquals(0, piecesOnHand);
            }
            if (t != null && t.equals("&#32;")) {
                assertTrue(game.getInterface().getHex(x, y).contains(h));
            } else {
                assertEquals(game.getInterface().getHex(x, y), t);
            }
        }
        game.clear();
    }

    /*
     * Only regular tiles are in the players hand, so no joker can be played
     */
    private void playJokerTest4(int playNumber) throws GameException {
        // Every slot holds a plain A, so playJoker has no blank to use: each cell must stay as it
        // was and all seven slots must still show "A".
        ArrayList<Tile> rack = game.getGame().getPlayers().getMyPlayer().getRack();
        for (int i = 0; i < rack.size(); i++) {
            rack.set(i, new Tile("A", 1));
        }

        for (int i = 0; i < playNumber; i++) {
            if (hasEmptyhand()) {
                game.clear();
            }
            int x = rnd.nextInt(15);
            int y = rnd.nextInt(15);
            int r = rnd.nextInt(7);
            String h = "" + (char) (rnd.nextInt(26) + 65);


            String t = game.getInterface().getHex(x, y);

            game.playJoker(x, y, r, "" + h);

            assertEquals(game.getInterface().getHex(x, y), t);

            for (int j = 0; j < 7; j++) {
                assertEquals("A", game.getInterface().getHex(j));
            }
        }
        game.clear();
    }


//    Play From Field Tests


    /*
     * Moving tiles on the field is tested in a few different scenarios
     */
    public void playFromFieldTest() {
        // Runs three move scenarios in order on one game; the first and third draw 500000 random
        // moves each.
        try {
            playFromFieldTest1(500000);
        } catch (GameException e) {
            fail(e.toString());
        }
        try {
            playFromFieldTest2(5000);
        } catch (GameException e) {
            fail(e.toString());
        }
        try {
            playFromFieldTest3(500000);
        } catch (GameException e) {
            fail(e.toString());
        }
    }

    /*
     * No word is sent
     * All tiles of the hand are on the field
     */
    private void playFromFieldTest1(int playNumber) throws GameException {
        // The whole hand is put on the board before the first move, and the loop never calls
        // clear(), so the same seven unsent tiles are moved around while the hand stays empty.
        for (int i = 0; i < playNumber; i++) {
            while (!hasEmptyhand()) {
                playRandomTileFromHandToField();
            }

            int x1 = rnd.nextInt(15);
            int y1 = rnd.nextInt(15);
            int x2 = rnd.nextInt(15);
            int y2 = rnd.nextInt(15);

            String t1 = game.getInterface().getHex(x1, y1);
            String t2 = game.getInterface().getHex(x2, y2);

            // Moving between two cells exchanges their contents: a tile moved onto an empty cell
            // leaves null behind, two unsent tiles swap places, and nothing goes back to the hand.
            // When both cells are the same, t1 equals t2 and both checks still hold.
            game.playFromField(x1, y1, x2, y2);

            assertEquals(t1, game.getInterface().getHex(x2, y2));
            assertEquals(t2, game.getInterface().getHex(x1, y1));
            assertEquals(0, getTiles());
        }
        game.clear();
    }

    /*
     * One word is sent
     */
    private void playFromFieldTest2(int playNumber) throws GameException {
        game.getGame().getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        game.getGame().getPlayers().getMyPlayer().getRack().set(1, new Tile("B", 1));
        game.getGame().getPlayers().getMyPlayer().getRack().set(2, new Tile("C", 1));
        game.play(7, 7, 0);
        game.play(6, 7, 1);
        game.play(8, 7, 2);
        try {
            game.send();
        } catch (GameException e) {
            fail(e.toString());
        }
        for (int i = 0; i < playNumber; i++) {
            int x1 = rnd.nextInt(15);
            int y1 = rnd.nextInt(15);
            int x2 = rnd.nextInt(15);
            int y2 = rnd.nextInt(15);

            String t1 = game.getInterface().getHex(x1, y1);
            String t2 = game.getInterface().getHex(x2, y2);

            // With the word sent every move is refused: both cells keep their hexes and the hand
            // keeps its four tiles, seven minus A, B and C.
            game.playFromField(x1, y1, x2, y2);

            assertEquals(t1, game.getInterface().getHex(x1, y1));
            assertEquals(t2, game.getInterface().getHex(x2, y2));
            assertEquals(4, getTiles());
        }
        game.sendCancel();
        game.clear();
    }

    /*
     * One word is accepted
     */
    private void playFromFieldTest3(int playNumber) throws GameException {
        // After acceptance the remaining tiles are put on the board whenever the hand is not
        // empty, so both active and inactive cells exist when a move is drawn.
        game.getGame().getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        game.getGame().getPlayers().getMyPlayer().getRack().set(1, new Tile("B", 1));
        game.getGame().getPlayers().getMyPlayer().getRack().set(2, new Tile("C", 1));
        game.play(7, 7, 0);
        game.play(6, 7, 1);
        game.play(8, 7, 2);
        try {
            game.send();
            game.getGame().playingField.accepted();
        } catch (GameException e) {
            fail(e.toString());
        }
        for (int i = 0; i < playNumber; i++) {
            while (!hasEmptyhand()) {
                playRandomTileFromHandToField();
            }

            int x1 = rnd.nextInt(15);
            int y1 = rnd.nextInt(15);
            int x2 = rnd.nextInt(15);
            int y2 = rnd.nextInt(15);

            String t1 = game.getInterface().getHex(x1, y1);

            // States are read before the move: i1 and i2 mark inactive cells, a1 and a2 active
            // ones.
            boolean i1;
            if (game.getInterface().getTileState(x1, y1) == TileState.INACTIVE.getValue()) {
                i1 = true;
            } else {
                i1 = false;
            }

            boolean a1;
            if (game.getInterface().getTileState(x1, y1) == TileState.ACTIVE.getValue()) {
                a1 = true;
            } else {
                a1 = false;
            }

            String t2 = game.getInterface().getHex(x2, y2);

            boolean i2;
            if (game.getInterface().getTileState(x2, y2) == TileState.INACTIVE.getValue()) {
                i2 = true;
            } else {
                i2 = false;
            }

            boolean a2;
            if (game.getInterface().getTileState(x2, y2) == TileState.ACTIVE.getValue()) {
                a2 = true;
            } else {
                a2 = false;
            }

            game.playFromField(x1, y1, x2, y2);

            int tiles = 0;
            // If either cell is inactive, each active cell of the pair is emptied and its tile
            // goes back to the hand, and other cells keep their hexes. With (x1,y1) active and
            // (x2,y2) inactive, (x1,y1) becomes null and the hand holds 1 tile. If neither cell is
            // inactive, tiles stays 0 and the hand must still be empty.
            if (i1 || i2) {
                if (a1) {
                    assertEquals(null, game.getInterface().getHex(x1, y1));
                    tiles++;
                } else {
                    assertEquals(t1, game.getInterface().getHex(x1, y1));
                }
                if (a2) {
                    assertEquals(null, game.getInterface().getHex(x2, y2));
                    tiles++;
                } else {
                    assertEquals(t2, game.getInterface().getHex(x2, y2));
                }
            }
            assertEquals(tiles, getTiles());
        }
        game.clear();
    }





//    returnToHand tests


    /*
     * Return to hand is tested in a few different scenarios
     */
    public void returnToHandTest() {
        try {
            returnToHandTest1(1000);
        } catch (GameException e) {
            fail(e.toString());
        }
        try {
            returnToHandTest2(20);
        } catch (GameException e) {
            fail(e.toString());
        }
        try {
            returnToHandTest3(5000);
        } catch (GameException e) {
            fail(e.toString());
        }
    }


    /**
     * i counts rounds: each time the hand is full again, all seven tiles are laid out at random
     * and i rises, so handPlays is the number of times the whole hand was laid out. A new game
     * starts with seven tiles, so the first pass lays them out.
     */
    private void returnToHandTest1(int handPlays) throws GameException {
        int i = 0;
        while (i < handPlays) {
            if (getTiles() == 7) {
                while (!hasEmptyhand()) {
                    playRandomTileFromHandToField();
                }
                i++;
            }

            // Any cell may be drawn, whether it holds a tile or not.
            int x = rnd.nextInt(15);
            int y = rnd.nextInt(15);

            String t1 = game.getInterface().getHex(x, y);

            // tiles and jokers record the hand before the call: occupied slots, and blanks among
            // them.
            int tiles = getTiles();
            int jokers = 0;
            for (int j = 0; j < 7; j++) {
                if (game.getInterface().getHex(j) != null && game.getInterface().getHex(j).equals("&#32;")) {
                    jokers++;
                }
            }

            game.returnToHand(x, y);
            if (t1 != null) {
                // "&nbsp" marks a joker on the field, as produced by playTileFromHandToField. A
                // returned joker becomes a blank in hand, so before + after = k + (k + 1), which
                // is always odd (k = 1 gives 3).
                if (t1.contains("&nbsp")) {
                    for (int j = 0; j < 7; j++) {
                        if (game.getInterface().getHex(j) != null && game.getInterface().getHex(j).equals("&#32;")) {
                            jokers++;
                        }
                    }
                    assertEquals((jokers % 2), 1);
                } else {
                    assertTrue(handContains(t1));
                }
                // A tile taken from an occupied cell adds exactly one tile to the hand.
                assertEquals(tiles + 1, getTiles());
            } else {
                // An empty cell gives nothing back, so the hand count must not change.
                assertEquals(tiles, getTiles());
            }
        }
        game.clear();
    }

    private void returnToHandTest2(int returnAttempts) throws GameException {
        game.getGame().getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        game.getGame().getPlayers().getMyPlayer().getRack().set(1, new Tile("B", 1));
        game.getGame().getPlayers().getMyPlayer().getRack().set(2, new Tile("C", 1));
        game.play(7, 7, 0);
        game.play(6, 7, 1);
        game.play(8, 7, 2);
        try {
            game.send();
        } catch (GameException e) {
            fail(e.toString());
        }

        for (int i = 0; i < returnAttempts; i++) {
            if (hasEmptyhand()) {
                game.clear();
            }

            // x is 6, 7 or 8 with y fixed at 7, so every draw hits one of the three sent cells.
            int x = (rnd.nextInt(3) + 6);
            int y = 7;

            String t = game.getInterface().getHex(x, y);

            game.returnToHand(x, y);

            // Sent tiles cannot be taken back: the cell keeps its hex and the hand stays at four.
            assertEquals(game.getInterface().getHex(x, y), t);
            assertEquals(4, getTiles());
        }
        game.sendCancel();
        game.clear();
    }

    private void returnToHandTest3(int handPlays) throws GameException {
        game.getGame().getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        game.getGame().getPlayers().getMyPlayer().getRack().set(1, new Tile("B", 1));
        game.getGame().getPlayers().getMyPlayer().getRack().set(2, new Tile("C", 1));
        game.play(7, 7, 0);
        game.play(6, 7, 1);
        game.play(8, 7, 2);
        try {
            game.send();
            game.getGame().getPlayingField().accepted();
            // After acceptance three tiles are put into the rack, bringing it back to seven, so
            // the first loop pass lays out a full hand.
            game.getGame().getPlayers().getMyPlayer().put(new Tile("A", 1));
            game.getGame().getPlayers().getMyPlayer().put(new Tile("B", 1));
            game.getGame().getPlayers().getMyPlayer().put(new Tile("C", 1));
        } catch (GameException e) {
            fail(e.toString());
        }

        int i = 0;
        while (i < handPlays) {
            if (getTiles() == 7) {
                while (!hasEmptyhand()) {
                    playRandomTileFromHandToField();
                }
                i++;
            }

            int x = rnd.nextInt(15);
            int y = rnd.nextInt(15);

            String t1 = game.getInterface().getHex(x, y);

            boolean i1;
            if (game.getInterface().getTileState(x, y) == TileState.INACTIVE.getValue()) {
                i1 = true;
            } else {
                i1 = false;
            }

            int tiles = getTiles();
            int jokers = 0;
            for (int j = 0; j < 7; j++) {
                if (game.getInterface().getHex(j) != null && game.getInterface().getHex(j).equals("&#32;")) {
                    jokers++;
                }
            }

            game.returnToHand(x, y);
            if (t1 != null) {
                // Only tiles from this turn come back: an inactive cell keeps its hex and the hand
                // count stays the same.
                if (!i1) {
                    if (t1.contains("&nbsp")) {
                        for (int j = 0; j < 7; j++) {
                            if (game.getInterface().getHex(j) != null && game.getInterface().getHex(j).equals("&#32;")) {
                                jokers++;
                            }
                        }
                        assertEquals((jokers % 2), 1);
                    } else {
                        assertTrue(handContains(t1));
                    }
                    assertEquals(tiles + 1, getTiles());
                } else {
                    assertEquals(t1, game.getInterface().getHex(x, y));
                    assertEquals(tiles, getTiles());
                }
            } else {
                assertEquals(tiles, getTiles());
            }
        }
        game.clear();
    }




//    shuffle tests


    @Test
    /*
     * simple test called continuously enough to make retaining the same (or even partially the same) order virtually impossible...
     */
    public void shuffleTest() {
        // Seven different letters, so that any new order shows in the hexes.
        for (int j = 0; j < 7; j++) game.getGame().getPlayers().getMyPlayer().getRack().set(j, new Tile("" + (char) ('A' + j), 1));
        // The rack is read through the interface before and after each shuffle; the assertion
        // requires every one of the 1000 shuffles to give an order different from the one just
        // before it.
        for (int i = 0; i < 1000; i++) {
            ArrayList<String> rackCopy = new ArrayList<>();
            for (int j = 0; j < 7; j++) {
                rackCopy.add(game.getInterface().getHex(j));
            }
            try {
                game.shuffle();
            } catch (GameException e) {
                fail(e.toString());
            }
            ArrayList<String> rack = new ArrayList<>();
            for (int j = 0; j < 7; j++) {
                rack.add(game.getInterface().getHex(j));
            }
            assertFalse(rackCopy.equals(rack));
        }
    }


//    Clear tests


    @Test
    /*
     * Clear is tested in a few different scenarios
     */
    public void clearTest() {
        try {
            clearTest1(1000);
        } catch (GameException e) {
            fail(e.toString());
        }
        try {
            clearTest2(50);
        } catch (GameException e) {
            fail(e.toString());
        }
        try {
            clearTest3(1000);
        } catch (GameException e) {
            fail(e.toString());
        }
    }

    /*
     * On its own
     */
    private void clearTest1(int attempts) throws GameException {
        // Lays the whole hand on the board, checks that clear() brings back all seven tiles and
        // leaves every cell empty, then resets the game for the next attempt.
        for (int i = 0; i < attempts; i++) {
            while (!hasEmptyhand()) {
                playRandomTileFromHandToField();
            }
            assertEquals(0, getTiles());
            game.clear();
            GameDataInterface data = game.getInterface();
            assertEquals(7, getTiles());

            for (int x = 0; x < 15; x++) {
                for (int y = 0; y < 15; y++) {
                    assertTrue(data.getEmpty(x, y));
                    assertNull(data.getHex(x, y));
                }
            }
            // A fresh game per attempt, so each attempt starts from a full hand and an empty
            // board.
            constructor();
        }
    }

    /*
     * One word is sent
     */
    private void clearTest2(int attempts) throws GameException {
        game.getGame().getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        game.getGame().getPlayers().getMyPlayer().getRack().set(1, new Tile("B", 1));
        game.getGame().getPlayers().getMyPlayer().getRack().set(2, new Tile("C", 1));
        game.play(7, 7, 0);
        game.play(6, 7, 1);
        game.play(8, 7, 2);
        try {
            game.send();
        } catch (GameException e) {
            fail(e.toString());
        }

        // With a word sent clear() changes nothing: four tiles stay in hand, and repeating the
        // call keeps them at four.
        for (int i = 0; i < attempts; i++) {
            assertEquals(4, getTiles());
            game.clear();
            assertEquals(4, getTiles());
        }
        // Reset so clearTest3 starts without a sent word on the board.
        constructor();
    }

    /*
     * One word is accepted
     */
    private void clearTest3(int attempts) throws GameException {
        game.getGame().getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        game.getGame().getPlayers().getMyPlayer().getRack().set(1, new Tile("B", 1));
        game.getGame().getPlayers().getMyPlayer().getRack().set(2, new Tile("C", 1));
        game.play(7, 7, 0);
        game.play(6, 7, 1);
        game.play(8, 7, 2);
        try {
            game.send();
            game.getGame().getPlayingField().accepted();
            game.getGame().getPlayers().getMyPlayer().put(new Tile("A", 1));
            game.getGame().getPlayers().getMyPlayer().put(new Tile("B", 1));
            game.getGame().getPlayers().getMyPlayer().put(new Tile("C", 1));
        } catch (GameException e) {
            fail(e.toString());
        }
        for (int i = 0; i < attempts; i++) {
            // t is 0..7: zero plays checks clear() on a full hand, and seven plays empties it
            // completely.
            int t = rnd.nextInt(8);
            for (int j = 0; j < t; j++) {
                playRandomTileFromHandToField();
            }
            // Each play takes one tile, so 7 - t remain; clear() must bring back exactly the t
            // that were placed.
            assertEquals(7 - t, getTiles());
            game.clear();
            assertEquals(7, getTiles());
        }
        constructor();
    }


//    Send and Send Cancel tests


    @Test
    /*
     * Send and send cancel are tested in a few different scenarios
     * With one start before pressing send and stop after.
     * With multiple sends then cancels
     * With multiple random sends and sendCancels
     */
    public void sendAndSendCancelTest() {
        try {
            sendAndSendCancelTest1(50);
        } catch (GameException e) {
            fail(e.toString());
        }
        try {
            sendAndSendCancelTest2(50);
        } catch (GameException e) {
            fail(e.toString());
        }
        try {
            sendAndSendCancelTest3(50);
        } catch (GameException e) {
            fail(e.toString());
        }
    }



    /**
     * The three placed tiles start active; send() must make all three pending and sendCancel()
     * active again, 50 times in a row on the same tiles.
     */
    private void sendAndSendCancelTest1(int numberOfTests) throws GameException {
        game.getGame().getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        game.getGame().getPlayers().getMyPlayer().getRack().set(1, new Tile("B", 1));
        game.getGame().getPlayers().getMyPlayer().getRack().set(2, new Tile("C", 1));
        game.play(7, 7, 0);
        game.play(6, 7, 1);
        game.play(8, 7, 2);
        int i = 0;
        while (i < numberOfTests) {
            try {
                assertEquals(TileState.ACTIVE.getValue(), game.getInterface().getTileState(6, 7));
                assertEquals(TileState.ACTIVE.getValue(), game.getInterface().getTileState(7, 7));
                assertEquals(TileState.ACTIVE.getValue(), game.getInterface().getTileState(8, 7));

                game.send();

                assertEquals(TileState.PENDING.getValue(), game.getInterface().getTileState(6, 7));
                assertEquals(TileState.PENDING.getValue(), game.getInterface().getTileState(7, 7));
                assertEquals(TileState.PENDING.getValue(), game.getInterface().getTileState(8, 7));

                game.sendCancel();

                assertEquals(TileState.ACTIVE.getValue(), game.getInterface().getTileState(6, 7));
                assertEquals(TileState.ACTIVE.getValue(), game.getInterface().getTileState(7, 7));
                assertEquals(TileState.ACTIVE.getValue(), game.getInterface().getTileState(8, 7));

                i++;
            } catch (GameException e) {
                fail(e.toString());
            }
        }
        constructor();
    }

    private void sendAndSendCancelTest2(int numberOfTests) throws GameException {
        game.getGame().getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        game.getGame().getPlayers().getMyPlayer().getRack().set(1, new Tile("B", 1));
        game.getGame().getPlayers().getMyPlayer().getRack().set(2, new Tile("C", 1));
        game.play(7, 7, 0);
        game.play(6, 7, 1);
        game.play(8, 7, 2);
        int i = 0;
        while (i < numberOfTests) {
            try {
                assertEquals(TileState.ACTIVE.getValue(), game.getInterface().getTileState(6, 7));
                assertEquals(TileState.ACTIVE.getValue(), game.getInterface().getTileState(7, 7));
                assertEquals(TileState.ACTIVE.getValue(), game.getInterface().getTileState(8, 7));

                // Two sends in a row keep the tiles pending, so a repeated send has no further
                // effect.
                for (int j = 0; j < 2; j++) {
                    game.send();
                    assertEquals(TileState.PENDING.getValue(), game.getInterface().getTileState(6, 7));
                    assertEquals(TileState.PENDING.getValue(), game.getInterface().getTileState(7, 7));
                    assertEquals(TileState.PENDING.getValue(), game.getInterface().getTileState(8, 7));
                }

                for (int j = 0; j < 1; j++) {
                    game.sendCancel();
                    assertEquals(TileState.ACTIVE.getValue(), game.getInterface().getTileState(6, 7));
                    assertEquals(TileState.ACTIVE.getValue(), game.getInterface().getTileState(7, 7));
                    assertEquals(TileState.ACTIVE.getValue(), game.getInterface().getTileState(8, 7));
                }


                for (int j = 0; j < 2; j++) {
                    game.send();
                    assertEquals(TileState.PENDING.getValue(), game.getInterface().getTileState(6, 7));
                    assertEquals(TileState.PENDING.getValue(), game.getInterface().getTileState(7, 7));
                    assertEquals(TileState.PENDING.getValue(), game.getInterface().getTileState(8, 7));
                }
                // Cancelling twice leaves the tiles active, so sendCancel() on tiles that are not
                // pending changes nothing.
                for (int j = 0; j < 2; j++) {
                    game.sendCancel();
                    assertEquals(TileState.ACTIVE.getValue(), game.getInterface().getTileState(6, 7));
                    assertEquals(TileState.ACTIVE.getValue(), game.getInterface().getTileState(7, 7));
                    assertEquals(TileState.ACTIVE.getValue(), game.getInterface().getTileState(8, 7));
                }


                for (int j = 0; j < 1; j++) {
                    game.send();
                    assertEquals(TileState.PENDING.getValue(), game.getInterface().getTileState(6, 7));
                    assertEquals(TileState.PENDING.getValue(), game.getInterface().getTileState(7, 7));
                    assertEquals(TileState.PENDING.getValue(), game.getInterface().getTileState(8, 7));
                }
                for (int j = 0; j < 2; j++) {
                    game.sendCancel();
                    assertEquals(TileState.ACTIVE.getValue(), game.getInterface().getTileState(6, 7));
                    assertEquals(TileState.ACTIVE.getValue(), game.getInterface().getTileState(7, 7));
                    assertEquals(TileState.ACTIVE.getValue(), game.getInterface().getTileState(8, 7));
                }

                i++;
            } catch (GameException e) {
                fail(e.toString());
            }
        }
        constructor();
    }

    private void sendAndSendCancelTest3(int numberOfTests) throws GameException {
        game.getGame().getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        game.getGame().getPlayers().getMyPlayer().getRack().set(1, new Tile("B", 1));
        game.getGame().getPlayers().getMyPlayer().getRack().set(2, new Tile("C", 1));
        game.play(7, 7, 0);
        game.play(6, 7, 1);
        game.play(8, 7, 2);
        int i = 0;
        while (i < numberOfTests) {
            try {
                assertEquals(TileState.ACTIVE.getValue(), game.getInterface().getTileState(6, 7));
                assertEquals(TileState.ACTIVE.getValue(), game.getInterface().getTileState(7, 7));
                assertEquals(TileState.ACTIVE.getValue(), game.getInterface().getTileState(8, 7));

                // The bound rnd.nextInt(30) + 1 is drawn again on every pass, so the loop ends at
                // the first j that is not below a new draw; it always runs at least once because
                // every bound is at least 1.
                for (int j = 0; j < (rnd.nextInt(30) + 1); j++) {
                    game.send();
                    assertEquals(TileState.PENDING.getValue(), game.getInterface().getTileState(6, 7));
                    assertEquals(TileState.PENDING.getValue(), game.getInterface().getTileState(7, 7));
                    assertEquals(TileState.PENDING.getValue(), game.getInterface().getTileState(8, 7));
                }

                for (int j = 0; j < 1; j++) {
                    game.sendCancel();
                    assertEquals(TileState.ACTIVE.getValue(), game.getInterface().getTileState(6, 7));
                    assertEquals(TileState.ACTIVE.getValue(), game.getInterface().getTileState(7, 7));
                    assertEquals(TileState.ACTIVE.getValue(), game.getInterface().getTileState(8, 7));
                }


                for (int j = 0; j < (rnd.nextInt(30) + 1); j++) {
                    game.send();
                    assertEquals(TileState.PENDING.getValue(), game.getInterface().getTileState(6, 7));
                    assertEquals(TileState.PENDING.getValue(), game.getInterface().getTileState(7, 7));
                    assertEquals(TileState.PENDING.getValue(), game.getInterface().getTileState(8, 7));
                }
                for (int j = 0; j < (rnd.nextInt(30) + 1); j++) {
                    game.sendCancel();
                    assertEquals(TileState.ACTIVE.getValue(), game.getInterface().getTileState(6, 7));
                    assertEquals(TileState.ACTIVE.getValue(), game.getInterface().getTileState(7, 7));
                    assertEquals(TileState.ACTIVE.getValue(), game.getInterface().getTileState(8, 7));
                }


                for (int j = 0; j < 1; j++) {
                    game.send();
                    assertEquals(TileState.PENDING.getValue(), game.getInterface().getTileState(6, 7));
                    assertEquals(TileState.PENDING.getValue(), game.getInterface().getTileState(7, 7));
                    assertEquals(TileState.PENDING.getValue(), game.getInterface().getTileState(8, 7));
                }
                for (int j = 0; j < (rnd.nextInt(30) + 1); j++) {
                    game.sendCancel();
                    assertEquals(TileState.ACTIVE.getValue(), game.getInterface().getTileState(6, 7));
                    assertEquals(TileState.ACTIVE.getValue(), game.getInterface().getTileState(7, 7));
                    assertEquals(TileState.ACTIVE.getValue(), game.getInterface().getTileState(8, 7));
                }

                i++;
            } catch (GameException e) {
                fail(e.toString());
            }
        }
        constructor();
    }



//    Peek tests


    @Test
    /*
     * TODO impl
     */
    public void peekTest() {
    }




//    Share tests


    @Test
    /*
     * TODO impl
     */
    public void shareTest() {

    }





//    isLegalMove tests


    @Test
    /*
     * test if isLegalMove correctly recognises a move as illegal in many different scenarios
     */
    public void isLegalMoveTest() {
        // Each case places tiles and expects isLegalMove() to throw GameException with the given
        // message. The fail() inside a case throws an AssertionError, which these catch blocks do
        // not catch, so a case that does not throw fails the test. constructor() resets the board
        // after each expected throw.
        try {
            isLegalMoveTest1();
        } catch (GameException e) {
            assertEquals("2", e.getMessage());
            constructor();
        }
        try {
            isLegalMoveTest2();
        } catch (GameException e) {
            assertEquals("7", e.getMessage());
            constructor();
        }
        try {
            isLegalMoveTest3();
        } catch (GameException e) {
            assertEquals("11", e.getMessage());
            constructor();
        }
        try {
            isLegalMoveTest4();
        } catch (GameException e) {
            assertEquals("8", e.getMessage());
            constructor();
        }
        try {
            isLegalMoveTest5();
        } catch (GameException e) {
            assertEquals("1", e.getMessage());
            constructor();
        }
        // The last case is a legal placement, so any GameException there is a failure.
        try {
            isLegalMoveTest6();
        } catch (GameException e) {
            fail();
        }
    }

    /*
     * First word is has empty space
     */
    private void isLegalMoveTest1() throws GameException {
        // A single tile at (6,7), beside the centre cell (7,7) that the legal case uses.
        game.getGame().getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        game.play(6, 7, 0);
        game.isLegalMove();
        fail();
    }

    /*
     *  Second word has empty space
     */
    private void isLegalMoveTest2() throws GameException {
        // Slot 0 is refilled before every play, since play() moves its tile out of the rack.
        game.getGame().getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        game.play(6, 7, 0);
        game.getGame().getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        game.play(7, 7, 0);
        game.getGame().getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        // Tiles at columns 6, 7 and 9 of row 7 leave (8,7) empty between them.
        game.play(9, 7, 0);
        game.isLegalMove();
        fail();
    }

    /*
     * Running accepted word on non accepted word
     */
    private void isLegalMoveTest3() throws GameException {
        game.getGame().getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        game.play(6, 7, 0);
        game.getGame().getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        game.play(7, 7, 0);
        game.getGame().getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        game.play(8, 7, 0);
        game.send();
        game.getGame().getPlayingField().accepted();
        game.getGame().getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        // The new tile at (8,9) lies two rows below the accepted end at (8,7), with (8,8) empty
        // between them.
        game.play(8, 9, 0);
        game.isLegalMove();
        fail();
    }

    /*
     * Intersection between two words
     */
    private void isLegalMoveTest4() throws GameException {
        game.getGame().getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        game.play(6, 7, 0);
        game.getGame().getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        game.play(7, 7, 0);
        game.getGame().getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        game.play(7, 6, 0);
        game.getGame().getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        // (6,7), (7,7), (7,6) and (6,6) fill a 2 x 2 square, so the tiles lie in two rows and two
        // columns at once.
        game.play(6, 6, 0);
        game.isLegalMove();
        fail();
    }

    /*
     * Blank tiles
     */
    private void isLegalMoveTest5() throws GameException {
        // Both tiles are "A" but built with 0 as the second Tile argument instead of 1.
        game.getGame().getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 0));
        game.play(6, 7, 0);
        game.getGame().getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 0));
        game.play(7, 7, 0);
        game.isLegalMove();
        fail();
    }

    /*
     * Legal
     */
    private void isLegalMoveTest6() throws GameException {
        game.getGame().getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        // A single plain tile on the centre cell (7,7) must pass without an exception.
        game.play(7, 7, 0);
        game.isLegalMove();
    }


    //    passAck tests


    @Test
    /*
     * check passAck is performed
     */
    public void passAckTest() {
        // A new game's latest history action is %START; passAck() must append %PASSACK after it.
        assertEquals("%START", game.getGame().getHistory().getLatestAction().getMoveType());
        game.passAck();
        assertEquals("%PASSACK", game.getGame().getHistory().getLatestAction().getMoveType());
    }

//    swapAck tests


    @Test
    /*
     * check swapAck is performed
     */
    public void swapAckTest() {
        assertEquals("%START", game.getGame().getHistory().getLatestAction().getMoveType());
        game.swapAck();
        assertEquals("%SWAPACK", game.getGame().getHistory().getLatestAction().getMoveType());
    }


//    evalAck tests


    @Test
    /*
     * check evalAck leaves the history unchanged
     */
    public void evalAckTest() {
        assertEquals("%START", game.getGame().getHistory().getLatestAction().getMoveType());
        // evalAck() must add nothing to the history, so %START stays the latest action.
        game.evalAck();
        assertEquals("%START", game.getGame().getHistory().getLatestAction().getMoveType());
    }


//    Helper play methods

    /*
     * Play tile from hand to field
     */
    private String playRandomTileFromHandToField() throws GameException {
        // Picks a random empty cell and occupied slot and places that tile, returning the hex as
        // recorded by playTileFromHandToField.
        int x = rnd.nextInt(15);
        int y = rnd.nextInt(15);
        int r = rnd.nextInt(7);
        String h = "" + (char) (rnd.nextInt(26) + 65);

        // Cells are drawn again until one is empty; the board must have a free cell or this loop
        // does not end.
        while (!game.getInterface().getEmpty(x, y)) {
            x = rnd.nextInt(15);
            y = rnd.nextInt(15);
        }
        // Steps r forward, wrapping 6 to 0, to the first occupied slot: from r = 5 with slots 5
        // and 6 empty it stops at 0. The hand must hold a tile or this loop does not end.
        while ((game.getInterface().getHex(r)) == null) {
            if (++r == 7) {
                r = 0;
            }
        }
        return playTileFromHandToField(x, y, r, h);
    }

    /*
     * Play tile from hand to field
     */
    private String playRandomTileFromHandToField(int x, int y) throws GameException {
        // Same as above but with the cell given by the caller, which is not checked for being
        // empty.
        int r = rnd.nextInt(7);
        String h = "" + (char) (rnd.nextInt(26) + 65);

        while ((game.getInterface().getHex(r)) == null) {
            if (++r == 7) {
                r = 0;
            }
        }
        return playTileFromHandToField(x, y, r, h);
    }

    /*
     * Play tile from hand to field
     */
    private String playRandomTileFromHandToField(int x, int y, int r) throws GameException {
        // Cell and slot are both given; slot r must hold a tile.
        String h = "" + (char) (rnd.nextInt(26) + 65);
        return playTileFromHandToField(x, y, r, h);
    }


    /*
     * Play tile from hand to field
     */
    private String playTileFromHandToField(int x, int y, int r, String h) throws GameException {
        // A blank in slot r is placed with playJoker and letter h, and the cell's hex is returned
        // wrapped in "&nbsp" on both sides so callers can tell a joker; a plain tile is placed
        // with play() and its hex returned as is. getHex(r) is called on at once, so slot r must
        // not be empty.
        String s;
        if (game.getInterface().getHex(r).equals("&#32;")) {
            game.playJoker(x, y, r, "" + h);
            s = ("&nbsp" + game.getInterface().getHex(x, y) + "&nbsp");
        } else {
            game.play(x, y, r);
            s = game.getInterface().getHex(x, y);
        }
        return s;
    }


//    Down Stream Action tests


    @Test
    public void downstreamActionTest() throws GameException, GameEndedException, FactoryException {
        // Each sub-test begins with constructor(), so none depends on the game left by the one
        // before it.
        downstreamPassTest();
        downstreamPokeTest();
        downstreamSendTest();
        downstreamDeclineTest();
        downstreamAcceptTest();
        downstreamPlayTest();
        downstreamConcedeTest();
        downstreamSwapTest();
        downstreamFutureTest();
        downstreamAncientTest();
    }

    private void downstreamAncientTest() throws FactoryException, GameEndedException, GameException {
        constructor();

        int startingPlayer = game.getInterface().getCurrentPlayerId();
        int nextPlayer = game.getGame().getPlayers().next(game.getInterface().getCurrentPlayerId());

        // firstAction is kept so that its copy and its move number can be sent again after two
        // newer passes.
        Action firstAction = new MajorAction(game.getGame().getHistory().getNextMoveNumber(), "%PASS", "" + game.getInterface().getCurrentPlayerId());
        try {
            game.downStreamAction(firstAction);
        } catch (GameException | GameEndedException e) {
            fail();
        }
        assertNotSame(startingPlayer, game.getInterface().getCurrentPlayerId());
        assertEquals(nextPlayer, game.getInterface().getCurrentPlayerId());
        try {
            // A second pass at the next move number gives the turn back to the starting player.
            game.downStreamAction(new MajorAction(game.getGame().getHistory().getNextMoveNumber(), "%PASS", "" + game.getInterface().getCurrentPlayerId()));
        } catch (GameException | GameEndedException e) {
            fail();
        }

        assertEquals(startingPlayer, game.getInterface().getCurrentPlayerId());
        assertNotSame(nextPlayer, game.getInterface().getCurrentPlayerId());

        try {
            // A copy of the first pass, and then play, send and poke actions built with its move
            // number, all carry a number the history has already used; none of them may change the
            // turn.
            game.downStreamAction(firstAction.copy());
        } catch (GameException | GameEndedException e) {
            fail();
        }
        // These three are built by ActionFactory outside a try, so a FactoryException or
        // GameException here propagates through the method's throws clause and fails the test.
        game.downStreamAction(ActionFactory.constructAction("%PLAY", "5-", firstAction.getMoveNumber()));
        game.downStreamAction(ActionFactory.constructAction("%SEND", "5-", firstAction.getMoveNumber()));
        game.downStreamAction(ActionFactory.constructAction("%POKE", "5-1", firstAction.getMoveNumber()));

        assertEquals(startingPlayer, game.getInterface().getCurrentPlayerId());
        assertNotSame(nextPlayer, game.getInterface().getCurrentPlayerId());
    }

    private void downstreamFutureTest() {
        constructor();

        int startingPlayer = game.getInterface().getCurrentPlayerId();
        int nextPlayer = game.getGame().getPlayers().next(game.getInterface().getCurrentPlayerId());

        try {
            game.downStreamAction(new MajorAction(game.getGame().getHistory().getNextMoveNumber(), "%PASS", "" + game.getInterface().getCurrentPlayerId()));
        } catch (GameException | GameEndedException e) {
            fail();
        }
        assertNotSame(startingPlayer, game.getInterface().getCurrentPlayerId());
        assertEquals(nextPlayer, game.getInterface().getCurrentPlayerId());

        try {
            // Passes numbered one and two ahead of the next move number are not applied: the turn
            // stays with nextPlayer.
            game.downStreamAction(new MajorAction(game.getGame().getHistory().getNextMoveNumber() + 1, "%PASS", "" + startingPlayer));
        } catch (GameException | GameEndedException e) {
            fail();
        }
        assertNotSame(startingPlayer, game.getInterface().getCurrentPlayerId());
        assertEquals(nextPlayer, game.getInterface().getCurrentPlayerId());

        try {
            game.downStreamAction(new MajorAction(game.getGame().getHistory().getNextMoveNumber() + 2, "%PASS", "" + nextPlayer));
        } catch (GameException | GameEndedException e) {
            fail();
        }
        assertNotSame(startingPlayer, game.getInterface().getCurrentPlayerId());
        assertEquals(nextPlayer, game.getInterface().getCurrentPlayerId());

        try {
            // Only a pass with exactly the next move number moves the turn back to startingPlayer.
            game.downStreamAction(new MajorAction(game.getGame().getHistory().getNextMoveNumber(), "%PASS", "" + game.getInterface().getCurrentPlayerId()));
        } catch (GameException | GameEndedException e) {
            fail();
        }

        assertNotSame(nextPlayer, game.getInterface().getCurrentPlayerId());
        assertEquals(startingPlayer, game.getInterface().getCurrentPlayerId());
    }

    /**
     * A pass by the current player, numbered with the next move, must hand the turn to
     * Players.next of that player.
     */
    private void downstreamPassTest() {
        constructor();

        int startingPlayer = game.getInterface().getCurrentPlayerId();
        int nextPlayer = game.getGame().getPlayers().next(game.getInterface().getCurrentPlayerId());
        try {
            game.downStreamAction(new MajorAction(game.getGame().getHistory().getNextMoveNumber(), "%PASS", "" + game.getInterface().getCurrentPlayerId()));
        } catch (GameException | GameEndedException e) {
            fail();
        }
        assertNotSame(startingPlayer, game.getInterface().getCurrentPlayerId());
        assertEquals(nextPlayer, game.getInterface().getCurrentPlayerId());
    }

    private void downstreamPokeTest() {
        constructor();

        int startingPlayer = game.getInterface().getCurrentPlayerId();
        int nextPlayer = game.getGame().getPlayers().next(game.getInterface().getCurrentPlayerId());
        try {
            // A poke uses the latest move number, not the next one, with data
            // nextPlayer-startingPlayer; the turn must not change and startingPlayer must show as
            // poked.
            game.downStreamAction(new PokeAction(game.getGame().getHistory().getLatestMoveNumber(), "%POKE", nextPlayer + "-" + startingPlayer));
        } catch (GameException | GameEndedException e) {
            fail();
        }
        assertEquals(startingPlayer, game.getInterface().getCurrentPlayerId());
        assertTrue(game.getInterface().poked(startingPlayer));

    }

    /**
     * Pokes at move number 1 and then acknowledges it: the first %POKEACK must be applied without
     * error and leave the poke flag set, a second identical one must throw GameException with
     * message "15", and one at move number 2 must be accepted. The fail() right after the second
     * ack throws an AssertionError that these catches do not catch.
     */
    private void downstreamPokeAckTest() {
        constructor();

        int moveNumber=1;
        int startingPlayer = game.getInterface().getCurrentPlayerId();
        int nextPlayer = game.getGame().getPlayers().next(game.getInterface().getCurrentPlayerId());
        try {
            game.downStreamAction(new PokeAction(moveNumber, "%POKE", nextPlayer + "-" + startingPlayer));
        } catch (GameException | GameEndedException e) {
            fail();
        }
        assertEquals(startingPlayer, game.getInterface().getCurrentPlayerId());
        assertTrue(game.getInterface().poked(startingPlayer));
        try {
            game.downStreamAction(ActionFactory.constructAction("%POKEACK", startingPlayer + "-" + nextPlayer, moveNumber));
        } catch (GameException | GameEndedException | FactoryException e) {
            e.printStackTrace();
            fail();
        }
        assertEquals(startingPlayer, game.getInterface().getCurrentPlayerId());
        assertTrue(game.getInterface().poked(startingPlayer));
        try {
            game.downStreamAction(ActionFactory.constructAction("%POKEACK", startingPlayer + "-" + nextPlayer, moveNumber));
            fail();
        } catch (GameEndedException | FactoryException e) {
            e.printStackTrace();
            fail();
        } catch (GameException e) {
            if (!e.getMessage().equals("15")) {
                fail();
            }
        }
        try {
            game.downStreamAction(ActionFactory.constructAction("%POKEACK", startingPlayer + "-" + nextPlayer, 2));
        } catch (GameEndedException | FactoryException | GameException e) {
            fail();
        }
    }

    private void downstreamSendTest() {
        constructor();

        int startingPlayer = game.getInterface().getCurrentPlayerId();
        int nextPlayer = game.getGame().getPlayers().next(game.getInterface().getCurrentPlayerId());
        int startingState = game.getInterface().getGameState();
        try {
            // Send data is the player id followed by word and explanation pairs split on "-": here
            // ABEKAT and ABECAT, each with a single space as its explanation. The interface then
            // lists them as "ABEKAT, ,0-ABECAT, ,0".
            game.downStreamAction(new SendAction(game.getGame().getHistory().getNextMoveNumber(), "%SEND", startingPlayer + "-ABEKAT- -ABECAT- "));
        } catch (GameException | GameEndedException e) {
            fail();
        }

        // The expected outcome depends on the starting game state: from state 0 a send leads to
        // state 1, lists the words under SENT and allows a poke; from any other state it leads to
        // 3 and lists them under EVAL.
        if (startingState == 0) {
            assertEquals(1, game.getInterface().getGameState());
        } else {
            assertEquals(3, game.getInterface().getGameState());
        }

        // Sending does not pass the turn.
        assertEquals(startingPlayer, game.getInterface().getCurrentPlayerId());
        assertNotSame(nextPlayer, game.getInterface().getCurrentPlayerId());

        if (startingState == 0) {
            assertTrue(game.getInterface().canPoke());
        } else {
            assertFalse(game.getInterface().canPoke());
        }

        assertFalse(game.getInterface().poked(startingPlayer));
        assertFalse(game.getInterface().poked(nextPlayer));

        if (startingState == 0) {
            assertEquals("ABEKAT, ,0-ABECAT, ,0", game.getInterface().getWordsAndExplanations(Words.SENT));
        } else {
            assertEquals("ABEKAT, ,0-ABECAT, ,0", game.getInterface().getWordsAndExplanations(Words.EVAL));
        }

    }

    private void downstreamDeclineTest() {
        constructor();

        int startingPlayer = game.getInterface().getCurrentPlayerId();
        int nextPlayer = game.getGame().getPlayers().next(game.getInterface().getCurrentPlayerId());
        int startingState = game.getInterface().getGameState();
        try {
            game.downStreamAction(new SendAction(game.getGame().getHistory().getNextMoveNumber(), "%SEND", startingPlayer + "-ABEKAT- -ABECAT- "));
            // The other player declines with data "//ABEKAT, -ABECAT, "; the "//" prefix is kept
            // in the word lists checked below.
            game.downStreamAction(new EvaluationAction(game.getGame().getHistory().getNextMoveNumber(), "%DECLINE", nextPlayer + "-//ABEKAT, -ABECAT, ", false));
        } catch (GameException | GameEndedException e) {
            fail();
        }
        assertEquals(startingPlayer, game.getInterface().getCurrentPlayerId());
        assertNotSame(nextPlayer, game.getInterface().getCurrentPlayerId());

        assertFalse(game.getInterface().poked(startingPlayer));
        assertFalse(game.getInterface().poked(nextPlayer));

        // From state 0 a decline returns to state 0 with the words under REPLY and no poke; from
        // any other state it reaches state 2, lists them under SENT and allows a poke.
        if (startingState == 0) {
            assertEquals(0, game.getInterface().getGameState());
            assertFalse(game.getInterface().canPoke());
            assertEquals("//ABEKAT, ,0-ABECAT, ,0", game.getInterface().getWordsAndExplanations(Words.REPLY));
            assertEquals("", game.getInterface().getWordsAndExplanations(Words.EVAL));
            assertEquals("", game.getInterface().getWordsAndExplanations(Words.EVAL));
        } else {
            assertEquals(2, game.getInterface().getGameState());
            assertTrue(game.getInterface().canPoke());
            assertEquals("//ABEKAT, ,0-ABECAT, ,0", game.getInterface().getWordsAndExplanations(Words.SENT));
            assertEquals("", game.getInterface().getWordsAndExplanations(Words.EVAL));
        }
    }

    private void downstreamAcceptTest() {
        constructor();

        int startingPlayer = game.getInterface().getCurrentPlayerId();
        int nextPlayer = game.getGame().getPlayers().next(game.getInterface().getCurrentPlayerId());
        int startingState = game.getInterface().getGameState();
        try {
            game.downStreamAction(new SendAction(game.getGame().getHistory().getNextMoveNumber(), "%SEND", startingPlayer + "-ABEKAT- -ABECAT- "));
            // Accept data lists the same words without "//"; acceptance leaves the turn with the
            // sender and forbids pokes from either starting state.
            game.downStreamAction(new EvaluationAction(game.getGame().getHistory().getNextMoveNumber(), "%ACCEPT", nextPlayer + "-ABEKAT, -ABECAT, ", false));
        } catch (GameException | GameEndedException e) {
            fail();
        }
        assertEquals(startingPlayer, game.getInterface().getCurrentPlayerId());
        assertNotSame(nextPlayer, game.getInterface().getCurrentPlayerId());

        assertFalse(game.getInterface().canPoke());
        assertFalse(game.getInterface().poked(startingPlayer));
        assertFalse(game.getInterface().poked(nextPlayer));

        if (startingState == 0) {
            assertEquals(1, game.getInterface().getGameState());
            assertEquals("ABEKAT, ,0-ABECAT, ,0", game.getInterface().getWordsAndExplanations(Words.REPLY));
            assertEquals("", game.getInterface().getWordsAndExplanations(Words.EVAL));
        } else {
            assertEquals(3, game.getInterface().getGameState());
        }
    }

    private void downstreamPlayTest() throws GameException {
        constructor();

        int startingPlayer = game.getInterface().getCurrentPlayerId();
        int nextPlayer = game.getGame().getPlayers().next(game.getInterface().getCurrentPlayerId());
        int startingState = game.getInterface().getGameState();
        String playData = "";
        String[] hexValues = new String[7];
        // Each of the seven rack tiles is placed at columns 4..10 of row 7 only to learn its hex,
        // building data such as "4,7,hex-5,7,hex-...-10,7,hex", with joker hexes wrapped in
        // "&nbsp".
        for (int i = 0; i < 7; i++) {
            if (playData.length() > 0) {
                playData += "-";
            }
            hexValues[i] = playRandomTileFromHandToField(i + 4, 7);
            playData += "" + (i + 4) + "," + 7 + "," + hexValues[i];
        }
        // clear() returns the seven tiles to the rack and empties the board, so the incoming play
        // is what fills these cells.
        game.clear();

        try {
            game.downStreamAction(new SendAction(game.getGame().getHistory().getNextMoveNumber(), "%SEND", startingPlayer + "-ABEKAT- -ABECAT- "));
            game.downStreamAction(new EvaluationAction(game.getGame().getHistory().getNextMoveNumber(), "%ACCEPT", nextPlayer + "-ABEKAT, -ABECAT, ", false));
            // Send, accept and play each take the next move number in turn; the play comes from
            // startingPlayer with the recorded data.
            game.downStreamAction(new PlayAction(game.getGame().getHistory().getNextMoveNumber(), "%PLAY", startingPlayer + "-" + playData));
        } catch (GameException | GameEndedException e) {
            fail();
        }

        // A play passes the turn to the next player and leaves nobody poked.
        assertNotSame(startingPlayer, game.getInterface().getCurrentPlayerId());
        assertEquals(nextPlayer, game.getInterface().getCurrentPlayerId());

        assertFalse(game.getInterface().poked());


        for (int i = 0; i < 7; i++) {
            // The joker marker "&nbsp" is removed before comparing, because the board stores the
            // hex without it.
            assertEquals(playData.split("-")[i].split(",")[2].replace("&nbsp",""), game.getInterface().getHex(i + 4, 7));
        }
        // From state 0 the turn lands on the opponent and a poke becomes possible; from any other
        // state it lands on the local player.
        if (startingState == 0) {
            assertTrue(game.getInterface().canPoke());
            assertFalse(game.getInterface().myTurn());
            assertEquals(opponentId, game.getInterface().getCurrentPlayerId());
        } else {
            assertFalse(game.getInterface().canPoke());
            assertTrue(game.getInterface().myTurn());
            assertEquals(playerid, game.getInterface().getCurrentPlayerId());
        }
    }

    /**
     * Conceding returns the %CONCEDE message; once the server acknowledges it, the game must end
     * with GameEndedException code "5" and this player must no longer be playing.
     */
    private void downstreamConcedeTest() {
        constructor();

        assertEquals("%START", game.getGame().getHistory().getLatestAction().getMoveType());
        try {
            game.concede();
            game.solidifyPotentialEndedGame();
            // fail() is reached only if neither call throws; its AssertionError is not caught by
            // the blocks below.
            fail();
        } catch (GameException e) {
            fail();
        } catch (GameEndedException e) {
            assertEquals("5", e.getMessage());
            assertFalse(game.getGame().myPlayer().isPlaying());
        }
    }

    private void downstreamSwapTest() throws GameEndedException, GameException, FactoryException {
        constructor();

        int startingPlayer = game.getInterface().getCurrentPlayerId();
        int nextPlayer = game.getGame().getPlayers().next(game.getInterface().getCurrentPlayerId());
        int startingState = game.getInterface().getGameState();
        String swapTiles = "";
        assertEquals("%START", game.getGame().getHistory().getLatestAction().getMoveType());

        // Builds "hex,hex,..." from all seven slots; the swap data is "playerId-7-" followed by
        // that list, at a fixed move number 2.
        for (int i = 0; i < 7; i++) {
            if (!swapTiles.isEmpty()) {
                swapTiles += ",";
            }
            swapTiles = swapTiles + game.getInterface().getHex(i);
        }
        Action swapAction=ActionFactory.constructAction("%SWAP",startingPlayer+"-7-"+swapTiles,2);
        game.downStreamAction(swapAction);
        // A swap passes the turn and leaves nobody poked.
        assertNotSame(startingPlayer, game.getInterface().getCurrentPlayerId());
        assertEquals(nextPlayer, game.getInterface().getCurrentPlayerId());
        assertFalse(game.getInterface().poked());
        String[] swapTiles2 = swapTiles.split(",");
        for (int i = 0; i < 7; i++) {
            // assertNotSame compares object identity, so each slot only has to hold a different
            // String object from the one listed.
            assertNotSame(swapTiles2[i], game.getInterface().getHex(i));
        }

        if (startingState == 0) {
            assertTrue(game.getInterface().canPoke());
            assertFalse(game.getInterface().myTurn());
            assertEquals(opponentId, game.getInterface().getCurrentPlayerId());
        } else {
            assertFalse(game.getInterface().canPoke());
            assertTrue(game.getInterface().myTurn());
            assertEquals(playerid, game.getInterface().getCurrentPlayerId());
        }
    }

    /*
     * Plays random games with random plays, swaps, accepts and declines until the game ends
     */
    @Test
    public void AITest() throws FactoryException {
        // 1000 games, each started by constructor(); every move is fed through downStreamAction as
        // if received, and a GameEndedException leaves the inner loop and ends that game.
        for (int i = 0; i < 1000; i++) {
            constructor();
            Random rand = new Random();
            try {
                while (true) {
                    boolean swapped;
                    // Swapping is chosen by coin toss, but only when legalToSwap() allows it.
                    if (game.getInterface().legalToSwap()) {
                        swapped = rand.nextBoolean();
                    } else {
                        swapped = false;
                    }
                    if (!swapped) {
                        // A play built by AIwrite from the centre (7,7) is not applied yet: send,
                        // an optional %KINDAPLAY and the evaluation come first, and its move
                        // number was set two ahead of the send's for that order.
                        Action playMove = AIwrite(7, 7);
                        // The send carries only the player id, at the next move number n.
                        Action sendMove = ActionFactory.constructAction("%SEND", "" + playMove.getPlayerId(), game.getGame().getHistory().getNextMoveNumber());
                        boolean accepted = rand.nextBoolean();
                        Action evalMove;
                        if (accepted) {
                            // The evaluation comes from the player after the sender, at n + 1, one
                            // before the play's n + 2.
                            evalMove = ActionFactory.constructAction("%ACCEPT", "" + game.getGame().getHistory().getPlayers().next(playMove.getPlayerId()), sendMove.getMoveNumber() + 1);
                        } else {
                            evalMove = ActionFactory.constructAction("%DECLINE", "" + game.getGame().getHistory().getPlayers().next(playMove.getPlayerId()), sendMove.getMoveNumber() + 1);
                        }

                        game.downStreamAction(sendMove);
                        // Half of the time, and only on the local player's turn, the play data is
                        // also sent as %KINDAPLAY at the newest move number before the evaluation.
                        if (rand.nextBoolean() && game.getInterface().myTurn()) {
                            game.downStreamAction(new PlayAction(game.getInterface().getNewestMoveNumber(), "%KINDAPLAY", playMove.getMoveData()));
                        }
                        game.downStreamAction(evalMove);
                        if (accepted) {
                            // The bag size is taken before the play so the refill can be checked
                            // after it.
                            int amountOfTiles = game.getGame().getTileBag().getBag().size();
                            int amount = 0;
                            // The loop only counts the plays; each is expected to draw one tile
                            // from the bag.
                            for (Play play : ((PlayAction) playMove).getPlays()) {
                                amount++;
                            }
                            game.downStreamAction(playMove);
                            // With a bag of 40 and 5 plays the bag must hold 35 afterwards; any
                            // other size is allowed only when the bag is empty.
                            if (!(amountOfTiles - amount == game.getGame().getTileBag().getBag().size())) {
                                if (game.getGame().getTileBag().getBag().size() != 0) {
                                    fail();
                                }
                            }
                        } else {
                            // After a decline on the local player's turn, clear() resets the local
                            // board and rack before the next move.
                            if (game.getInterface().myTurn()) {
                                game.clear();
                            }
                        }
                    }else{
                        // Swap data is "id-count-hex,hex,...", for example "12-3-A,B,C" for three
                        // occupied slots.
                        String moveData="" + game.getGame().currentPlayer().id();
                        String swapData="";
                        int amountOfTiles = game.getGame().getTileBag().getBag().size();
                        int amount = 0;
                        for (int j = 0; j < 7; j++) {
                            // Only occupied rack slots are swapped. The count and the hexes must
                            // agree, since each swapped tile goes back and the bag keeps its size.
                            if (game.getGame().currentPlayer().getRack().get(j) != null) {
                                if (!swapData.isEmpty()) {
                                    swapData += ",";
                                }
                                swapData += game.getGame().currentPlayer().getRack().get(j).hexValue();
                                amount++;
                            }
                        }
                        moveData+="-"+amount+"-"+swapData;
                        Action swapMove = ActionFactory.constructAction("%SWAP", moveData, game.getGame().getHistory().getNextMoveNumber());
                        game.downStreamAction(swapMove);
                        assertTrue(amountOfTiles == game.getGame().getTileBag().getBag().size());

                    }
                }
            } catch (GameException e) {
                e.printStackTrace();
                fail();
            } catch (GameEndedException e) {
                // A finished game is the expected way out of the loop; message "1" is printed, and
                // any other ending passes without output.
                if (e.getMessage().equals("1")) {
                     System.out.println(e.getMessage());
                }
            }

        }
    }



    /**
     * Builds a %PLAY action for the current player: collects the hexes of occupied rack slots in
     * slot order, asks the recursive search for cells, drops repeated cells, and pairs cell i with
     * hex i for as many pairs as both lists allow.
     */
    private Action AIwrite(int originX, int originY) throws GameException, FactoryException {
        Random rand = new Random();
        // Direction 0 lowers x, 1 raises x, 2 lowers y and 3 raises y from the origin.
        int direction = rand.nextInt(4);
        ArrayList<String> hexes = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            if(game.getGame().currentPlayer().getRack().get(i)!=null) {
                hexes.add(game.getGame().currentPlayer().getRack().get(i).hexValue());
            }
        }

        // moveData already holds the id, so every pair gets a leading "-", giving data such as
        // "id-7,7,A-6,7,B".
        String moveData = "" + game.getGame().currentPlayer().id();
        List<PlayCoordinate> playCoordinates=AIwrite(originX, originY, direction, false, 1, null);
        // The searches from several origins can return the same cell twice: keep its first one.
        for (int i = playCoordinates.size() - 1; i > 0; i--) if (playCoordinates.indexOf(playCoordinates.get(i)) < i) playCoordinates.remove(i);
        // With 9 cells and 4 hexes only the first 4 cells are used; with fewer cells than hexes
        // the extra tiles stay in the rack.
        for(int i=0;i<playCoordinates.size()&&i<hexes.size();i++){
            if (!moveData.isEmpty()) {
                moveData += "-";
            }
            PlayCoordinate pc=playCoordinates.get(i);
            String hex=hexes.get(i);
            // A blank is sent as a joker with letter T, wrapped in "&nbsp" as elsewhere in these
            // tests.
            if(hex.equals("&#32;")){
                hex="&nbspT&nbsp";
            }
            moveData+=pc.x+","+pc.y+","+hex;
        }
        // The move number is next + 2 so that the send (next) and evaluation (next + 1) built in
        // AITest come before it.
        return ActionFactory.constructAction("%PLAY", moveData, game.getGame().getHistory().getNextMoveNumber() + 2);
    }

    /**
     * Recursive search for empty cells. A top-level call (alreadyPlacedTiles false) takes the
     * first empty cell from the origin in its direction, asks for up to three more beyond it and
     * up to three on the opposite side, then restarts on the other axis with iteration + 1. A call
     * with alreadyPlacedTiles true returns only the first empty cell it meets, or nothing.
     */
    private List<PlayCoordinate> AIwrite(int originX, int originY, int direction, boolean alreadyPlacedTiles, int iteration, List<PlayCoordinate> curOutput) throws GameException {
        List<PlayCoordinate> output = new ArrayList<>();
        // The fallback origins walk off the board once iteration reaches 30: stop there.
        if (originX < 0 || originX > 14 || originY < 0 || originY > 14) return output;
        // Cells are proposed only while the playing field reports no active fields; otherwise the
        // list comes back empty.
        if (game.getGame().getPlayingField().getActiveFields().size() <= 0) {
            switch (direction) {
                case 0:
                    // Walks x down from originX; the break after the first empty cell means each
                    // call claims at most one cell itself. The search never changes the rack, so
                    // rackEmpty() only stops it when the current player has no tiles at all.
                    for (int x = originX; x >= 0 && x < 15; x--) {
                        if (game.getInterface().getTileState(x, originY) == TileState.EMPTY.getValue() && !game.getGame().currentPlayer().rackEmpty()) {
                            PlayCoordinate curCoord = new PlayCoordinate(x, originY);
                            if (!output.contains(curCoord)) {
                                output.add(curCoord);
                            }
                            if (!alreadyPlacedTiles) {
                                int outputSize = output.size();
                                // Each nested call returns at most one cell, so a size of
                                // outputSize + 1 means one was found and the next call continues
                                // past it. On an empty board from (7,7): (7,7), then (6,7), (5,7),
                                // (4,7) to the left and (8,7), (9,7), (10,7) to the right, seven
                                // cells in all.
                                output.addAll(AIwrite(x - 1, originY, direction, true, iteration, output));
                                if (outputSize + 1 == output.size()) {
                                    output.addAll(AIwrite(output.get(outputSize).x - 1, originY, direction, true, iteration, output));
                                }
                                if (outputSize + 2 == output.size()) {
                                    output.addAll(AIwrite(output.get(outputSize + 1).x - 1, originY, direction, true, iteration, output));
                                }

                                // outputSize is reset to count the cells found on the other side;
                                // the test right after it compares equal values and so always
                                // holds.
                                outputSize = output.size();
                                if (outputSize == output.size()) {
                                    // direction + 1 turns case 0 into case 1, searching rightwards
                                    // from x + 1.
                                    output.addAll(AIwrite(x + 1, originY, direction + 1, true, iteration, output));
                                }
                                if (outputSize + 1 == output.size()) {
                                    output.addAll(AIwrite(output.get(outputSize).x + 1, originY, direction + 1, true, iteration, output));
                                }
                                if (outputSize + 2 == output.size()) {
                                    output.addAll(AIwrite(output.get(outputSize + 1).x + 1, originY, direction + 1, true, iteration, output));
                                }
                            }
                            break;
                        }
                    }
                    if (!alreadyPlacedTiles) {
                        Random rand = new Random();
                        // Every top-level call also restarts from a new origin, even after finding
                        // cells; those cells are appended and later removed as repeats or cut off
                        // by the caller. The new column is floor(iteration / 2): iteration 1 gives
                        // 0, 29 gives 14 and 30 gives 15, off the board, which ends the chain.
                        output.addAll(AIwrite((int) Math.floor(iteration / (double) 2), originY, rand.nextInt(2) + 2, false, iteration + 1, null));
                    }
                    break;
                // Mirror of case 0: walks x up, looks further right, then left with direction - 1.
                case 1:
                    for (int x = originX; x >= 0 && x < 15; x++) {
                        if (game.getInterface().getTileState(x, originY) == TileState.EMPTY.getValue() && !game.getGame().currentPlayer().rackEmpty()) {
                            PlayCoordinate curCoord = new PlayCoordinate(x, originY);
                            if (!output.contains(curCoord)) {
                                output.add(curCoord);
                            }
                            if (!alreadyPlacedTiles) {
                                int outputSize = output.size();
                                output.addAll(AIwrite(x + 1, originY, direction, true, iteration, output));
                                if (outputSize + 1 == output.size()) {
                                    output.addAll(AIwrite(output.get(outputSize).x + 1, originY, direction, true, iteration, output));
                                }
                                if (outputSize + 2 == output.size()) {
                                    output.addAll(AIwrite(output.get(outputSize + 1).x + 1, originY, direction, true, iteration, output));
                                    outputSize = output.size();
                                }

                                outputSize = output.size();
                                if (outputSize == output.size()) {
                                    output.addAll(AIwrite(x - 1, originY, direction - 1, true, iteration, output));
                                }
                                if (outputSize + 1 == output.size()) {
                                    output.addAll(AIwrite(output.get(outputSize).x - 1, originY, direction - 1, true, iteration, output));
                                }
                                if (outputSize + 2 == output.size()) {
                                    output.addAll(AIwrite(output.get(outputSize + 1).x - 1, originY, direction - 1, true, iteration, output));
                                }
                            }
                            break;
                        }
                    }
                    if (!alreadyPlacedTiles) {
                        Random rand = new Random();
                        // The restart column is 14 - floor(iteration / 2), starting at the right
                        // edge; iteration 30 gives -1 and the chain stops.
                        output.addAll(AIwrite(14 - (int) Math.floor(iteration / (double) 2), originY, rand.nextInt(2) + 2, false, iteration + 1, null));
                    }
                    break;
                // The same search down column originX with y falling; the far side uses direction
                // 3.
                case 2:
                    for (int y = originY; y >= 0 && y < 15; y--) {
                        if (game.getInterface().getTileState(originX, y) == TileState.EMPTY.getValue() && !game.getGame().currentPlayer().rackEmpty()) {
                            PlayCoordinate curCoord = new PlayCoordinate(originX, y);
                            if (!output.contains(curCoord)) {
                                output.add(curCoord);
                            }
                            if (!alreadyPlacedTiles) {
                                int outputSize = output.size();
                                output.addAll(AIwrite(originX, y - 1, direction, true, iteration, output));
                                if (outputSize + 1 == output.size()) {
                                    output.addAll(AIwrite(originX, output.get(outputSize).y - 1, direction, true, iteration, output));
                                }
                                if (outputSize + 2 == output.size()) {
                                    output.addAll(AIwrite(originX, output.get(outputSize + 1).y - 1, direction, true, iteration, output));
                                }

                                outputSize = output.size();
                                if (outputSize == output.size()) {
                                    output.addAll(AIwrite(originX, y + 1, direction + 1, true, iteration, output));
                                }
                                if (outputSize + 1 == output.size()) {
                                    output.addAll(AIwrite(originX, output.get(outputSize).y + 1, direction + 1, true, iteration, output));
                                }
                                if (outputSize + 2 == output.size()) {
                                    output.addAll(AIwrite(originX, output.get(outputSize + 1).y + 1, direction + 1, true, iteration, output));
                                }
                            }
                            break;
                        }
                    }
                    if (!alreadyPlacedTiles) {
                        Random rand = new Random();
                        // The restart switches back to a row search, direction 0 or 1, in row
                        // floor(iteration / 2).
                        output.addAll(AIwrite(originX, (int) Math.floor(iteration / (double) 2), rand.nextInt(2), false, iteration + 1, null));
                    }
                    break;
                // Mirror of case 2 with y rising; the far side uses direction 2.
                case 3:
                    for (int y = originY; y >= 0 && y < 15; y++) {
                        if (game.getInterface().getTileState(originX, y) == TileState.EMPTY.getValue() && !game.getGame().currentPlayer().rackEmpty()) {
                            PlayCoordinate curCoord = new PlayCoordinate(originX, y);
                            if (!output.contains(curCoord)) {
                                output.add(curCoord);
                            }
                            if (!alreadyPlacedTiles) {
                                int outputSize = output.size();
                                output.addAll(AIwrite(originX, y + 1, direction, true, iteration, output));
                                if (outputSize + 1 == output.size()) {
                                    output.addAll(AIwrite(originX, output.get(outputSize).y + 1, direction, true, iteration, output));
                                }
                                if (outputSize + 2 == output.size()) {
                                    output.addAll(AIwrite(originX, output.get(outputSize + 1).y + 1, direction, true, iteration, output));
                                }

                                outputSize = output.size();
                                if (outputSize == output.size()) {
                                    output.addAll(AIwrite(originX, y - 1, direction - 1, true, iteration, output));
                                }
                                if (outputSize + 1 == output.size()) {
                                    output.addAll(AIwrite(originX, output.get(outputSize).y - 1, direction - 1, true, iteration, output));
                                }
                                if (outputSize + 2 == output.size()) {
                                    output.addAll(AIwrite(originX, output.get(outputSize + 1).y - 1, direction - 1, true, iteration, output));
                                }
                            }
                            break;
                        }
                    }
                    if (!alreadyPlacedTiles) {
                        Random rand = new Random();
                        // The restart row is 14 - floor(iteration / 2), starting at the bottom
                        // edge.
                        output.addAll(AIwrite(originX, 14 - (int) Math.floor(iteration / (double) 2), rand.nextInt(2), false, iteration + 1, null));
                    }
                    break;
            }
        }
        return output;
    }

    /**
     * A board cell. equals compares x and y, which List.contains and indexOf use for the repeat
     * checks in AIwrite; only lists hold these objects here, and they rely on equals alone.
     */
    private class PlayCoordinate {
        int x;
        int y;

        PlayCoordinate(int x, int y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public boolean equals(Object o) {
            boolean same = false;
            if (o instanceof PlayCoordinate) {
                PlayCoordinate that = (PlayCoordinate) o;
                if (this.x == that.x && this.y == that.y) {
                    same = true;
                }
            }
            return same;
        }

    }

}

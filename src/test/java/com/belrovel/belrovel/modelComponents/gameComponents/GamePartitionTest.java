/*
 * Drives a two-player GamePartition under Robolectric and checks the board fields, rack contents,
 * tile counts and move history after each game call. The @Before method builds a fresh game into
 * shared fields, and every helper reads and changes that one instance. Most scenarios play the
 * tiles A, B and C along the middle row. They then leave those tiles active, send them so they
 * become pending, or send and accept them so they become inactive, before making many random moves
 * on the 15 by 15 board from the seven-slot rack. Helpers that leave the game altered restore it
 * with clear, sendCancel or a direct call to the setup method, so the next scenario starts from a
 * known state.
 */
package com.belrovel.belrovel.modelComponents.gameComponents;

import com.belrovel.belrovel.exceptions.GameException;
import com.belrovel.belrovel.modelComponents.enumerators.BonusState;
import com.belrovel.belrovel.modelComponents.enumerators.TileState;
import com.belrovel.belrovel.modelComponents.enumerators.Words;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import static junit.framework.Assert.*;

import com.belrovel.belrovel.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Robolectric runner provides the application used by RuntimeEnvironment.getApplication() in
 * the setup method, so these Android-dependent tests run on the plain JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class GamePartitionTest {
    /**
     * Setup for the test cases, using JUnit 4. Creates fresh objects for each test execution.
     */
    Random rnd;
    /**
     * All three ids are random ints; opponentId is redrawn in the setup method until it differs
     * from playerid, so lookups by id can tell the two players apart.
     */
    int gameid, playerid, opponentId;
    /**
     * Own id first and opponent second; the names list below follows the same index order, and
     * both lists go to the GamePartition constructor together.
     */
    ArrayList<Integer> playerids;
    /**
     * One name per id in playerids, matched by index.
     */
    ArrayList<String> names;
    /**
     * The game under test; each helper reads and mutates this single instance, and a call to
     * constructor() replaces it with a newly built one.
     */
    GamePartition game;

    /**
     * Built from the language file in the setup method; constructorTest checks that the game keeps
     * this same instance.
     */
    Tileset tileset;
    /**
     * Runs before every test and is also called directly by several helpers to reset the game
     * after they leave it in a pending or otherwise altered state. If the language file cannot be
     * opened, the test fails with that error.
     */
    @Before
    public void constructor() {
        // The whole setup sits in one try block so a missing language file ends the test as a
        // failure rather than an error.
        try {
            // The map is read through the app's assets, as in the app.
            MainActivity.am = RuntimeEnvironment.getApplication().getAssets();
            // Unseeded, so coordinates, rack slots and letters differ from run to run.
            rnd = new Random();
            gameid = rnd.nextInt();
            playerid = rnd.nextInt();
            // Ends at the first draw that differs from playerid; with the full int range a repeat
            // is very unlikely, so this nearly always takes one draw.
            while (true) {
                opponentId = rnd.nextInt();
                if(playerid != opponentId){
                    break;
                }
            }

            // A relative path, resolved against the working directory of the test JVM, so the
            // tests must run from a directory that contains languages/Dansk.txt.
            InputStream is = new FileInputStream("languages/Dansk.txt");
            playerids = new ArrayList<Integer>();
            playerids.add(playerid);
            playerids.add(opponentId);
            names = new ArrayList<String>();
            names.add("Alice");
            names.add("Bob");
            // The Tileset reads its letters from the opened stream, with "dansk" as its second
            // argument.
            tileset = new Tileset(is,"dansk");
            // Building the game deals the opening racks: constructorTest expects 14 tiles drawn
            // from the bag, seven for each of the two players.
            game = new GamePartition(playerid,gameid,tileset,playerids,names);
        }catch (FileNotFoundException e){
            // Turns the missing-file exception into a test failure carrying the exception text.
            fail(e.toString());
        }
    }

    /**
     * Test for the constructor of the GamePartition class. The constructor is used before each test.
     * The test asserts that all parameters and variables are initialized correctly.
     */
    @Test
    public void constructorTest(){
        // The player returned by getMyPlayer must carry the id passed first to the constructor,
        // not the opponent's.
        assertEquals(playerid,game.getPlayers().getMyPlayer().getId());
        assertNotNull(game.getPlayers().getFromid(playerid));
        assertNotNull(game.getPlayers().getFromid(opponentId));
        // Both racks are dealt during construction, so neither player may start with an empty
        // rack.
        assertFalse(game.getPlayers().anyEmptyRacks());
        assertEquals(2,game.getPlayers().getPlayersList().size());
        assertEquals(tileset,game.getTileset());
        // Two players times seven rack tiles gives the 14 draws expected from a fresh bag.
        assertEquals(7 * 2,game.getTileBag().getTilesDrawn());

        // Counts missing neighbour links over the whole board; on a full grid only fields on an
        // edge lack a neighbour.
        int nullNumber = 0;
        // The outer list's index must match each field's getY and the inner list's index its getX,
        // as the two assertions below require.
        int y = 0;
        for(ArrayList<Field> column : game.getPlayingField().getFields()){
            int x = 0;
            for (Field f : column){
                assertEquals(f.getTileState(), TileState.EMPTY);
                assertEquals(f.getBonusState(), BonusState.UNSPENT);
                assertEquals(x,f.getX());
                assertEquals(y,f.getY());
                // Each present neighbour must sit one step away on the matching axis: left at x-1,
                // right at x+1, above at y-1, below at y+1.
                if(f.getLeft() == null){
                    nullNumber++;
                } else {
                    assertEquals(f.getLeft().getX(),x - 1);
                    assertEquals(f.getLeft().getY(),y);
                }
                if(f.getRight() == null){
                    nullNumber++;
                } else {
                    assertEquals(f.getRight().getX(),x + 1);
                    assertEquals(f.getRight().getY(),y);
                }
                if(f.getAbove() == null){
                    nullNumber++;
                } else {
                    assertEquals(f.getAbove().getX(),x);
                    assertEquals(f.getAbove().getY(),y - 1);
                }
                if(f.getBelow() == null){
                    nullNumber++;
                } else {
                    assertEquals(f.getBelow().getX(),x);
                    assertEquals(f.getBelow().getY(),y + 1);
                }
                x++;
            }
            y++;
        }
        // Each of the four edges has 15 fields missing one link, so 4*15 = 60; a corner such as
        // (0,0) adds two, one for left and one for above.
        assertEquals(4*15,nullNumber);
    }

    /**
     * Runs four play scenarios in order on the same game; each helper ends by returning its tiles
     * with clear (and sendCancel first when it sent), and any GameException becomes a failure with
     * its message.
     */
    @Test
    public void playTest(){
        try{ //Testing when no tiles are active or pending on the board.
            playTest1(5000);
        }catch (GameException e){
            fail(e.toString());
        }
        try{ //Testing when at least one tile is active or pending on the board.
            playTest2(50);
        }catch (GameException e){
            fail(e.toString());
        }
        try{ //Testing when no tiles are pending but at least one tile is active on the board.
            playTest3(5000);
        }catch (GameException e){
            fail(e.toString());
        }
        try{ //Testing when your hand holds only blank tiles.
            playTest4(50);
        }catch (GameException e){
            fail(e.toString());
        }
    }

    /**
     * The board here holds only this turn's active tiles; the chosen rack tile must end up on the
     * chosen field, even when that field already held one of this turn's tiles.
     */
    private void playTest1(int numberOfPlays) throws GameException {
        //Used when the board is empty.
        for(int i = 0; i < numberOfPlays; i++){
            // Once the whole rack is on the board, clear pulls the active tiles back into hand
            // (clearTest1 expects seven afterwards), so the loop can go on playing.
            if (game.getPlayers().getMyPlayer().getTiles() == 0) {
                game.clear();
            }
            int x = rnd.nextInt(15);
            int y = rnd.nextInt(15);
            // Slot index 0 to 6; slots emptied by earlier plays read as null.
            int r = rnd.nextInt(7);
            Tile t;
            t = game.getPlayers().getMyPlayer().getRack().get(r);
            // An empty slot or a blank cannot be placed with play, so the expected result falls
            // back to the field's current content, meaning the field must stay unchanged.
            if(t == null || t.hexValue().equals("&#32;"))
                t = game.getPlayingField().get(x,y).get();
            game.play(x, y, r);
            assertEquals(game.getPlayingField().get(x,y).get(),t);
        }
        // Returns this turn's tiles to hand so the next scenario starts with a full rack.
        game.clear();
    }

    /**
     * Once the three tiles are sent and pending, every play attempt must leave its target field
     * unchanged.
     */
    private void playTest2(int numberOfPlays) throws GameException {
        //Used when at least one tile is active or pending on the board.
        game.getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        // Fixed tiles in slots 0 to 2 make the opening deterministic: the middle field (7,7) is
        // played first, then its left and right neighbours, forming a row of three.
        game.getPlayers().getMyPlayer().getRack().set(1, new Tile("B", 1));
        game.getPlayers().getMyPlayer().getRack().set(2, new Tile("C", 1));
        game.play(7,7,0);
        game.play(6,7,1);
        game.play(8,7,2);
        try{
            // After send the three tiles are pending (sendAndSendCancelTest1 checks this), which
            // is the state the loop below needs.
            game.send();
        }catch (GameException e){
            fail(e.toString());
        }
        for(int i = 0; i < numberOfPlays; i++){
            if (game.getPlayers().getMyPlayer().getTiles() == 0) {
                game.clear();
            }
            int x = rnd.nextInt(15);
            int y = rnd.nextInt(15);
            int r = rnd.nextInt(7);
            Tile t;
            // The expected value is whatever the field holds before the call, so any change play
            // makes fails the assertion.
            t = game.getPlayingField().get(x,y).get();
            game.play(x, y, r);
            assertEquals(game.getPlayingField().get(x,y).get(),t);
        }
        // sendCancel has to come before clear: clearTest2 shows that clear leaves a pending hand
        // untouched, so the three sent tiles would otherwise stay on the board.
        game.sendCancel();
        game.clear();
    }

    /**
     * Sending and then calling playingField.accepted() turns the three opening tiles inactive;
     * random plays then meet inactive, active and empty fields.
     */
    private void playTest3(int numberOfPlays) throws GameException {
        //Used when no tiles are pending but at least one tile is active on the board.
        game.getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        game.getPlayers().getMyPlayer().getRack().set(1, new Tile("B", 1));
        game.getPlayers().getMyPlayer().getRack().set(2, new Tile("C", 1));
        game.play(7,7,0);
        game.play(6,7,1);
        game.play(8,7,2);
        try{
            game.send();
        }catch (GameException e){
            fail(e.toString());
        }
        game.playingField.accepted();
        game.fillHand(game.getPlayers().getMyPlayer());
        for(int i = 0; i < numberOfPlays; i++){
            if (game.getPlayers().getMyPlayer().getTiles() == 0) {
                game.clear();
            }
            int x = rnd.nextInt(15);
            int y = rnd.nextInt(15);
            int r = rnd.nextInt(7);
            Tile t;
            // rackPiece keeps the slot's tile on its own because t may be re-pointed at the board
            // tile below.
            Tile rackPiece = game.getPlayers().getMyPlayer().getRack().get(r);
            t = game.getPlayers().getMyPlayer().getRack().get(r);
            if(t == null || t.hexValue().equals("&#32;"))
                t = game.getPlayingField().get(x,y).get();
            game.play(x, y, r);
            if(game.getPlayingField().get(x,y).getTileState() == TileState.INACTIVE){ // Checks that the tile stayed in hand if the field already held an inactive tile.
                // t now names the inactive tile, so the final assertion checks that the field kept
                // its original tile while rackPiece is confirmed to be still in hand.
                t = game.getPlayingField().get(x,y).get();
                assertTrue(game.getPlayers().getMyPlayer().getRack().contains(rackPiece));
            }
            assertEquals(game.getPlayingField().get(x,y).get(),t);
        }
        game.clear();
    }

    /**
     * With every slot holding a blank, play must refuse each one: the field keeps its content and
     * the blank stays in the rack.
     */
    private void playTest4(int numberOfPlays) throws GameException {
        //Used when the hand holds only blank tiles.
        ArrayList<Tile> rack = game.getPlayers().getMyPlayer().getRack();
        for(int i = 0; i < rack.size(); i++){
            // Seven new tiles with value 0 and hexValue "&#32;" replace the dealt rack.
            rack.set(i, new Tile("&#32;", 0));
        }
        for(int i = 0; i < numberOfPlays; i++){
            if (game.getPlayers().getMyPlayer().getTiles() == 0) {
                game.clear();
            }
            int x = rnd.nextInt(15);
            int y = rnd.nextInt(15);
            int r = rnd.nextInt(7);
            Tile t;
            t = game.getPlayers().getMyPlayer().getRack().get(r);
            // Only a null slot triggers the fallback; a blank stays in t so the check below can
            // look for that exact tile in the rack.
            if(t == null)
                t = game.getPlayingField().get(x,y).get();
            // Records the field before the call so a refused play can be shown to leave it
            // untouched.
            Tile boardPiece = game.getPlayingField().get(x,y).get();
            game.play(x, y, r);
            if(t != null && t.hexValue().equals("&#32;")){ // Checks that the blank tile returned to hand.
                assertEquals(game.getPlayingField().get(x,y).get(),boardPiece);
                assertTrue(game.getPlayers().getMyPlayer().getRack().contains(t));
            } else {
                // Reached only when the slot was null, so the field must still hold what it held
                // before.
                assertEquals(game.getPlayingField().get(x,y).get(),t);
            }
        }
        game.clear();
    }

    /**
     * Repeats playTest's four board states, but places tiles through playJoker, which also takes a
     * letter for a blank.
     */
    @Test
    public void playJokerTest(){
        try{
            playJokerTest1(5000);
        }catch (GameException e){
            fail(e.toString());
        }
        try{
            playJokerTest2(50);
        }catch (GameException e){
            fail(e.toString());
        }
        try{
            playJokerTest3(5000);
        }catch (GameException e){
            fail(e.toString());
        }
        try{
            playJokerTest4(50);
        }catch (GameException e){
            fail(e.toString());
        }

    }

    /**
     * On a board holding only active tiles, each blank played through playJoker must land on the
     * field carrying the chosen letter.
     */
    private void playJokerTest1(int numberOfPlays) throws GameException {
        // used for trying to play jokers onto the board.
        ArrayList<Tile> rack = game.getPlayers().getMyPlayer().getRack();
        for(int i = 0; i < rack.size(); i++){
            rack.set(i, new Tile("&#32;", 0));
        }
        for(int i = 0; i < numberOfPlays; i++){
            if (game.getPlayers().getMyPlayer().getTiles() == 0) {
                game.clear();
            }
            int x = rnd.nextInt(15);
            int y = rnd.nextInt(15);
            int r = rnd.nextInt(7);
            // nextInt(26) gives 0 to 25, and adding 65 gives the character codes 'A' to 'Z'; for
            // example 2 becomes 67, the letter "C".
            String h = "" + (char) (rnd.nextInt(26) + 65);
            Tile t;
            t = game.getPlayers().getMyPlayer().getRack().get(r);
            if(t == null)
                t = game.getPlayingField().get(x,y).get();
            game.playJoker(x, y, r,""+h);
            if(t != null && t.hexValue().equals("&#32;")){ // Checks that the joker was placed with the chosen letter.
                // The placed tile's hexValue only has to contain the letter, not equal it, so
                // other marking the game adds to a played blank is allowed.
                assertTrue(game.getPlayingField().get(x, y).get().hexValue().contains(h));
            } else {
                // A null slot means nothing was placed, so the field must keep its earlier
                // content.
                assertEquals(game.getPlayingField().get(x,y).get(),t);
            }
        }
        game.clear();
    }

    /**
     * With the three tiles pending, playJoker must leave every field unchanged whatever the chosen
     * slot holds.
     */
    private void playJokerTest2(int numberOfPlays) throws GameException {
        // used for trying to play a joker when at least one tile is active or pending on the board.
        game.getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        game.getPlayers().getMyPlayer().getRack().set(1, new Tile("B", 1));
        game.getPlayers().getMyPlayer().getRack().set(2, new Tile("C", 1));
        game.play(7,7,0);
        game.play(6,7,1);
        game.play(8,7,2);
        try{
            game.send();
        }catch (GameException e){
            fail(e.toString());
        }
        for ( int i = 0; i < numberOfPlays; i++) {
            if (game.getPlayers().getMyPlayer().getTiles() == 0) {
                game.clear();
            }
            int x = rnd.nextInt(15);
            int y = rnd.nextInt(15);
            int r = rnd.nextInt(7);
            String h = "" + (char)(rnd.nextInt(26) + 65);
            Tile t;
            t = game.getPlayingField().get(x,y).get();
            game.playJoker(x, y, r, h);

                assertEquals(game.getPlayingField().get(x,y).get(),t);

        }
        // Cancels the pending send before clear, so the three tiles come back into hand for the
        // next scenario.
        game.sendCancel();
        game.clear();
    }

    /**
     * Fills the rack with blanks, then A, B and C overwrite slots 0 to 2, so after the opening
     * plays and acceptance the hand holds only four blanks beside three inactive tiles.
     */
    private void playJokerTest3(int numberOfPlays) throws GameException {
        // used for trying to play a joker when no tiles are pending but at least one tile is active on the board.
        ArrayList<Tile> rack = game.getPlayers().getMyPlayer().getRack();
        for(int i = 0; i < rack.size(); i++){
            rack.set(i, new Tile("&#32;", 0));
        }
        game.getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        game.getPlayers().getMyPlayer().getRack().set(1, new Tile("B", 1));
        game.getPlayers().getMyPlayer().getRack().set(2, new Tile("C", 1));
        game.play(7,7,0);
        game.play(6,7,1);
        game.play(8,7,2);
        try{
            game.send();
            game.playingField.accepted();
        }catch (GameException e){
            fail(e.toString());
        }

        for(int i = 0; i < numberOfPlays; i++){
            if (game.getPlayers().getMyPlayer().getTiles() == 0) {
                game.clear();
            }
            int x = rnd.nextInt(15);
            int y = rnd.nextInt(15);
            int r = rnd.nextInt(7);
            String h = "" + (char) (rnd.nextInt(26) + 65);
            // Hand size before the call, used below to show that a refused blank stayed in hand.
            int piecesOnHand = game.getPlayers().getMyPlayer().getTiles();
            Tile t;
            t = game.getPlayers().getMyPlayer().getRack().get(r);
            if(t == null)
                t = game.getPlayingField().get(x,y).get();
            game.playJoker(x, y, r,h);
            if(game.getPlayingField().get(x,y).getTileState() == TileState.INACTIVE){ // Checks that the tile stayed in hand if the field already held an inactive tile.
                t = game.getPlayingField().get(x,y).get();
                // After a refused play every hand tile must still be a blank and none may be
                // missing: the blank count afterwards must equal the hand size before, e.g. 4
                // before and 4 blanks after leaves 0.
                for(Tile tile : game.getPlayers().getMyPlayer().getRack()){
                    if(tile != null)
                    if(tile.hexValue().equals("&#32;"))
                        piecesOnHand--;
                }
                assertEquals(0,piecesOnHand);
            }
            if(t != null && t.hexValue().equals("&#32;")){ // Checks that the joker was placed with the chosen letter.
                // A blank that was placed must carry the chosen letter in its hexValue.
                assertTrue(game.getPlayingField().get(x, y).get().hexValue().contains(h));
            } else {
                assertEquals(game.getPlayingField().get(x,y).get(),t);
            }
        }
        game.clear();
    }

    /**
     * With seven A tiles and no blank, playJoker must change neither the board nor any rack slot.
     */
    private void playJokerTest4(int numberOfPlays) throws GameException {
        // used for trying to play a joker when no jokers are on your hand
        ArrayList<Tile> rack = game.getPlayers().getMyPlayer().getRack();
        for(int i = 0; i < rack.size(); i++){
            rack.set(i, new Tile("A", 1));
        }
        for(int i = 0; i < numberOfPlays; i++){
            if (game.getPlayers().getMyPlayer().getTiles() == 0) {
                game.clear();
            }
            int x = rnd.nextInt(15);
            int y = rnd.nextInt(15);
            int r = rnd.nextInt(7);
            String h = "" + (char) (rnd.nextInt(26) + 65);
            Tile t;
            t = game.getPlayingField().get(x,y).get();
            game.playJoker(x, y, r,""+h);
            assertEquals(game.getPlayingField().get(x,y).get(),t);
            for(int j = 0; j<7;j++){ // Checks that the contents of the players' hand has not changed.
                assertEquals("A", (game.getPlayers().getMyPlayer().getRack().get(j)).hexValue());
            }
        }
        game.clear();
    }

    /**
     * Runs three playFromField scenarios: active tiles only, pending tiles, and inactive tiles
     * mixed with active ones.
     */
    @Test
    public void playFromFieldTest(){
        try{
            playFromFieldTest1(500000);
        }catch (GameException e){
            fail(e.toString());
        }
        try{
            playFromFieldTest2(5000);
        }catch (GameException e){
            fail(e.toString());
        }
        try{
            playFromFieldTest3(500000);
        }catch (GameException e){
            fail(e.toString());
        }
    }

    private Field playRandomTileFromHandToField() throws GameException { // Play a random tile from hand and return the field the tile was placed
        int x = rnd.nextInt(15);
        int y = rnd.nextInt(15);
        int r = rnd.nextInt(7);
        String h = "" + (char) (rnd.nextInt(26) + 65);
        // Redraws coordinates until an empty field turns up; this needs at least one empty field,
        // which holds since only a few dozen tiles ever reach the 225 fields.
        while (true) {
            if (game.getPlayingField().get(x, y).get() == null) {
                break;
            } else {
                x = rnd.nextInt(15);
                y = rnd.nextInt(15);
            }
        }
        // Walks the slots cyclically from r until one is occupied; e.g. r = 5 with slots 5 and 6
        // empty steps to 6, then 7 wraps to 0. This needs a tile in hand, so callers only call
        // while getTiles() > 0.
        while (true) {
            if (game.getPlayers().getMyPlayer().getRack().get(r) == null) {
                if (++r == 7) {
                    r = 0;
                }
            } else {
                break;
            }
        }
        // A blank goes through playJoker with the random letter; any other tile goes through play.
        if (game.getPlayers().getMyPlayer().getRack().get(r).hexValue().equals("&#32;")) {
            game.playJoker(x, y, r, h);
        } else {
            game.play(x, y, r);
        }
        // Returns the field rather than the tile; the callers here ignore it.
        return game.getPlayingField().get(x, y);
    }

    /**
     * With active tiles only, playFromField must swap the two fields' contents, including moving
     * onto an empty field or naming the same field twice, and must return nothing to hand.
     */
    private void playFromFieldTest1(int numberOfPlays) throws GameException {
        for(int i = 0; i < numberOfPlays; i++){
            // Only runs in the first round: the hand is empty afterwards and swapping keeps it
            // empty, so later rounds keep moving the same seven tiles around.
            while(game.getPlayers().getMyPlayer().getTiles() > 0){
                playRandomTileFromHandToField();
            }
            int x1 = rnd.nextInt(15);
            int y1 = rnd.nextInt(15);
            int x2 = rnd.nextInt(15);
            int y2 = rnd.nextInt(15);
            Tile t1 = game.getPlayingField().get(x1, y1).get();
            Tile t2 = game.getPlayingField().get(x2, y2).get();
            game.playFromField(x1,y1,x2,y2);
            // Crossed check: the source's tile must now be at the target and the target's former
            // content at the source; when both coordinates match the swap leaves the field as it
            // was.
            assertEquals(t1,game.getPlayingField().get(x2,y2).get());
            assertEquals(t2,game.getPlayingField().get(x1,y1).get());
            assertEquals(0,game.getPlayers().getMyPlayer().getTiles());
        }
        game.clear();
    }

    /**
     * With the three tiles pending, playFromField must move nothing, and the hand stays at four,
     * the seven dealt minus the three sent.
     */
    private void playFromFieldTest2(int numberOfPlays) throws GameException { // Testing when at least one tile is active or pending
        game.getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        game.getPlayers().getMyPlayer().getRack().set(1, new Tile("B", 1));
        game.getPlayers().getMyPlayer().getRack().set(2, new Tile("C", 1));
        game.play(7,7,0);
        game.play(6,7,1);
        game.play(8,7,2);
        try{
            game.send();
        }catch (GameException e){
            fail(e.toString());
        }
        for(int i = 0; i < numberOfPlays; i++){
            int x1 = rnd.nextInt(15);
            int y1 = rnd.nextInt(15);
            int x2 = rnd.nextInt(15);
            int y2 = rnd.nextInt(15);
            Tile t1 = game.getPlayingField().get(x1, y1).get();
            Tile t2 = game.getPlayingField().get(x2, y2).get();
            game.playFromField(x1,y1,x2,y2);
            assertEquals(t1,game.getPlayingField().get(x1,y1).get());
            assertEquals(t2,game.getPlayingField().get(x2,y2).get());
            assertEquals(4,game.getPlayers().getMyPlayer().getTiles());
        }
        game.sendCancel();
        game.clear();
    }

    /**
     * After acceptance the board mixes three inactive tiles with active tiles played from the
     * remaining four in hand.
     */
    private void playFromFieldTest3(int numberOfPlays) throws GameException { // Testing when no tiles are pending
        game.getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        game.getPlayers().getMyPlayer().getRack().set(1, new Tile("B", 1));
        game.getPlayers().getMyPlayer().getRack().set(2, new Tile("C", 1));
        game.play(7,7,0);
        game.play(6,7,1);
        game.play(8,7,2);
        try{
            game.send();
            game.playingField.accepted();
        }catch (GameException e){
            fail(e.toString());
        }
        for(int i = 0; i < numberOfPlays; i++){
            // Plays out the hand each round, including any tiles a previous move sent back to
            // hand, so every move below starts with an empty hand.
            while(game.getPlayers().getMyPlayer().getTiles() > 0){
                playRandomTileFromHandToField();
            }
            int x1 = rnd.nextInt(15);
            int y1 = rnd.nextInt(15);
            int x2 = rnd.nextInt(15);
            int y2 = rnd.nextInt(15);
            Tile t1 = game.getPlayingField().get(x1, y1).get();
            // Each field's state is recorded before the move because playFromField may change it.
            boolean i1 = false, a1 = false;
            if(game.getPlayingField().get(x1, y1).getTileState() == TileState.INACTIVE)
                i1 = true;
            if(game.getPlayingField().get(x1, y1).getTileState() == TileState.ACTIVE) {
                a1 = true;
            }
            Tile t2 = game.getPlayingField().get(x2, y2).get();
            boolean i2 = false, a2 = false;
            if(game.getPlayingField().get(x2, y2).getTileState() == TileState.INACTIVE)
                i2 = true;
            if(game.getPlayingField().get(x2, y2).getTileState() == TileState.ACTIVE)
                a2 = true;

            game.playFromField(x1,y1,x2,y2);
            int tiles = 0;
            // When either field is inactive no swap is expected: active tiles on either side go
            // back to hand and leave their field empty, while inactive or empty fields keep their
            // content. Example: active source and inactive target give a null source, an unchanged
            // target and tiles = 1.
            if(i1 || i2){ // Checks that active tiles moved onto an inactive field went back to hand.
                if(a1){
                    assertEquals(null,game.getPlayingField().get(x1,y1).get());
                    tiles++;
                } else {
                    assertEquals(t1,game.getPlayingField().get(x1,y1).get());
                }
                if(a2){
                    assertEquals(null,game.getPlayingField().get(x2,y2).get());
                    tiles++;
                } else {
                    assertEquals(t2,game.getPlayingField().get(x2,y2).get());
                }
            }
            // Without an inactive field tiles stays 0, so a swap among active or empty fields must
            // keep the hand empty; otherwise the hand must hold exactly the returned tiles.
            assertEquals(tiles,game.getPlayers().getMyPlayer().getTiles());
        }
        game.clear();
    }

    /**
     * Runs three returnToHand scenarios: active tiles only, pending tiles, and inactive tiles
     * mixed with active ones.
     */
    @Test
    public void returnToHandTest(){
        try{ // Testing when no tiles are active or pending
            returnToHandTest1(1000);
        } catch (GameException e){
            fail(e.toString());
        }
        try{ // Testing when at least one tile is active or pending
            returnToHandTest2(20);
        } catch (GameException e){
            fail(e.toString());
        }
        try{ // Testing when no tiles are pending
            returnToHandTest3(5000);
        } catch (GameException e){
            fail(e.toString());
        }

    }

    /**
     * handPlays counts rounds in which a full hand is emptied onto the board; the random
     * returnToHand calls in between draw tiles back until the hand is full again.
     */
    private void returnToHandTest1(int handPlays) throws GameException {
        int i = 0;
        while(i < handPlays){
            // The hand is full at the start and again once enough tiles have come back; only then
            // is it emptied and a round counted.
            if(game.getPlayers().getMyPlayer().getTiles() == 7){
                while(game.getPlayers().getMyPlayer().getTiles() > 0){
                    playRandomTileFromHandToField();
                }
                i++;
            }
            int x = rnd.nextInt(15);
            int y = rnd.nextInt(15);
            Tile t1 = game.getPlayingField().get(x, y).get();
            int tiles = game.getPlayers().getMyPlayer().getTiles();
            // Blanks in hand before the call, compared with the count afterwards below.
            int jokers = 0;
            for(Tile t : game.getPlayers().getMyPlayer().getRack()){
                if(t != null)
                if(t.hexValue().equals("&#32;"))
                    jokers++;
            }
            game.returnToHand(x,y);
            if(t1 != null) {
                if (t1.hexValue().contains("&nbsp")) { // Checks that blank tiles are returned as blank tiles.
                    for(Tile t : game.getPlayers().getMyPlayer().getRack()){
                        if(t != null)
                        if(t.hexValue().equals("&#32;"))
                            jokers++;
                    }
                    // A returned placed blank comes back as a blank, so the count after is one
                    // higher and before plus after is 2j+1, always odd; e.g. 1 before and 2 after
                    // give 3.
                    assertEquals(jokers % 2, 1);
                } else {
                    // Any other tile must come back as the same object.
                    assertTrue(game.getPlayers().getMyPlayer().getRack().contains(t1));
                }
                // A returned tile raises the hand by one; an empty field leaves it unchanged.
                assertEquals(tiles + 1, game.getPlayers().getMyPlayer().getTiles());
            } else {
                assertEquals(tiles, game.getPlayers().getMyPlayer().getTiles());
            }
        }
        game.clear();
    }

    /**
     * With the three tiles pending, returnToHand must leave them on the board.
     */
    private void returnToHandTest2(int handPlays) throws GameException { // Testing when at least one tile is active or pending
        game.getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        game.getPlayers().getMyPlayer().getRack().set(1, new Tile("B", 1));
        game.getPlayers().getMyPlayer().getRack().set(2, new Tile("C", 1));
        game.play(7,7,0);
        game.play(6,7,1);
        game.play(8,7,2);
        try{
            game.send();
        }catch (GameException e){
            fail(e.toString());
        }
        for(int i = 0; i < handPlays; i++){
            if(game.getPlayers().getMyPlayer().getTiles() == 0){
                game.clear();
            }
            // x from 6 to 8 with y fixed at 7 targets exactly the three pending tiles.
            int x = rnd.nextInt(3)+6;
            int y = 7;
            Tile t1 = game.getPlayingField().get(x, y).get();
            game.returnToHand(x,y);
            assertEquals(game.getPlayingField().get(x,y).get(),t1);
            // Four in hand: seven dealt minus the three sent, with none coming back.
            assertEquals(4,game.getPlayers().getMyPlayer().getTiles());
        }
        game.sendCancel();
        game.clear();
    }

    /**
     * After acceptance, the three put calls raise the hand from four to seven, so the loop's first
     * round plays it out at once; inactive tiles must then refuse to return.
     */
    private void returnToHandTest3(int handPlays) throws GameException { // Testing when no tiles are pending but at least one tile is active
        game.getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        game.getPlayers().getMyPlayer().getRack().set(1, new Tile("B", 1));
        game.getPlayers().getMyPlayer().getRack().set(2, new Tile("C", 1));
        game.play(7,7,0);
        game.play(6,7,1);
        game.play(8,7,2);
        try{
            game.send();
            game.getPlayingField().accepted();
            game.getPlayers().getMyPlayer().put(new Tile("A", 1));
            game.getPlayers().getMyPlayer().put(new Tile("B", 1));
            game.getPlayers().getMyPlayer().put(new Tile("C", 1));
        }catch (GameException e){
            fail(e.toString());
        }
        int i = 0;
        while(i < handPlays){
            if(game.getPlayers().getMyPlayer().getTiles() == 7){
                while(game.getPlayers().getMyPlayer().getTiles() > 0){
                    playRandomTileFromHandToField();
                }
                i++;
            }
            int x = rnd.nextInt(15);
            int y = rnd.nextInt(15);
            Tile t1 = game.getPlayingField().get(x, y).get();
            boolean i1 = false;
            if(game.getPlayingField().get(x, y).getTileState() == TileState.INACTIVE)
                i1 = true;
            int tiles = game.getPlayers().getMyPlayer().getTiles();
            int jokers = 0;
            for(Tile t : game.getPlayers().getMyPlayer().getRack()){
                if(t != null)
                if(t.hexValue().equals("&#32;"))
                    jokers++;
            }

            game.returnToHand(x,y);
            if(t1 != null) {
                // Only a non-inactive tile returns to hand; inactive and empty fields leave both
                // the board and the hand unchanged.
                if(!i1) {
                    if (t1.hexValue().contains("&nbsp")) {
                        for(Tile t : game.getPlayers().getMyPlayer().getRack()){
                            if (t != null)
                                if (t.hexValue().equals("&#32;"))
                                    jokers++;
                        }
                        assertEquals(jokers % 2, 1);
                    } else {
                        assertTrue(game.getPlayers().getMyPlayer().getRack().contains(t1));
                    }
                    assertEquals(tiles + 1, game.getPlayers().getMyPlayer().getTiles());
                } else { // Checks that the inactive tiles on the board did not return to hand.
                    assertEquals(t1, game.getPlayingField().get(x, y).get());
                    assertEquals(tiles, game.getPlayers().getMyPlayer().getTiles());
                }
            } else { // Checks that nothing happened to board or hand with a returnToHand on a null field.
                assertEquals(tiles, game.getPlayers().getMyPlayer().getTiles());
            }
        }
        game.clear();
    }

    @Test
    public void shuffleTest(){
        ArrayList<Tile> rackCopy;
        for(int i = 0; i < 1000; i++){
            // ArrayList.clone gives a shallow copy, a new list holding the same Tile objects, so
            // reordering the rack afterwards does not reorder the copy.
            rackCopy = (ArrayList<Tile>) game.getPlayers().getMyPlayer().getRack().clone();
            try{
                game.shuffle();
            }catch (GameException e){
                fail(e.toString());
            }
            // The copy holds the same tiles, so this fails when the order is unchanged.
            assertFalse(rackCopy.equals(game.getPlayers().getMyPlayer().getRack()));
        }
    }

    /**
     * Runs three clear scenarios: active tiles only, pending tiles, and inactive tiles mixed with
     * active ones.
     */
    @Test
    public void clearTest(){
        try{ // Testing when no tiles are active or pending on the board.
            clearTest1(1000);
        }catch (GameException e){
            fail(e.toString());
        }
        try{ // Testing when at least one tile is active or pending on the board.
            clearTest2(50);
        }catch (GameException e){
            fail(e.toString());
        }
        try{ // Testing when no tiles are pending but at least one tile is active on the board.
            clearTest3(1000);
        }catch (GameException e){
            fail(e.toString());
        }
    }

    /**
     * Each round empties the hand onto the board, clears, checks that every field is empty with
     * its bonus unspent, then rebuilds the game.
     */
    private void clearTest1(int numberOfClears) throws GameException {
        for(int i = 0; i < numberOfClears; i++){
            while(game.getPlayers().getMyPlayer().getTiles() > 0){
                playRandomTileFromHandToField();
            }
            assertEquals(0,game.getPlayers().getMyPlayer().getTiles());
            // Every tile on the board is active here, so clear must bring all seven back into
            // hand.
            game.clear();
            assertEquals(7,game.getPlayers().getMyPlayer().getTiles());
            for(ArrayList<Field> column : game.getPlayingField().getFields()){
                for(Field f : column){
                    assertEquals(f.getTileState(),TileState.EMPTY);
                    assertEquals(f.getBonusState(),BonusState.UNSPENT);
                }
            }
            // Rebuilds the game so each round starts with a new bag and a full rack.
            constructor();
        }
    }

    /**
     * clear must leave pending tiles where they are: the hand stays at four before and after every
     * call.
     */
    private void clearTest2(int numberOfClears) throws GameException { // Testing when at least one tile is active or pending
        game.getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        game.getPlayers().getMyPlayer().getRack().set(1, new Tile("B", 1));
        game.getPlayers().getMyPlayer().getRack().set(2, new Tile("C", 1));
        game.play(7,7,0);
        game.play(6,7,1);
        game.play(8,7,2);
        try{
            game.send();
        }catch (GameException e){
            fail(e.toString());
        }
        for(int i = 0; i < numberOfClears; i++){
            assertEquals(4,game.getPlayers().getMyPlayer().getTiles());
            game.clear();
            assertEquals(4,game.getPlayers().getMyPlayer().getTiles());
        }
        // No sendCancel here; rebuilding the game discards the pending state instead.
        constructor();
    }

    /**
     * After acceptance and three put calls the hand is back to seven, and each round plays between
     * none and all of it before clearing.
     */
    private void clearTest3(int numberOfClears) throws GameException { // Testing when no tiles are pending but at least one tile is active
        game.getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        game.getPlayers().getMyPlayer().getRack().set(1, new Tile("B", 1));
        game.getPlayers().getMyPlayer().getRack().set(2, new Tile("C", 1));
        game.play(7,7,0);
        game.play(6,7,1);
        game.play(8,7,2);
        try{
            game.send();
            game.getPlayingField().accepted();
            game.getPlayers().getMyPlayer().put(new Tile("A", 1));
            game.getPlayers().getMyPlayer().put(new Tile("B", 1));
            game.getPlayers().getMyPlayer().put(new Tile("C", 1));
        }catch (GameException e){
            fail(e.toString());
        }
        for(int i = 0; i < numberOfClears; i++){
            // t runs from 0 to 7, and the helper always finds a tile because each round starts
            // with seven in hand.
            int t = rnd.nextInt(8);
            for(int j = 0; j < t; j++) {
                playRandomTileFromHandToField();
            }
            // For example t = 3 leaves 4 in hand; clear then returns those three active tiles to
            // reach 7, while the inactive opening tiles stay on the board.
            assertEquals(7 - t,game.getPlayers().getMyPlayer().getTiles());
            game.clear();
            assertEquals(7,game.getPlayers().getMyPlayer().getTiles());
        }
        constructor();
    }

    /**
     * Runs three send and sendCancel sequences, each on freshly played tiles at (6,7), (7,7) and
     * (8,7).
     */
    @Test
    public void sendAndSendCancelTest(){
        try{
            sendAndSendCancelTest1(50);
        } catch (GameException e){
            fail(e.toString());
        }
        try{
            sendAndSendCancelTest2(50);
        } catch (GameException e){
            fail(e.toString());
        }
        try{
            sendAndSendCancelTest3(50);
        } catch (GameException e){
            fail(e.toString());
        }
    }

    /**
     * One send and one sendCancel move the three tiles from ACTIVE to PENDING and back, repeated
     * 50 times on the same tiles.
     */
    private void sendAndSendCancelTest1(int numberOfTests) throws GameException {
        game.getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        game.getPlayers().getMyPlayer().getRack().set(1, new Tile("B", 1));
        game.getPlayers().getMyPlayer().getRack().set(2, new Tile("C", 1));
        game.play(7,7,0);
        game.play(6,7,1);
        game.play(8,7,2);
        int i = 0;
        while (i < numberOfTests){
            try {
                assertEquals(TileState.ACTIVE, game.getPlayingField().get(6, 7).getTileState());
                assertEquals(TileState.ACTIVE, game.getPlayingField().get(7, 7).getTileState());
                assertEquals(TileState.ACTIVE, game.getPlayingField().get(8, 7).getTileState());

                game.send();

                // Checks that the played tiles have become pending.
                assertEquals(TileState.PENDING, game.getPlayingField().get(6, 7).getTileState());
                assertEquals(TileState.PENDING, game.getPlayingField().get(7, 7).getTileState());
                assertEquals(TileState.PENDING, game.getPlayingField().get(8, 7).getTileState());

                game.sendCancel();

                // Checks that the pending tiles have become active again.
                assertEquals(TileState.ACTIVE, game.getPlayingField().get(6, 7).getTileState());
                assertEquals(TileState.ACTIVE, game.getPlayingField().get(7, 7).getTileState());
                assertEquals(TileState.ACTIVE, game.getPlayingField().get(8, 7).getTileState());

            } catch (GameException e) {
                fail(e.toString());
            }
            i++;
        }
        // Rebuilds the game so the next sequence starts from a full rack and an empty board.
        constructor();
    }

    /**
     * send and sendCancel set the state rather than count calls: a second send while pending keeps
     * the tiles pending, one cancel after two sends already makes them active, and extra cancels
     * keep them active.
     */
    private void sendAndSendCancelTest2(int numberOfTests) throws GameException {
        game.getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        game.getPlayers().getMyPlayer().getRack().set(1, new Tile("B", 1));
        game.getPlayers().getMyPlayer().getRack().set(2, new Tile("C", 1));
        game.play(7,7,0);
        game.play(6,7,1);
        game.play(8,7,2);
        int i = 0;
        while (i < numberOfTests){
            int j;
            try {
                assertEquals(TileState.ACTIVE, game.getPlayingField().get(6, 7).getTileState());
                assertEquals(TileState.ACTIVE, game.getPlayingField().get(7, 7).getTileState());
                assertEquals(TileState.ACTIVE, game.getPlayingField().get(8, 7).getTileState());

                // sending two times, canceling one time, sending two more times, canceling two times,
                // sending one more time and canceling two times.
                for (j = 0; j < 2; j++) {
                    game.send();
                    assertEquals(TileState.PENDING, game.getPlayingField().get(6, 7).getTileState());
                    assertEquals(TileState.PENDING, game.getPlayingField().get(7, 7).getTileState());
                    assertEquals(TileState.PENDING, game.getPlayingField().get(8, 7).getTileState());
                }

                for (j = 0; j < 1; j++) {
                    game.sendCancel();
                    assertEquals(TileState.ACTIVE, game.getPlayingField().get(6, 7).getTileState());
                    assertEquals(TileState.ACTIVE, game.getPlayingField().get(7, 7).getTileState());
                    assertEquals(TileState.ACTIVE, game.getPlayingField().get(8, 7).getTileState());
                }

                for (j = 0; j < 2; j++) {
                    game.send();
                    assertEquals(TileState.PENDING, game.getPlayingField().get(6, 7).getTileState());
                    assertEquals(TileState.PENDING, game.getPlayingField().get(7, 7).getTileState());
                    assertEquals(TileState.PENDING, game.getPlayingField().get(8, 7).getTileState());
                }

                for (j = 0; j < 2; j++) {
                    game.sendCancel();
                    assertEquals(TileState.ACTIVE, game.getPlayingField().get(6, 7).getTileState());
                    assertEquals(TileState.ACTIVE, game.getPlayingField().get(7, 7).getTileState());
                    assertEquals(TileState.ACTIVE, game.getPlayingField().get(8, 7).getTileState());
                }

                for (j = 0; j < 1; j++) {
                    game.send();
                    assertEquals(TileState.PENDING, game.getPlayingField().get(6, 7).getTileState());
                    assertEquals(TileState.PENDING, game.getPlayingField().get(7, 7).getTileState());
                    assertEquals(TileState.PENDING, game.getPlayingField().get(8, 7).getTileState());
                }

                for (j = 0; j < 2; j++) {
                    game.sendCancel();
                    assertEquals(TileState.ACTIVE, game.getPlayingField().get(6, 7).getTileState());
                    assertEquals(TileState.ACTIVE, game.getPlayingField().get(7, 7).getTileState());
                    assertEquals(TileState.ACTIVE, game.getPlayingField().get(8, 7).getTileState());
                }

            } catch (GameException e) {
                fail(e.toString());
            }
            i++;
        }
        constructor();
    }

    /**
     * Same idea as the previous sequence, but with random repeat counts between 1 and 30 for each
     * run of sends or cancels.
     */
    private void sendAndSendCancelTest3(int numberOfTests) throws GameException {
        game.getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        game.getPlayers().getMyPlayer().getRack().set(1, new Tile("B", 1));
        game.getPlayers().getMyPlayer().getRack().set(2, new Tile("C", 1));
        game.play(7,7,0);
        game.play(6,7,1);
        game.play(8,7,2);
        int i = 0;
        while (i < numberOfTests){
            int j;
            try {
                assertEquals(TileState.ACTIVE, game.getPlayingField().get(6, 7).getTileState());
                assertEquals(TileState.ACTIVE, game.getPlayingField().get(7, 7).getTileState());
                assertEquals(TileState.ACTIVE, game.getPlayingField().get(8, 7).getTileState());

                // sending a random number of times, canceling one time, sending multiple times, canceling multiple times,
                // sending one time and canceling multiple times.
                for (j = 0; j < rnd.nextInt(30) + 1; j++) {
                    game.send();
                    assertEquals(TileState.PENDING, game.getPlayingField().get(6, 7).getTileState());
                    assertEquals(TileState.PENDING, game.getPlayingField().get(7, 7).getTileState());
                    assertEquals(TileState.PENDING, game.getPlayingField().get(8, 7).getTileState());

                }

                for (j = 0; j < 1; j++) {
                    game.sendCancel();
                    assertEquals(TileState.ACTIVE, game.getPlayingField().get(6, 7).getTileState());
                    assertEquals(TileState.ACTIVE, game.getPlayingField().get(7, 7).getTileState());
                    assertEquals(TileState.ACTIVE, game.getPlayingField().get(8, 7).getTileState());
                }

                // The bound is redrawn each time the condition is checked, so the run length is
                // not one fixed draw; it still runs at least once because the first check compares
                // 0 with a bound of at least 1.
                for (j = 0; j < rnd.nextInt(30) + 1; j++) {
                    game.send();
                    assertEquals(TileState.PENDING, game.getPlayingField().get(6, 7).getTileState());
                    assertEquals(TileState.PENDING, game.getPlayingField().get(7, 7).getTileState());
                    assertEquals(TileState.PENDING, game.getPlayingField().get(8, 7).getTileState());

                }

                for (j = 0; j < rnd.nextInt(30) + 1; j++) {
                    game.sendCancel();
                    assertEquals(TileState.ACTIVE, game.getPlayingField().get(6, 7).getTileState());
                    assertEquals(TileState.ACTIVE, game.getPlayingField().get(7, 7).getTileState());
                    assertEquals(TileState.ACTIVE, game.getPlayingField().get(8, 7).getTileState());
                }

                for (j = 0; j < 1; j++) {
                    game.send();
                    assertEquals(TileState.PENDING, game.getPlayingField().get(6, 7).getTileState());
                    assertEquals(TileState.PENDING, game.getPlayingField().get(7, 7).getTileState());
                    assertEquals(TileState.PENDING, game.getPlayingField().get(8, 7).getTileState());
                }

                for (j = 0; j < rnd.nextInt(30) + 1; j++) {
                    game.sendCancel();
                    assertEquals(TileState.ACTIVE, game.getPlayingField().get(6, 7).getTileState());
                    assertEquals(TileState.ACTIVE, game.getPlayingField().get(7, 7).getTileState());
                    assertEquals(TileState.ACTIVE, game.getPlayingField().get(8, 7).getTileState());
                }

            } catch (GameException e) {
                fail(e.toString());
            }
            i++;
        }
        constructor();
    }

    @Test
    public void peekTest(){

    }

    @Test
    public void shareTest(){

    }

    /**
     * Each helper builds a move and calls isLegalMove; the catch compares the exception message
     * with the expected code and rebuilds the game. A helper that returns normally reaches fail(),
     * whose AssertionError is not a GameException and so ends the test.
     */
    @Test
    public void isLegalMoveTest(){
        try{ // Testing that a single tile off the middle field is not a legal first move.
            isLegalMoveTest1();
        }catch (GameException e){
            assertEquals("2",e.getMessage());
            constructor();
        }
        try{ // Testing that there can be no gap between the played tiles.
            isLegalMoveTest2();
        }catch (GameException e){
            assertEquals("7",e.getMessage());
            constructor();
        }
        try{ // Testing that the played tiles must connect to the tiles already on the board.
            isLegalMoveTest3();
        }catch (GameException e){
            assertEquals("11",e.getMessage());
            constructor();
        }
        try{ // Testing that the played tiles must be placed in a straight line.
            isLegalMoveTest4();
        }catch (GameException e){
            assertEquals("8",e.getMessage());
            constructor();
        }
        // The move in isLegalMoveTest5 must be rejected with the message "1".
        try{
            isLegalMoveTest5();
        }catch (GameException e){
            assertEquals("1",e.getMessage());
            constructor();
        }
        try{ // Testing that a single tile on the middle field is a legal first move.
            isLegalMoveTest6();
        }catch (GameException e){
            // The single middle tile must pass, so any GameException here fails the test.
            fail();
        }
    }

    /**
     * A single tile at (6,7) as the first move, one field left of the middle.
     */
    private void isLegalMoveTest1() throws GameException {
        game.getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        game.play(6,7,0);
        game.isLegalMove();
        fail();
    }

    /**
     * A new tile goes into slot 0 before each play so the same slot feeds all three; (6,7), (7,7)
     * and (9,7) leave (8,7) empty between them.
     */
    private void isLegalMoveTest2() throws GameException {
        game.getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        game.play(6,7,0);
        game.getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        game.play(7,7,0);
        game.getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        game.play(9,7,0);
        game.isLegalMove();
        fail();
    }

    /**
     * After accepting a row on (6,7) to (8,7), a tile at (8,9) sits two rows below (8,7), with
     * (8,8) empty, so it touches no board tile.
     */
    private void isLegalMoveTest3() throws GameException {
        game.getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        game.play(6,7,0);
        game.getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        game.play(7,7,0);
        game.getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        game.play(8,7,0);
        game.send();
        game.getPlayingField().accepted();
        game.getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        game.play(8,9,0);
        game.isLegalMove();
        fail();
    }

    /**
     * (6,7), (7,7), (7,6) and (6,6) form a 2 by 2 square rather than a single row or column.
     */
    private void isLegalMoveTest4() throws GameException {
        game.getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        game.play(6,7,0);
        game.getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        game.play(7,7,0);
        game.getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        game.play(7,6,0);
        game.getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        game.play(6,6,0);
        game.isLegalMove();
        fail();
    }

    /**
     * Two tiles with value 0 played on (6,7) and (7,7); the caller expects this move to be
     * rejected with the message "1".
     */
    private void isLegalMoveTest5() throws GameException {
        game.getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 0));
        game.play(6,7,0);
        game.getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 0));
        game.play(7,7,0);
        game.isLegalMove();
        fail();
    }

    /**
     * The only helper expected to return normally from isLegalMove.
     */
    private void isLegalMoveTest6() throws GameException {
        game.getPlayers().getMyPlayer().getRack().set(0, new Tile("A", 1));
        game.play(7,7,0);
        game.isLegalMove();
    }

    /**
     * A fresh game's latest history entry is %START; after passAck the latest entry must have the
     * move type %PASSACK.
     */
    @Test
    public void passAckTest(){
        assertEquals("%START",game.getHistory().getLatestAction().getMoveType());
        game.passAck();
        assertEquals("%PASSACK",game.getHistory().getLatestAction().getMoveType());
    }

    /**
     * Calls swapAck and expects %SWAPACK.
     */
    @Test
    public void swapAckTest(){
        // Checking %START before the call shows that the later %SWAPACK entry comes from swapAck
        // rather than from construction.
        assertEquals("%START",game.getHistory().getLatestAction().getMoveType());
        game.swapAck();
        assertEquals("%SWAPACK",game.getHistory().getLatestAction().getMoveType());
    }

    /**
     * Calls evalAck and expects the reply words cleared.
     */
    @Test
    public void evalAckTest(){
        // Makes the REPLY list non-empty first, so an empty list afterwards shows evalAck acted on
        // it.
        game.getStoredWords().get(Words.REPLY).add("word");
        game.evalAck();
        assertTrue(game.getStoredWords().get(Words.REPLY).isEmpty());
    }
}

package com.belrovel.belrovel.modelComponents.gameComponents;

import com.belrovel.belrovel.exceptions.FactoryException;
import com.belrovel.belrovel.exceptions.GameEndedException;
import com.belrovel.belrovel.exceptions.GameException;
import com.belrovel.belrovel.modelComponents.actions.Action;
import com.belrovel.belrovel.modelComponents.actions.EvaluationAction;
import com.belrovel.belrovel.modelComponents.actions.FreeAction;
import com.belrovel.belrovel.modelComponents.actions.MajorAction;
import com.belrovel.belrovel.modelComponents.actions.MinorAction;
import com.belrovel.belrovel.modelComponents.actions.PlayAction;
import com.belrovel.belrovel.modelComponents.actions.PokeAction;
import com.belrovel.belrovel.modelComponents.actions.SendAction;
import com.belrovel.belrovel.modelComponents.actions.SwapAction;
import com.belrovel.belrovel.modelComponents.enumerators.TileState;
import com.belrovel.belrovel.modelComponents.enumerators.Words;
import com.belrovel.belrovel.util.Copy;
import com.belrovel.belrovel.util.Copyable;
import com.belrovel.belrovel.util.MinPQ;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GamePartition implements Serializable, Copyable {

    protected static final String TAG = "Game";
    private static final long serialVersionUID = 1L;

    protected int id;
    private UpstreamHandler upstreamHandler = new UpstreamHandler();
    private DownstreamHandler downstreamHandler;
    protected Tileset tileset;
    TileBag tileBag;
    protected PlayingField playingField;
    protected HashMap<Words, List<String>> storedWords;
    protected HashMap<Words, List<Integer>> storedPoints;
    protected History history;

    protected GamePartition() {
        downstreamHandler = new DownstreamHandler();
    }

    /**
     * Create a new GamePartition instance.
     *
     * @param myPlayerid Your playerid.
     * @param gameid     The game's id.
     * @param language   Your language.
     * @param playerids  Your players IDs.
     * @param names      Your players names.
     */
    GamePartition(int myPlayerid, int gameid, Tileset language, ArrayList<Integer> playerids, ArrayList<String> names) {
        downstreamHandler = new DownstreamHandler();
        PlayerList players = new PlayerList(myPlayerid);
        for (int i = 0; i < playerids.size(); i++) {
            players.add(new Player(playerids.get(i), names.get(i)));
        }
        this.tileset = language;
        this.id = gameid;
        tileBag = new TileBag(language, gameid);
        playingField = new PlayingField(null);
        storedWords = new HashMap<>();
        storedWords.put(Words.YOUR, new ArrayList<>());
        storedWords.put(Words.SENT, new ArrayList<>());
        storedWords.put(Words.REPLY, new ArrayList<>());
        storedWords.put(Words.EVAL, new ArrayList<>());
        storedWords.put(Words.WORK, new ArrayList<>());
        storedWords.put(Words.LATEST, new ArrayList<>());
        storedPoints = new HashMap<>();
        storedPoints.put(Words.YOUR, new ArrayList<>());
        storedPoints.put(Words.SENT, new ArrayList<>());
        storedPoints.put(Words.REPLY, new ArrayList<>());
        storedPoints.put(Words.EVAL, new ArrayList<>());
        storedPoints.put(Words.WORK, new ArrayList<>());
        storedPoints.put(Words.LATEST, new ArrayList<>());
        for (Player p : players) {
            fillHand(p);
        }
        history = new History(players);
        history.addMajorAction("%START", "" + playerids.get(0));
    }

    private GamePartition(int id, Tileset tileset, TileBag tileBag, PlayingField playingField, HashMap<Words, List<String>> storedWords, HashMap<Words, List<Integer>> storedPoints, History history, DownstreamHandler downstreamHandler) {
        this.id = id;
        this.tileset = tileset;
        this.tileBag = tileBag;
        this.playingField = playingField;
        this.storedWords = storedWords;
        this.storedPoints = storedPoints;
        this.history = history;
        this.downstreamHandler = new DownstreamHandler(downstreamHandler);
    }

    /**
     * Get the game's id.
     *
     * @return the game's id
     */
    synchronized int getId() {
        return id;
    }

    /**
     * Get the game's tileset.
     *
     * @return the game's tileset.
     */
    synchronized Tileset getTileset() {
        return tileset;
    }

    /**
     * Get the game's tile bag.
     *
     * @return the tile bag.
     */
    synchronized TileBag getTileBag() {
        return tileBag;
    }

    /**
     * Gets the game's playing field.
     *
     * @return the game's playing field.
     */
    synchronized PlayingField getPlayingField() {
        return playingField;
    }

    /**
     * Gets the game's players.
     *
     * @return the game's players.
     */
    synchronized PlayerList getPlayers() {
        return history.getPlayers();
    }

    /**
     * Gets the game's stored words.
     *
     * @return the game's stored words.
     */
    synchronized HashMap<Words, List<String>> getStoredWords() {
        return storedWords;
    }

    /**
     * Gets the game's stored points.
     *
     * @return the game's stored points.
     */
    synchronized HashMap<Words, List<Integer>> getStoredPoints() {
        return storedPoints;
    }

    /**
     * Gets the game's history.
     *
     * @return the game's history.
     */
    synchronized History getHistory() {
        return history;
    }

    /**
     * Adds tile from rack to field.
     *
     * @param x The x-coordinate.
     * @param y The y-coordinate.
     * @param i The index.
     */
    synchronized void play(int x, int y, int i) throws GameException {
        if (!history.canPerformLocalActions()) {
            throw new GameException("17");
        }

        Player p = myPlayer();
        Tile t = p.take(i);
        // A "&#32;" tile is a blank. It cannot be played as a plain tile, so it goes back to the
        // same rack slot and nothing is placed.
        if (t != null && t.hexValue().equals("&#32;")) {
            p.put(i, t);
            t = null;
        }
        play(x, y, t, p);
    }

    /**
     * Adds a joker from rack to field.
     *
     * @param x    The x-coordinate.
     * @param y    The y-coordinate.
     * @param i The index.
     * @param hex  The Hex value.
     */
    synchronized void playJoker(int x, int y, int i, String hex) throws GameException {
        if (!history.canPerformLocalActions()) {
            throw new GameException("17");
        }

        Player p = myPlayer();
        Tile t = p.take(i);
        if (t != null) {
            if (t.hexValue().equals("&#32;")) {
                // Only a blank may become a joker. The chosen hex is wrapped in "&nbsp" markers
                // with 0 points, and those markers are how a joker is recognised and unwrapped
                // later.
                t = new Tile(("&nbsp" + hex + "&nbsp"), 0);
            } else {
                // A non-blank tile cannot be played as a joker, so it is restored to its slot and
                // nothing is placed.
                p.put(i, t);
                t = null;
            }
        }
        play(x, y, t, p);
    }

    /**
     * Moves a tile from the field to the field.
     *
     * @param x1 Origin tile's x-coordinate.
     * @param y1 Origin tile's y-coordinate.
     * @param x2 Destination tile's x-coordinate.
     * @param y2 Destination tile's y-coordinate.
     */
    synchronized void playFromField(int x1, int y1, int x2, int y2) throws GameException {
        if (!history.canPerformLocalActions()) {
            throw new GameException("17");
        }

        Player p = myPlayer();
        // Both fields are emptied before either placement, so the two tiles swap places. An empty
        // origin leaves a null that play ignores.
        Tile t1 = playingField.take(x1, y1);
        Tile t2 = playingField.take(x2, y2);
        play(x2, y2, t1, p);
        play(x1, y1, t2, p);
    }

    /**
     * Returns a tile to the player's hand (0 index).
     *
     * @param x The x-coordinate.
     * @param y The y-coordinate.
     */
    synchronized void returnToHand(int x, int y) throws GameException {
        returnToHand(x, y, 0);
    }

    /**
     * Returns a tile to the player's hand.
     *
     * @param x     The x-coordinate.
     * @param y     The y-coordinate.
     * @param index The index.
     */
    synchronized void returnToHand(int x, int y, int index) throws GameException {
        if (!history.canPerformLocalActions()) {
            throw new GameException("17");
        }

        myPlayer().put(index, playingField.take(x, y));
        parseResults(playingField.evaluateWords(), Words.YOUR);
    }

    /**
     * Moves tile by index.
     *
     * @param from The current index of the tile.
     * @param to   The new index of the tile.
     */
    synchronized void moveInHand(int from, int to) throws GameException {
        if (!history.canPerformLocalActions()) {
            throw new GameException("17");
        }

        myPlayer().move(from, to);
    }

    /**
     * Shuffle the player's hand.
     */
    synchronized void shuffle() throws GameException {
        if (!history.canPerformLocalActions()) {
            throw new GameException("17");
        }

        myPlayer().shuffle();
    }

    /**
     * Places all of the player's tiles back into his/her hand.
     */
    synchronized void clear() throws GameException {
        if (!history.canPerformLocalActions()) {
            throw new GameException("17");
        }

        while (true) {
            Tile t = playingField.clearOneActive();
            if (t == null) {
                break;
            }
            myPlayer().put(t);
        }

        //Clear out the your words.
        putWords(Words.YOUR, null);
    }

    /**
     * Validates the user's play and marks it as sent on the field.
     */
    synchronized void send() throws GameException {
        if (!history.canPerformLocalActions()) {
            throw new GameException("17");
        }

        // The legality check must run before the field is marked as sent. It throws on an illegal
        // play, leaving the field and words untouched.
        isLegalMove();

        putWords(Words.REPLY, null);

        playingField.send();
    }

    /**
     * Cancels the pending send on the playing field.
     */
    synchronized void sendCancel() throws GameException {
        if (!history.canPerformLocalActions()) {
            throw new GameException("17");
        }

        playingField.canceled();
    }

    /**
     * Peeking at a player's hand; currently does nothing.
     */
    synchronized void peek() {
    }

    /**
     * Sharing a player's hand; currently does nothing.
     */
    synchronized void share() {
    }

    /**
     * Acknowledge that you have passed.
     */
    synchronized void passAck() {
        history.addFreeAction("%PASSACK", "" + myPlayer().id());
    }

    /**
     * Acknowledge that you have swapped.
     */
    synchronized void swapAck() {
        history.addFreeAction("%SWAPACK", "" + myPlayer().id());
    }

    /**
     * Acknowledge that you have accepted or declined
     */
    synchronized void evalAck() {
        putWords(Words.REPLY, null);
    }

    /**
     * Checks whether the play on the field is legal.
     *
     * @throws GameException GameException with appropriate message.
     */
    synchronized void isLegalMove() throws GameException {

        //Parse results of the play in your field.
        parseResults(playingField.evaluateWords(), Words.WORK);

        // The order fixes which error wins when several rules fail. For example, an unconnected
        // but well-oriented play reaches "11" or later, not "7".
        if (!playingField.isStartUsed()) {
            throw new GameException("2");

        } else if (!playingField.isWordConnected() && !playingField.isProperOrientation()) {
            throw new GameException("7");

        } else if (playingField.isWordIsolated()) {
            throw new GameException("11");

        } else if (!playingField.isProperOrientation()) {
            throw new GameException("8");

        } else if (totalPoints(Words.WORK) <= 0) {
            throw new GameException("1");
        }
    }

    GameDataInterface getInterface(int updateNumber) {
        return new GameDataInterface(this, updateNumber);
    }

    @Override
    public GamePartition copy() {
        return new GamePartition(id, tileset.copy(), tileBag.copy(), playingField.copy(), (HashMap<Words, List<String>>) Copy.map(storedWords), (HashMap<Words, List<Integer>>) Copy.map(storedPoints), history.copy(), downstreamHandler.copy());
    }

    //Private helper methods.

    /**
     * Adds a tile to the field at the xy coordinates.
     *
     * @param x The x-coordinate.
     * @param y The y-coordinate.
     * @param t The tile being placed.
     * @param p The player whose turn it is.
     * @return True if play succeeded (not taken) else false.
     */
    private boolean play(int x, int y, Tile t, Player p) {
        // Returns true only when the tile lands on the field. While a send is pending, or when the
        // target holds a non-active tile, the tile goes back to the player's rack instead.
        boolean placed = false;
        if (t != null) {
            if (playingField.isPending()) {
                returnToHand(t, p);
            } else {
                Words w;
                // Only my own placements feed YOUR words, which are then mirrored into WORK. Other
                // players' placements write WORK directly.
                if (p.equals(myPlayer())) {
                    w = Words.YOUR;
                } else {
                    w = Words.WORK;
                }
                // An active tile already on the target goes back to the placing player's rack, and
                // the new tile takes its place.
                if (playingField.get(x, y).get() != null) {
                    if (playingField.get(x, y).getTileState() == TileState.ACTIVE) {
                        p.put(playingField.take(x, y));
                        parseResults(playingField.put(x, y, t), w);
                        if (w == Words.YOUR) {
                            // WORK then points at the same lists as YOUR rather than a copy, so
                            // later changes to one list show in the other.
                            putWords(Words.WORK, Words.YOUR);
                        }
                        placed = true;
                    } else {
                        returnToHand(t, p);
                    }
                } else {
                    parseResults(playingField.put(x, y, t), w);
                    if (w == Words.YOUR) {
                        putWords(Words.WORK, Words.YOUR);
                    }
                    placed = true;
                }
            }
        }
        return placed;
    }

    /**
     * Returns a tile back to the player's rack. The spot used is decided automatically.
     *
     * @param t The tile being returned.
     * @param p The player whose turn it is.
     */
    private void returnToHand(Tile t, Player p) {
        p.put(t);
    }

    /**
     * Store your words and their individual point values.
     *
     * @param data        The results of evaluating your words. NULL values represent break points.
     * @param destination The Words destination for results.
     */
    private void parseResults(ArrayList<String> data, Words destination) {
        // Each word slot starts as an empty word with 0 points. A null entry closes the current
        // word: the string just before it is its point value, and the strings before that are its
        // letters.
        ArrayList<String> words = new ArrayList<>();
        // Example: data ["C","A","T","5",null,"D","O","3"] gives words ["CAT","DO"] and points
        // [5,3]. The last entry is only appended as letters when a later entry shifts it out, so
        // it ends up as the points.
        words.add("");
        ArrayList<Integer> points = new ArrayList<>();
        points.add(0);
        int currentIndex = 0;
        String prevS = "";
        for (String s : data) {
            if (s == null) {
                words.add("");
                // Throws NumberFormatException if the entry before a null is not numeric, for
                // example two nulls in a row leave "0", which parses, but a null first leaves "",
                // which does not.
                points.set(currentIndex, Integer.parseInt(prevS));
                points.add(0);
                // "0" marks a freshly started word, so the next letter does not prepend the
                // previous word's point string.
                prevS = "0";
                currentIndex++;
            } else {
                if (prevS.equals("0")) {
                    prevS = "";
                }
                String currentWord = words.get(currentIndex);
                currentWord += prevS;
                words.set(currentIndex, currentWord);
                prevS = s;
            }
        }
        // Without a trailing null, the final pending string is the last word's points. If data is
        // empty, the result is one empty word with 0 points.
        if (!prevS.equals("")) {
            points.set(currentIndex, Integer.parseInt(prevS));
        }
        storedWords.put(destination, words);
        storedPoints.put(destination, points);
    }

    /**
     * Returns "you".
     *
     * @return "you".
     */
    Player myPlayer() {
        return history.getPlayers().getMyPlayer();
    }

    /**
     * Returns the player whose turn it is.
     *
     * @return the current player.
     */
    Player currentPlayer() {
        return history.getPlayers().getFromid(history.getCurrentPlayerId());
    }

    /**
     * Computes the total points for a specific set of words.
     *
     * @param source Key for the appropriate ArrayList of points.
     * @return The sum of all the points in a specified ArrayList.
     */
    private int totalPoints(Words source) {
        int output = 0;
        for (Integer i : storedPoints.get(source)) {
            output += i;
        }

        return output;
    }

    /**
     * This method puts one key's words and points into another. If null is passed as
     * the origin parameter, then the destination parameter is initialized with empty lists.
     *
     * @param destination The key the words and points are stored under.
     * @param origin      The key the words and points are taken from.
     */
    private void putWords(Words destination, Words origin) {
        if (origin == null) {
            storedWords.put(destination, new ArrayList<>());
            storedPoints.put(destination, new ArrayList<>());
        } else {
            // Shares the origin's list objects instead of copying them.
            storedWords.put(destination, storedWords.get(origin));
            storedPoints.put(destination, storedPoints.get(origin));
        }
    }

    /**
     * Fills a player's hand.
     *
     * @param p The player whose hand is being filled.
     */
    void fillHand(Player p) {
        // Tops the hand up to 7 tiles, stopping early when the bag runs out.
        while (p.getTiles() < 7 && !tileBag.isEmpty()) {
            p.put(tileBag.pull());
        }
    }

    /**
     * Determine who won the game.
     */
    void hasGameEnded() throws GameEndedException {
        // Concession is checked first, so a player who conceded always gets a loss even if only
        // they remain.
        if (!myPlayer().isPlaying()) {
            history.addFreeAction("%LOSSFROMCONCEDE", "" + myPlayer().id());
            throw new GameEndedException("5", id);
        } else if (history.getPlayers().onePlayerLeft()) {
            if (myPlayer().isPlaying()) {
                history.addFreeAction("%WINFROMCONCEDE", "" + myPlayer().id());
                throw new GameEndedException("4", id);
            } else {
                history.addFreeAction("%LOSSFROMCONCEDE", "" + myPlayer().id());
                throw new GameEndedException("5", id);
            }
        } else if (tileBag.isEmpty() && history.getPlayers().anyEmptyRacks() && history.getLatestNonFreeAction() instanceof PlayAction) {
            //END GAME!!!
            if (history.getPlayers().getLeader().getPoints() <= history.getPlayers().getLoser().getPoints()) {
                history.addFreeAction("%TIE", "" + myPlayer().id());
                throw new GameEndedException("1", id);
            } else if (history.getPlayers().getLeader().equals(myPlayer())) {
                history.addFreeAction("%WIN", "" + myPlayer().id());
                throw new GameEndedException("2", id);
            } else {
                history.addFreeAction("%LOSS", "" + myPlayer().id());
                throw new GameEndedException("3", id);
            }
        }
    }

    /************************************************************
     * Possible outgoing messages.
     *
     ************************************************************/
    Map<String, String> sendConfirm(String explanations) throws GameException, GameEndedException {
        return upstreamHandler.sendConfirm(explanations);
    }

    Map<String, String> pass() throws GameException, GameEndedException {
        return upstreamHandler.pass();
    }

    Map<String, String> swap(String indexes) throws GameException, GameEndedException {
        return upstreamHandler.swap(indexes);
    }

    Map<String, String> accept(String wordsAndExplanations) throws GameException, GameEndedException {
        return upstreamHandler.accept(wordsAndExplanations);
    }

    Map<String, String> decline(String wordsAndExplanations) throws GameException, GameEndedException {
        return upstreamHandler.decline(wordsAndExplanations);
    }

    Map<String, String> poke(int playerId) throws GameException, GameEndedException {
        return upstreamHandler.poke(playerId);
    }

    Map<String, String> pokedAck() throws GameException, GameEndedException {
        return upstreamHandler.pokedAck();
    }

    Map<String, String> concede() throws GameException, GameEndedException {
        return upstreamHandler.concede();
    }

    Map<String, String> ended() throws GameException, GameEndedException {
        return upstreamHandler.ended();
    }

    /************************************************************
     * Handles all downstream game actions.
     *
     ************************************************************/
    void handleDownstreamAction(Action action) throws GameException, GameEndedException {
        downstreamHandler.queueAction(action);
    }

    /************************************************************
     * Inner class to handle Upstream Game Actions.
     *
     ************************************************************/
    private class UpstreamHandler implements Serializable {

        private UpstreamHandler() {
        }

        private Map<String, String> sendConfirm(String explanationsString) throws GameException, GameEndedException {
            if (!history.canSend(myPlayer().id())) {
                throw new GameException("12");
            }

            parseResults(playingField.evaluateWords(), Words.WORK);
            // A play worth no points is not sent, and the caller gets null instead of a message.
            if (totalPoints(Words.WORK) <= 0) {
                return null;
            }

            //Move work to sent words.
            putWords(Words.SENT, Words.WORK);

            int i = 0;
            String[] explanations = new String[0];
            if (explanationsString != null) {
                // The split ignores dashes escaped with a backslash. Words beyond the given
                // explanations get a single space.
                explanations = explanationsString.split("(?<!\\\\)-");
            }
            // Before the '|' is the send part, as player id then "-word-explanation" for each
            // word. After it is the play part, as player id then "-x,y,hex" for each active field.
            String moveData = "" + myPlayer().id();
            for (String w : storedWords.get(Words.WORK)) {
                moveData += "-" + w + "-";
                if (i < explanations.length) {
                    moveData += explanations[i];
                    i++;
                } else {
                    moveData += " ";
                }
            }

            moveData += "|" + myPlayer().id();
            ArrayList<Field> activeFields = playingField.getActiveFields();
            for (Field f : activeFields) {
                moveData += "-" + f.getX() + "," + f.getY() + "," + f.get().hexValue();
            }
            String moveType = "%SEND|%PLAY";

            HashMap<String, String> message = new HashMap<>();
            message.put("moveType", moveType);
            message.put("moveData", moveData);
            message.put("moveNumber", "" + history.getNextMoveNumber());

            try {
                // Only the %SEND half is applied locally. The full two-part message goes back to
                // the caller.
                handleDownstreamAction(ActionFactory.constructAction(moveType.split("(?<!\\\\)\\|")[0], moveData.split("(?<!\\\\)\\|")[0], history.getNextMoveNumber()));
            } catch (FactoryException e) {
                e.printStackTrace();
            }

            return message;
        }

        private Map<String, String> pass() throws GameException, GameEndedException {
            if (!history.canSend(myPlayer().id())) {
                throw new GameException("12");
            }
            MajorAction passAction = new MajorAction(history.getNextMoveNumber(), "%PASS", "" + myPlayer().id());
            downstreamHandler.queueAction(passAction);
            return passAction.toMap();
        }

        private Map<String, String> swap(String indexes) throws GameException, GameEndedException {
            if (!history.canSend(myPlayer().id())) {
                throw new GameException("12");
            }

            // A swap needs at least 7 tiles left in the bag.
            if (tileBag.getBag().size() < 7) {
                throw new GameException("3");
            }

            // Indexes are separated by ';' and refer to the current rack. A bad index throws
            // before anything is queued.
            String[] indices = indexes.split("(?<!\\\\);");
            String hexValues = "";
            for (String index : indices) {
                if (!hexValues.isEmpty()) {
                    hexValues += ",";
                }
                hexValues += myPlayer().getRack().get(Integer.parseInt(index)).hexValue();
            }

            SwapAction swapAction = new SwapAction(history.getNextMoveNumber(), "%SWAP", myPlayer().id() + "-" + indices.length + "-" + hexValues);
            downstreamHandler.queueAction(swapAction);
            return swapAction.toMap();

        }

        private Map<String, String> accept(String wordsAndExplanations) throws GameException, GameEndedException {
            if (!history.canEvaluate(myPlayer().id())) {
                throw new GameException("13");
            }

            // There is nothing to accept, so null is returned and nothing is queued.
            if (storedWords.get(Words.EVAL).isEmpty()) {
                return null;
            }
            storedWords.put(Words.EVAL, new ArrayList<>());
            storedPoints.put(Words.EVAL, new ArrayList<>());
            String moveType = "%ACCEPT";
            String moveData = myPlayer().id() + "-" + wordsAndExplanations;
            Action myAction = null;
            try {
                myAction = ActionFactory.constructAction(moveType, moveData, history.getNextMoveNumber());
            } catch (FactoryException e) {
                e.printStackTrace();
            }
            // If the factory failed, myAction is null and queueing throws a NullPointerException.
            downstreamHandler.queueAction(myAction);
            return myAction.toMap();
        }

        private Map<String, String> decline(String wordsAndExplanations) throws GameException, GameEndedException {
            if (!history.canEvaluate(myPlayer().id())) {
                throw new GameException("13");
            }

            String moveType = "%DECLINE";
            String moveData = myPlayer().id() + "-" + wordsAndExplanations;
            Action myAction = null;
            try {
                myAction = ActionFactory.constructAction(moveType, moveData, history.getNextMoveNumber());
            } catch (FactoryException e) {
                e.printStackTrace();
            }
            downstreamHandler.queueAction(myAction);
            return myAction.toMap();
        }

        /**
         * {@link Action}{%POKE|POKEDID-POKEDPLAYERID|POKERID-POKERPLAYERID}
         *
         * @param playerId The player being poked.
         */
        private Map<String, String> poke(int playerId) throws GameException, GameEndedException {
            if (!history.canPoke(myPlayer().id())) {
                throw new GameException("14");
            }
            // Pokes and the other free actions reuse the latest move number instead of taking the
            // next one, so they do not use up a move.
            PokeAction pokeAction = new PokeAction(history.getLatestAction().getMoveNumber(), "%POKE", myPlayer().id() + "-" + playerId);
            downstreamHandler.queueAction(pokeAction);
            return pokeAction.toMap();
        }

        private Map<String, String> concede() throws GameException, GameEndedException {
            FreeAction concedeAction = new FreeAction(history.getLatestAction().getMoveNumber(), "%CONCEDE", "" + myPlayer().id());
            try {
                downstreamHandler.queueAction(concedeAction);
            } finally {
                return concedeAction.toMap();
            }
        }

        private Map<String, String> ended() throws GameException, GameEndedException {
            FreeAction endedAction = new FreeAction(history.getLatestAction().getMoveNumber(), "%ENDED", "" + myPlayer().id());
            downstreamHandler.queueAction(endedAction);
            return endedAction.toMap();
        }

        private Map<String, String> pokedAck() throws GameException, GameEndedException {
            FreeAction pokeAckAction = new FreeAction(history.getLatestAction().getMoveNumber(), "%POKEACK", "" + myPlayer().id());
            downstreamHandler.queueAction(pokeAckAction);
            return pokeAckAction.toMap();
        }
    }




    /************************************************************
     * Inner class to handle Downstream Game Actions.
     *
     ************************************************************/
    private class DownstreamHandler implements Serializable, Copyable {

        private MinPQ<Action> queuedActions;

        private DownstreamHandler() {
            queuedActions = new MinPQ<>();
        }

        private void queueAction(Action action) throws GameException, GameEndedException {
            //Offset the priority so actions with the same move number are ordered by type.
            double priority = action.getMoveNumber();
            switch (action.getMoveType()) {
                case "%CONCEDE":
                    priority += 0.3;
                    break;
                case "%POKEACK":
                    priority += 0.2;
                    break;
                case "%POKE":
                    priority += 0.1;
                    break;
                default:
                    break;
            }
            queuedActions.insert(action, priority);
            emptyQueue();
        }

        /**
         * Drains queued actions lowest priority first. It stops at the first action from the
         * future and leaves it queued, so later actions wait until the missing move numbers
         * arrive.
         */
        private void emptyQueue() throws GameException, GameEndedException {
            while (!queuedActions.isEmpty()) {
                Action currentAction = queuedActions.min();
                //Stop processing if the action is received from the future.
                try {
                    actionIsFromFutureCheck(currentAction);
                } catch (GameException e) {
                    //Catch only if future action, otherwise throw up for resolution.
                    if (!e.getMessage().equals("16")) {
                        throw e;
                    }
                    break;
                }
                queuedActions.delMin();
                // Non-move actions (not Major or Minor) run if they are not older than the latest
                // move; Major and Minor actions run only when they carry exactly the next move
                // number. A late Major or Minor action is dropped here without error.
                if ((!(currentAction instanceof MajorAction) && !(currentAction instanceof MinorAction) && currentAction.getMoveNumber() >= history.getLatestMoveNumber()) || ((currentAction instanceof MajorAction || currentAction instanceof MinorAction) && currentAction.getMoveNumber() == history.getNextMoveNumber()) || (currentAction instanceof PlayAction && currentAction.getMoveType().equals("%KINDAPLAY") && currentAction.getMoveNumber() >= history.getLatestMoveNumber())) {

                    if (currentAction instanceof EvaluationAction && ((EvaluationAction) currentAction).isEncoded()) {
                        ((EvaluationAction) currentAction).decodeMoveType();
                    }
                    switch (currentAction.getMoveType()) {
                        case "%SEND":
                            downstreamSend((SendAction) currentAction);
                            break;
                        case "%SWAP":
                            downstreamSwap((SwapAction) currentAction);
                            break;
                        case "%PASS":
                            downstreamPass((MajorAction) currentAction);
                            break;
                        case "%KINDAPLAY":
                            kindaPlay((PlayAction) currentAction);
                            break;
                        case "%PLAY":
                            downstreamPlay((PlayAction) currentAction);
                            break;
                        case "%ACCEPT":
                            downstreamAccept((EvaluationAction) currentAction);
                            break;
                        case "%DECLINE":
                            downstreamDecline((EvaluationAction) currentAction);
                            break;
                        case "%POKE":
                            downstreamPoke((PokeAction) currentAction);
                            break;
                        case "%POKEACK":
                            downstreamPokedAck((FreeAction) currentAction);
                            break;
                        case "%CONCEDE":
                            downstreamConcede((FreeAction) currentAction);
                            break;
                        case "%ENDED":
                            downstreamEnded((FreeAction) currentAction);
                            break;
                    }
                    // Runs after every applied action, so a GameEndedException can abort the drain
                    // and leave remaining actions queued.
                    hasGameEnded();
                }
            }
        }

        /**
         * Prevents actions from processing if sent from the future.
         *
         * @param action Action that is checked for being from the future.
         * @throws GameException
         */
        private void actionIsFromFutureCheck(Action action) throws GameException {
            // An action counts as from the future when it is neither the next move nor at or below
            // the latest recorded move. Example: latest 10, next 11: move 11 passes, move 12
            // throws "16", move 9 passes this check.
            if (history.getNextMoveNumber() != action.getMoveNumber() && action.getMoveNumber() > history.getLatestMoveNumber()) {
                throw new GameException("16");
            }
        }

        /**
         * Throws if the action is from the future or its player may not send.
         *
         * @param action The action to be handled.
         * @throws GameException
         */
        private void majorActionValidCheck(Action action) throws GameException {
            actionIsFromFutureCheck(action);
            if (!history.canSend(action.getPlayerId())) {
                //possible attempted cheat, do nothing.
                throw new GameException("15");
            }
        }

        /**
         * Throws if the action is from the future or its player may not evaluate.
         *
         * @param action The action to be handled.
         * @throws GameException
         */
        private void evaluationActionValidCheck(Action action) throws GameException {
            actionIsFromFutureCheck(action);
            if (!history.canEvaluate(action.getPlayerId())) {
                throw new GameException("15");
            }
        }

        /**
         * Throws if the action is from the future or the latest non-free action was not an accept.
         *
         * @param action The PlayAction to be handled.
         * @throws GameException
         */
        private void playActionValidCheck(Action action) throws GameException {
            actionIsFromFutureCheck(action);
            if (!history.getLatestNonFreeAction().getMoveType().equals("%ACCEPT")) {
                throw new GameException("15");
            }
        }

        private boolean pokeActionValidCheck(PokeAction action) throws GameException {
            actionIsFromFutureCheck(action);
            boolean pokeIsSentImmediately = false;
            // A poke that is already in history passes the checks but is not added again, so a
            // repeated poke has no effect.
            if (!history.contains(action)) {
                if (!history.canPoke(action.getPlayerId())) {
                    throw new GameException("15");
                }
                if (!history.canBePoked(action.getPokedId())) {
                    throw new GameException("15");
                }
                pokeIsSentImmediately = true;
            }
            return pokeIsSentImmediately;
        }

        private void pokeAckActionValidCheck(Action action) throws GameException {
            actionIsFromFutureCheck(action);
            // The second branch is only reached when the latest free action is %POKE, so it can
            // never throw.
            if (!history.getLatestFreeAction().getMoveType().equals("%POKE")) {
                throw new GameException("15");
            } else if (history.getLatestFreeAction().getMoveType().equals("%POKEACK")) {
                throw new GameException("15");
            }
        }

        private void swapActionValidCheck(Action action) throws GameException {
            majorActionValidCheck(action);
            // Mirrors the local swap rule of at least 7 tiles in the bag, and applies it to
            // incoming swaps as well.
            if (tileBag.getTiles().size() < 7) {
                throw new GameException("15");
            }
        }

        private void kindaPlayValidCheck(Action action) throws GameException {
            actionIsFromFutureCheck(action);
        }

        /**
         * execute and add action to history.
         *
         * @param action The action to be handled.
         */
        private void downstreamSend(SendAction action) throws GameException {
            majorActionValidCheck(action);

            if (action.getPlayerId() != myPlayer().id()) {
                storedWords.put(Words.EVAL, action.getWordsAndExplanations());
            } else {
                storedWords.put(Words.SENT, action.getWordsAndExplanations());
            }
            history.add(action);
        }

        /**
         * execute and add action to history.
         *
         * @param action The action to be handled.
         */
        private void downstreamPass(MajorAction action) throws GameException {
            majorActionValidCheck(action);

            putWords(Words.REPLY, null);

            history.add(action);
        }

        /**
         * execute and add action to history.
         *
         * @param action The action to be handled.
         */
        private void downstreamSwap(SwapAction action) throws GameException {
            swapActionValidCheck(action);

            //Clear out the reply words.
            putWords(Words.REPLY, null);

            List<String> swapData = action.getSwapData();
            Player player = history.getPlayers().getFromid(action.getPlayerId());
            for (String s : swapData) {
                // Each swapped hex is removed and replaced by a pull from the bag, one for one;
                // the swapped tile then goes back into the bag.
                Tile t = player.take(s);
                player.put(tileBag.pull());
                tileBag.put(t);
            }

            history.add(action);
        }

        /**
         * execute and add action to history.
         *
         * @param action The action to be handled.
         */
        private void downstreamDecline(EvaluationAction action) throws GameException {
            evaluationActionValidCheck(action);

            if (action.getPlayerId() != myPlayer().getId()) {
                storedWords.put(Words.REPLY, action.getWordsAndExplanations());
                putWords(Words.SENT, null);
            } else {
                storedWords.put(Words.SENT, action.getWordsAndExplanations());
                putWords(Words.EVAL, null);
            }
            //clear any recent words received from the field by the player.
            playingField.canceled();

            history.add(action);
        }

        /**
         * execute and add action to history.
         *
         * @param action The action to be handled.
         */
        private void downstreamAccept(EvaluationAction action) throws GameException {
            evaluationActionValidCheck(action);

            if (action.getPlayerId() != myPlayer().getId()) {
                storedWords.put(Words.REPLY, action.getWordsAndExplanations());
                putWords(Words.SENT, null);
                putWords(Words.YOUR, null);
            } else {
                storedWords.put(Words.SENT, action.getWordsAndExplanations());
                putWords(Words.EVAL, null);
            }

            history.add(action);
        }

        /**
         * execute and add action to history.
         *
         * @param action The action to be handled.
         */
        private void downstreamPlay(PlayAction action) throws GameException {
            playActionValidCheck(action);

            Player player = history.getPlayers().getFromid(action.getPlayerId());
            //If the play comes from another player, remember my active tiles so they can be
            //placed again afterwards.
            ArrayList<Field> activeFields = new ArrayList<>();
            ArrayList<Tile> activeTiles = new ArrayList<>();
            // For my own play the tiles on the field are the play itself, so nothing is
            // remembered.
            if (player.id() != myPlayer().id()) {
                activeFields = playingField.getActiveFields();
                activeTiles = playingField.getActiveTiles();
            }

            //clear any recent words received from the field by the player.
            playingField.canceled();

            //clear any other extraneous hexes and return them to their original upstream hand.
            while (true) {
                Tile t = playingField.clearOneActive();
                if (t == null) {
                    break;
                }
                myPlayer().put(t);
            }

            playWithHexes(action);

            //Update points for the current player.
            player.addPoints(totalPoints(Words.WORK));

            if (player.id() == myPlayer().id()) {
                storedWords.put(Words.LATEST, storedWords.get(Words.WORK));
                storedPoints.put(Words.LATEST, storedPoints.get(Words.WORK));
            }

            // Send then accept fixes the placed tiles on the field, and only after that is the
            // player's hand refilled.
            playingField.send();
            playingField.accepted();
            fillHand(player);
            history.add(action);

            //If it is now my turn, place my remembered tiles again.
            if (currentPlayer().id() == myPlayer().id()) {
                for (int i = 0; i < activeFields.size(); i++) {
                    Field curField = activeFields.get(i);
                    Tile curTile = activeTiles.get(i);
                    int index = myPlayer().getIndex(curTile.hexValue());
                    if (curTile.hexValue().contains("&nbsp")) {
                        playJoker(curField.getX(), curField.getY(), index, curTile.hexValue().replace("&nbsp", ""));
                    } else {
                        play(curField.getX(), curField.getY(), index);
                    }
                }
            }

        }

        private void playWithHexes(PlayAction action) throws GameException {
            Player player = history.getPlayers().getFromid(action.getPlayerId());
            List<Play> plays = action.getPlays();
            for (Play p : plays) {
                Tile t = player.take(p.getHex());
                // A blank in the rack stands in for the joker hex sent in the play, and is played
                // as a 0-point tile carrying that hex.
                if (t.hexValue().equals("&#32;")) {
                    t = new Tile(p.getHex(), 0);
                }
                play(p.getX(), p.getY(), t, player);
            }
        }

        /**
         * execute and add action to history.
         *
         * @param action The action to be handled.
         */
        private void downstreamPoke(PokeAction action) throws GameException {
            boolean pokeIsSentImmediately = pokeActionValidCheck(action);
            if (pokeIsSentImmediately) {
                history.add(action);
            }
        }

        /**
         * execute and add action to history.
         *
         * @param action The action to be handled.
         */
        private void downstreamConcede(FreeAction action) throws GameException {
            actionIsFromFutureCheck(action);
            history.getPlayers().getFromid(action.getPlayerId()).concede();
            history.add(action);
        }

        /**
         * execute and add action to history.
         *
         * @param action The action to be handled.
         */
        private void downstreamEnded(FreeAction action) throws GameException {
            actionIsFromFutureCheck(action);
            history.add(action);
        }

        /**
         * execute and add action to history.
         *
         * @param action The action to be handled.
         */
        private void downstreamPokedAck(FreeAction action) throws GameException {
            pokeAckActionValidCheck(action);
            history.add(action);
        }

        /**
         * Places the hexes of my own play on the field and marks it as sent.
         *
         * @param action The action to be handled.
         */
        private void kindaPlay(PlayAction action) throws GameException {
            kindaPlayValidCheck(action);
            // A kinda-play is only applied on the device of the player who made it. Other devices
            // ignore it, and it is never added to history.
            if (action.getPlayerId() == myPlayer().id()) {
                playingField.canceled();
                //clear any other extraneous hexes and return them to their original upstream hand.
                while (true) {
                    Tile t = playingField.clearOneActive();
                    if (t == null) {
                        break;
                    }
                    history.getPlayers().getFromid(action.getPlayerId()).put(t);
                }
                playWithHexes(action);
                playingField.send();
            }
        }

        private DownstreamHandler(DownstreamHandler other) {
            // Copies the queue so that pending actions are not shared between a game and its copy.
            this.queuedActions = other.queuedActions.copy();
        }

        @Override
        public DownstreamHandler copy() {
            return new DownstreamHandler(this);
        }
    }

}

package com.belrovel.belrovel.modelComponents;

import android.text.Html;
import android.text.TextUtils;

import com.belrovel.belrovel.JavascriptInterface;
import com.belrovel.belrovel.MainActivity;
import com.belrovel.belrovel.R;
import com.belrovel.belrovel.StaticVariables;
import com.belrovel.belrovel.exceptions.GameEndedException;
import com.belrovel.belrovel.exceptions.GameException;
import com.belrovel.belrovel.exceptions.ModelException;
import com.belrovel.belrovel.modelComponents.actions.Action;
import com.belrovel.belrovel.modelComponents.connectionHandler.ConnectionHandler;
import com.belrovel.belrovel.modelComponents.enumerators.Words;
import com.belrovel.belrovel.modelComponents.gameComponents.EndedGameDataInterface;
import com.belrovel.belrovel.modelComponents.gameComponents.EndedGamePartition;
import com.belrovel.belrovel.modelComponents.gameComponents.Game;
import com.belrovel.belrovel.modelComponents.gameComponents.GameDataInterface;
import com.belrovel.belrovel.modelComponents.gameComponents.Tileset;
import com.belrovel.belrovel.mqtt.MQTTListenerService;
import com.belrovel.belrovel.mqtt.MQTTSenderService;
import com.belrovel.belrovel.mqtt.MQTTService;
import com.belrovel.belrovel.util.Queue;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Model implements Serializable {
    private static final long serialVersionUID = 20L;
    /**
     * A variable that says whether the Model is currently getting updates from the server or not
     */
    public static transient boolean updatingFromServer = true;
    private String myUsername;
    /**
     * ID of the player using this client
     */
    protected int myPlayerID;
    /**
     * The current game being played
     */
    protected Game currentGame;
    /**
     * All ongoing games of the player
     */
    protected ArrayList<Game> ongoingGames;
    /**
     * To keep track of our previous opponents and the lamguages we played, and their respective IDs, This is a Queue
     * to make sure the most recent opponents are at the top.
     */
    protected Queue<PreviousOpponent> previousOpponents;
    /**
     * A queue for ended games.
     */
    protected Queue<Game> endedGames;
    /**
     * A Map from each supported language to its resource path
     */
    protected Map<String, String> languagesMap;
    /**
     * A list of all languages supported
     */
    protected ArrayList<String> languagesList;
    /**
     * List of available player usernames
     */
    public ArrayList<String> availablePlayers;
    private ModelDataInterface dataInterface;
    private int countWordsForAds;

    /**
     * Constructor for the Model class
     */
    public Model(int playerID, String username) throws NullPointerException, ModelException {
        ongoingGames = new ArrayList<>();
        previousOpponents = new Queue<>(100);
        endedGames = new Queue<>(50);
        availablePlayers = new ArrayList<>();
        myPlayerID = playerID;
        currentGame = null;
        languagesMap = populateLanguages("languages");
        myUsername = username;
        this.updateDataInterface();
    }

    protected Model() {

    }

    public int getMyPlayerid() {
        return this.myPlayerID;
    }

    public String getMyUsername() {
        return myUsername;
    }

    /**
     * Populate the languages list with all languages supported and return a map from language to resource path
     */
    private Map<String, String> populateLanguages(String resourcePath) {
        String[] languages = null;
        try {
            // Relies on MainActivity.am having been set before any Model is constructed.
            languages = MainActivity.am.list(resourcePath);
        } catch (IOException e) {
            System.err.println("Error finding languages");
        }
        // If listing fails or returns nothing, this leaves both the language list and the map
        // empty instead of null.
        if (languages == null) {
            languages = new String[0];
        }
        languagesList = new ArrayList<>();
        HashMap<String, String> output = new HashMap<>();
        // Each asset file name maps from the part before its first dot to the full path under
        // resourcePath. For example, a file "en.txt" gives the key "en" and the value
        // "languages/en.txt". Files whose names share that prefix overwrite one another in the
        // map, but both are added to languagesList.
        for (String s : languages) {
            String[] arr = s.split("\\.");
            languagesList.add(arr[0]);
            output.put(arr[0], resourcePath + "/" + s);
        }
        return output;
    }

    /**
     * Play the tile at rackPos onto the board at (xPos, yPos)
     */
    public void play(int xPos, int yPos, int rackPos) throws GameException {
        // Every game action locks the Game object it works on, so moves from the UI and updates
        // from the server are applied one at a time. currentGame must be non-null here, or the
        // synchronized statement throws NullPointerException.
        synchronized (currentGame) {
            currentGame.play(xPos, yPos, rackPos);
            updateDataInterface();
        }
    }

    public void playFromField(int oldX, int oldY, int newX, int newY) throws GameException {
        synchronized (currentGame) {
            currentGame.playFromField(oldX, oldY, newX, newY);
            updateDataInterface();
        }
    }

    public void playJoker(int xPos, int yPos, int rackPos, String letter) throws GameException {
        synchronized (currentGame) {
            currentGame.playJoker(xPos, yPos, rackPos, letter);
            updateDataInterface();
        }
    }

    public void moveInRack(int from, int to) throws GameException {
        synchronized (currentGame) {
            currentGame.moveInHand(from, to);
            updateDataInterface();
        }
    }

    public void returnToHand(int xPos, int yPos) throws GameException {
        synchronized (currentGame) {
            currentGame.returnToHand(xPos, yPos);
            updateDataInterface();
        }
    }

    public void returnToHand(int xPos, int yPos, int i) throws GameException {
        synchronized (currentGame) {
            currentGame.returnToHand(xPos, yPos, i);
            updateDataInterface();
        }
    }

    /**
     * Use after clicking Send. Set UI values to the results.
     */
    public void sendButton() throws GameException {
        synchronized (currentGame) {
            currentGame.send();
            updateDataInterface();
        }
    }

    /**
     * Checks the legality of the current move; the result is discarded.
     */
    public void isLegalMove() throws GameException {
        synchronized (currentGame) {
            currentGame.isLegalMove();
        }
    }

    /**
     * Use after clicking Confirm. Try to publish move and set UI values - this should prompt the message queue to send
     * asynchronously.
     */
    public void sendConfirm() throws ModelException, GameException, GameEndedException {
        sendConfirm("  -  -  -  -  -  -  -  - ");
    }

    public void sendConfirm(String wordsAndExplanations) throws ModelException, GameException, GameEndedException {
        // Actions that publish check the connection first and throw ModelException "6" before any
        // game state changes, so a move is not applied locally without ever reaching the server.
        if (!MQTTService.isConnected()) {
            throw new ModelException("6");
        }
        synchronized (currentGame) {
            // While a send-confirm is already in progress, a repeated click does nothing, so the
            // same move is not published twice.
            if (!currentGame.getInterface().isUpdateType("%SENDCONFIRMING")) {
                if (currentGame.isLegalMove()) {
                    // Only a move that is legal is published. An illegal one is cancelled locally
                    // and nothing is sent.
                    MQTTSenderService.sendMessage(currentGame.sendConfirm(wordsAndExplanations), currentGame);
                    countWordsForAds++;
                    // A full-screen ad is shown after every third confirmed move. The counter is
                    // reset to 0 rather than left to grow.
                    if (countWordsForAds >= 3) {
                        countWordsForAds = 0;
                        JavascriptInterface.showFullAd();
                    }
                } else {
                    currentGame.sendCancel();
                }
                this.updateDataInterface(true);
            }
        }
    }

    /**
     * Use after clicking NO. Cancel the pending send and update the UI.
     */
    public void sendCancel() throws GameException {
        synchronized (currentGame) {
            if (currentGame.sendCancel()) {
                this.updateDataInterface(true);
            }
        }
    }

    /**
     * Use after accepting an eval. Try to publish result and set UI values.
     */
    public void accept(String wordsAndExplanations) throws GameException, ModelException, GameEndedException {
        if (!MQTTService.isConnected()) {
            throw new ModelException("6");
        }
        synchronized (currentGame) {
            GameDataInterface data = currentGame.getInterface();
            // Nothing is sent unless the game holds words waiting for evaluation, so a stray
            // accept with nothing to evaluate is ignored.
            if (!data.getWords(Words.EVAL).isEmpty()) {
                MQTTSenderService.sendMessage(currentGame.accept(wordsAndExplanations), currentGame);
                this.updateDataInterface(true);
            }
        }
    }

    /**
     * Use after declining. Try to publish result and set UI values.
     */
    public void decline(String wordsAndExplanations) throws ModelException, GameException, GameEndedException {
        if (!MQTTService.isConnected()) {
            throw new ModelException("6");
        }
        synchronized (currentGame) {
            if (!currentGame.getInterface().isUpdateType("%DECLINING")) {
                MQTTSenderService.sendMessage(currentGame.decline(wordsAndExplanations), currentGame);
                this.updateDataInterface(true);
            }
        }
    }

    /**
     * Acknowledge a declined word and update the UI.
     */
    public void acceptDecline() throws GameException {
        synchronized (currentGame) {
            if (currentGame.evalAck()) {
                this.updateDataInterface(true);
            }
        }
    }

    /**
     * Acknowledge an accepted word and update the UI.
     */
    public void acceptAccept() throws GameException {
        synchronized (currentGame) {
            if (currentGame.evalAck()) {
                this.updateDataInterface(true);
            }
        }
    }

    /**
     * Acknowledge a swap and update the UI.
     */
    public void acceptSwap() throws GameException {
        synchronized (currentGame) {
            if (currentGame.swapAck()) {
                this.updateDataInterface(true);
            }
        }
    }

    /**
     * Acknowledge a pass and update the UI.
     */
    public void acceptPass() throws GameException {
        synchronized (currentGame) {
            if (currentGame.passAck()) {
                this.updateDataInterface(true);
            }
        }
    }

    /**
     * Use after shaking the screen.
     */
    public void shake() {
        synchronized (currentGame) {
            this.updateDataInterface();
        }
    }

    /**
     * Concede the current game.
     */
    public void concede() throws GameException, ModelException, GameEndedException {
        if (!MQTTService.isConnected()) {
            throw new ModelException("6");
        }
        synchronized (currentGame) {
            GameDataInterface data = currentGame.getInterface();
            MQTTSenderService.sendMessage(currentGame.concede(), currentGame);
            this.updateDataInterface();
        }
    }

    /**
     * Use after clicking Shuffle. Sets UI values to reflect the shuffled letters.
     */
    public void shuffle() throws GameException {
        synchronized (currentGame) {
            currentGame.shuffle();
            this.updateDataInterface();
        }
    }

    /**
     * Use after clicking swap. Try to publish message.
     */
    public void swap(String indices) throws GameException, ModelException, GameEndedException {
        if (!MQTTService.isConnected()) {
            throw new ModelException("6");
        }
        synchronized (currentGame) {
            if (!currentGame.getInterface().isUpdateType("%SWAPPING")) {
                MQTTSenderService.sendMessage(currentGame.swap(indices), currentGame);
                this.updateDataInterface(true);
            }
        }
    }

    /**
     * Use after clicking Clear.
     */
    public void clear() throws GameException {
        synchronized (currentGame) {
            currentGame.clear();
            this.updateDataInterface(true);
        }
    }

    /**
     * Use after clicking Pass. Try to publish move. Set UI values.
     */
    public void pass() throws GameException, ModelException, GameEndedException {
        if (!MQTTService.isConnected()) {
            throw new ModelException("6");
        }
        synchronized (currentGame) {
            if (!currentGame.getInterface().isUpdateType("%PASSING")) {
                MQTTSenderService.sendMessage(currentGame.pass(), currentGame);
                this.updateDataInterface(true);
            }
        }
    }

    /** Peek in the current game */
    public void peek() {
        synchronized (currentGame) {
            currentGame.peek();
            this.updateDataInterface();
        }
    }

    /**
     * Use after clicking Share. Share the state of the current game.
     */
    public void share() {
        synchronized (currentGame) {
            currentGame.share();
            this.updateDataInterface();
        }
    }

    public void getUpdateFromServer() throws GameException, ModelException, GameEndedException {
        JavascriptInterface.updateFromServerIndicator(true);
        ModelUpdateHandler.getUpdateFromServer(0, this);
    }

    public void checkForEndedGamePartitions() throws ModelException {
        for (int i = 0; i < ongoingGames.size(); i++) {
            if (ongoingInterface(i).getGameState() > 3) {
                endGame(ongoingGames.get(i));
                // Step back so the next iteration revisits this index: endGame removed the game,
                // shifting later games down by one. Without it, a finished game right after
                // another one would be skipped.
                i--;
            }
        }
    }

    /**
     * Add a new current game if it doesn't already exist
     */
    public synchronized void addGame(int gameid, String lang, ArrayList<Integer> ids, ArrayList<String> names) throws
            GameException {
        // Duplicate invitations or updates for a known game ID, ongoing or ended, are ignored, so
        // the tile set is not reloaded.
        if (!this.hasGameWithID(gameid)) {
            Game g = new Game(myPlayerID, gameid, new Tileset(IOHandler.loadLanguageFile(lang + ".txt"), lang), ids,
                    names);
            ongoingGames.add(g);
            // Only the first game added becomes current automatically; later games never replace
            // an existing current game here.
            if (ongoingGames.size() == 1) {
                currentGame = g;
            }
            PreviousOpponent newOpponent = new PreviousOpponent(g.getInterface().getOpponentName(), lang,
                    g.getInterface().getOpponentID());
            // Removing before enqueueing moves an existing opponent to the most recent end rather
            // than adding a duplicate. This relies on PreviousOpponent equality, which is defined
            // outside this class.
            previousOpponents.remove(newOpponent);
            previousOpponents.enqueue(newOpponent);
            this.updateDataInterface(true);
        }
    }

    /**
     * @param i the index of the ongoing game
     * @return The interface of the ongoing game at that index
     */
    protected GameDataInterface ongoingInterface(int i) {
        return ongoingGames.get(i).getInterface();
    }

    /**
     * @param i the index of the ended game
     * @return The interface of the ended game at that index
     */
    private GameDataInterface endedInterface(int i) {
        return endedGames.get(i).getInterface();
    }

    /**
     * Moves a finished game from the ongoing games to the ended games and updates the UI
     */
    private void endGame(Game toRemove) throws ModelException {
        // Games whose state is 3 or lower, or whose interface is already an
        // EndedGameDataInterface, are left alone, so calling this twice on one game never queues
        // two ended copies. The UI refresh below still runs either way.
        if (toRemove != null && toRemove.getInterface().getGameState() > 3 && !(toRemove.getInterface() instanceof
                EndedGameDataInterface)) {
            // The ended copy is queued before the ongoing one is removed, so the game is in at
            // least one list at every moment. The endedGames queue was created with capacity 50.
            endedGames.enqueue(new Game(new EndedGamePartition(toRemove)));
            synchronized (toRemove) {
                ongoingGames.remove(toRemove);
            }
            if (currentGame == toRemove) {
                // The current game has just left ongoingGames, so point currentGame at its ended
                // copy, the last element enqueued above. The UI then keeps showing the same game
                // instead of an object that is no longer listed.
                currentGame = endedGames.get(endedGames.size() - 1);
            }
        }
        this.updateDataInterface(true);
    }

    /**
     * @param gameID the endedgame to comment on
     * @param comment The comment as HTML string
     */
    public void endedGameComment(int playerID, int gameID, String comment) {
        Game game = getEndedGame(gameID);
        if (game != null) {
            synchronized (game) {
                // A comment is shown only when it came from the opponent and has text; the
                // player's own echoed comment is ignored. The text is converted from HTML to plain
                // text and then escaped, so markup in the comment is displayed and not rendered.
                if (playerID != this.myPlayerID && !comment.isEmpty()) {
                    ((EndedGameDataInterface) game.getInterface()).setComment(true, comment);
                    JavascriptInterface.infoDialog(JavascriptInterface.getActivity().getString(R.string
                            .finish_game_comment_title), "<b>" + TextUtils.htmlEncode(game.getInterface()
                            .getOpponentName()) + " said:</b>" + "<br>" + TextUtils.htmlEncode(Html.fromHtml((
                            (EndedGameDataInterface) game.getInterface()).getComment()).toString()),
                            JavascriptInterface.getActivity().getString(R.string.dialog_positive));
                }
            }
        }
    }

    protected Game getEndedGame(int gameID) {
        Game game;
        Iterator<Game> it = endedGames.iterator();
        while (it.hasNext()) {
            game = it.next();
            if (game.getInterface().id() == gameID) {
                return game;
            }
        }
        return null;
    }

    protected boolean hasGameWithID(int id) {
        boolean toReturn = false;
        for (int i = 0; i < ongoingGames.size(); i++) {
            if (ongoingInterface(i).id() == id) {
                toReturn = true;
            }
        }
        for (int i = 0; i < endedGames.size(); i++) {
            if (endedInterface(i).id() == id) {
                toReturn = true;
            }
        }
        return toReturn;
    }

    /**
     * Select the new current game using it's ID
     */
    public void setCurrentGame(int gameid) {
        Game g = this.getGameFromid(gameid);
        // Locks the old current game first and then the new one. This means no move on either game
        // can run while currentGame is switched. Here currentGame must not be null, and g is null
        // when no game has this ID, which makes the inner synchronized throw.
        synchronized (currentGame) {
            synchronized (g) {
                this.currentGame = g;
                this.updateDataInterface(true);
            }
        }
    }

    public void updateSpecificGame(int gameid) throws ModelException, GameException, GameEndedException {
        ModelUpdateHandler.updateSpecificGame(gameid, this);
    }

    public void updateFromMsg(String moveType, String moveData, int gameid, int moveNumber) throws
            GameException, ModelException, GameEndedException {
        ModelUpdateHandler.updateFromMsg(moveType, moveData, gameid, moveNumber, this);
    }

    /**
     * Calls downStreamAction on the workingGame
     *
     * @param nextMove    the move to be performed to the game
     * @param workingGame the game which the move will be performed on
     */
    protected void updateGame(Action nextMove, Game workingGame) throws GameException, GameEndedException {
        if (workingGame.downStreamAction(nextMove)) {
        }
    }

    protected Game getGameFromid(int gameid) {
        for (Game g : ongoingGames) {
            if (gameid == g.getInterface().id()) {
                return g;
            }
        }
        for (Game g : endedGames) {
            if (gameid == g.getInterface().id()) {
                return g;
            }
        }
        return null;
    }


    private static String toHex(byte[] bytes) {
        return ModelUtility.toHex(bytes);
    }

    private static byte[] fromHex(String s) {
        return ModelUtility.fromHex(s);
    }

    /**
     * Register a new player with the server
     */
    public static void createNewUser(String username, String password) throws ModelException {
        ModelUtility.createNewUser(username, password, 1);
    }

    /**
     * Register a new player with the server using an e-mail address
     */
    public static void createNewUser(String username, String password, String email) throws ModelException {
        if (!MQTTService.isConnected()) {
            throw new ModelException("6");
        }
        ModelUtility.createNewUser(username, password, email, null);
    }

    /**
     * Create a rematch game with the same opponent
     */
    public void rematch(int gameid) throws ModelException {
        // Throws NullPointerException if no game has this ID.
        GameDataInterface data = getGameFromid(gameid).getInterface();
        this.issueInvitation(data.getLanguage(), "", data.getOpponentName());
    }

    /**
     * Delete a game
     */
    public void deleteGame(int gameid) throws ModelException {
        if (!MQTTService.isConnected()) {
            throw new ModelException("6");
        }
        ModelGameManager.deleteGame(gameid, this);
    }

    /**
     * Start a new game with a specific player
     */
    public void issueInvitation(String lang, String tags, String opp) throws ModelException {
        if (!MQTTService.isConnected()) {
            throw new ModelException("6");
        }
        // At most 30 ongoing games are allowed. Invitation number 31 fails with ModelException
        // "2" (too many active games).
        if (ongoingGames.size() >= 30) {
            throw new ModelException("2");
        }
        ModelGameManager.issueInvitation(lang, tags, opp, this);
    }

    /**
     * Accept an invitation
     */
    public void acceptInvitation(String lang, String tags, String opp, int gameid) throws ModelException,
            GameException, GameEndedException {
        if (!MQTTService.isConnected()) {
            throw new ModelException("6");
        }
        ModelGameManager.acceptInvitation(lang, tags, opp, gameid, this);
    }

    /**
     * Decline an invitation
     */
    public void declineInvitation(int gameid) throws ModelException {
        if (!MQTTService.isConnected()) {
            throw new ModelException("6");
        }
        ModelGameManager.declineInvitation(gameid, this);
    }

    /**
     * Finds a random opponent
     */
    public void findRandomOpponent(String lang) throws ModelException {
        if (!MQTTService.isConnected()) {
            throw new ModelException("6");
        }
        ModelGameManager.findRandomOpponent(lang, this);
    }

    /**
     * Send a poke to the opponent of the current game
     */
    public void sendPoke() throws ModelException, GameException, GameEndedException {
        if (!MQTTService.isConnected()) {
            throw new ModelException("6");
        }
        synchronized (currentGame) {
            GameDataInterface data = currentGame.getInterface();
            MQTTSenderService.sendMessage(currentGame.poke(data.getOpponentID()), currentGame);
            this.updateDataInterface();
        }
    }

    /**
     * Sends a poke for all pokeable ongoing games.
     */
    public void sendAllPokes() throws ModelException, GameException, GameEndedException {
        if (!MQTTService.isConnected()) {
            throw new ModelException("6");
        }
        // This iterates ongoingGames directly, so it must not run at the same time as something
        // that adds or ends games.
        for (Game game : ongoingGames) {
            synchronized (game) {
                GameDataInterface data = game.getInterface();
                if (data.canPoke()) {
                    MQTTSenderService.sendMessage(game.poke(data.getOpponentID()), game);
                    this.updateDataInterface();
                }
            }
        }
    }

    /**
     * Poked by the other player
     */
    public void poked(int gameid) throws GameException, GameEndedException {
        Game game = getGameFromid(gameid);
        if (game != null) {
            synchronized (game) {
                // Records the poke from the opponent under this player's own ID. Nothing is sent
                // from here.
                game.poke(this.myPlayerID);
                this.updateDataInterface();
            }
        }
    }

    /**
     * Acknowledge a poke
     */
    public void pokedAck(int gameid) throws ModelException, GameEndedException, GameException {
        if (!MQTTService.isConnected()) {
            throw new ModelException("6");
        }
        Game game = getGameFromid(gameid);
        if (game != null) {
            synchronized (game) {
                MQTTSenderService.sendMessage(game.pokedAck(), game);
                this.updateDataInterface();
            }
        }
    }

    /**
     * Resets the preferred language of all previous opponents
     */
    public void clearPreviousOpponents() {
        for (PreviousOpponent prevOpponent : previousOpponents) {
            prevOpponent.setPreferedLanguage("");
        }
    }

    /**
     * Set the prefered language for this previous opponent
     */
    public void updatePreferredLanguage(String username, String language) {
        for (PreviousOpponent p : previousOpponents) {
            if (p.getName().equals(username)) {
                p.setPreferedLanguage(language);
            }
        }
    }

    /**
     * Send a comment on an ended game
     */
    public void makeEndedGameComment(String comment, int gameid) throws ModelException {
        if (!MQTTService.isConnected()) {
            throw new ModelException("6");
        }
        Map<String, String> message = new HashMap<>();
        message.put("msgType", "gameEnded");
        message.put("message", comment);
        // IDs are sent as decimal strings in the message map.
        message.put("gameId", gameid + "");
        message.put("playerId", this.myPlayerID + "");
        message.put("sender", StaticVariables.regID);
        MQTTSenderService.sendMessage(message);
    }

    public void blockUser(int id, String why) {
        ConnectionHandler.blockUser(id, why);
        removeGamesAgainst(id);
        int index = -1;
        // Only the first matching entry is removed from the previous opponents. Any further
        // entries with the same ID stay.
        for (int i = 0; i < previousOpponents.size(); i++) {
            if (previousOpponents.get(i).getId() == id) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            previousOpponents.remove(index);
        }
    }

    public void removeGamesAgainst(int blockedID) {
        // The games are collected first and removed afterwards, because removing while iterating
        // over the lists would throw ConcurrentModificationException. Using a set means each game
        // is removed only once.
        Set<Game> toRemove = new HashSet<>();
        for (Game game : this.ongoingGames) {
            if (game.getInterface().getOpponentID() == blockedID) {
                toRemove.add(game);
            }
        }
        for (Game game : this.endedGames) {
            if (game.getInterface().getOpponentID() == blockedID) {
                toRemove.add(game);
            }
        }
        for (Game game : toRemove) {
            removeGame(game);
        }
    }

    public void removeGame(int id) {
        Game game = getGameFromid(id);
        if (game != null) {
            removeGame(game);
        }
    }

    private void removeGame(Game g) {
        // A game is in one list or the other, so this removes it from both. Unlike endGame, it
        // does not change currentGame or refresh the UI.
        this.ongoingGames.remove(g);
        this.endedGames.remove(g);
    }

    public void shareGame() {
        ModelSharer.shareGame(this);
    }

    /**
     * Syntactic sugar
     */
    private GameDataInterface currentInterface() {
        return currentGame.getInterface();
    }

    /**
     * This updates the UI! Useful to run all the refresh functions in the UI thread
     */
    public void updateDataInterface(boolean forced) {
        // The refresh is posted to the UI thread because this method is called from server and
        // message threads. The call without arguments does nothing, so only forced calls redraw
        // the UI.
        if (forced) {
            JavascriptInterface.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JavascriptInterface.updateUI();
                }
            });
        }
    }

    public void updateDataInterface() {
    }

    boolean hasGames() {
        return !ongoingGames.isEmpty();
    }

    List<Game> getGames() {
        return ongoingGames;
    }

    /**
     * Turns off the updatingFromServer variable
     */
    public void stopUpdating() {
        // This is a static flag, so turning it off affects every Model instance.
        updatingFromServer = false;
        JavascriptInterface.updateFromServerIndicator(false);
    }

    /**
     * Returns a data interface for this model
     */
    public ModelDataInterface getInterface() {
        return new ModelDataInterface(this);
    }

    /**
     * Moves ongoing games that have ended to the ended games
     */
    public void checkForEndedGames() throws ModelException {
        for (int i = 0; i < ongoingGames.size(); i++) {
            if (ongoingInterface(i).getGameState() > 3) {
                // Step back after each removal, because endGame took the game out of ongoingGames
                // and the following game now sits at index i.
                endGame(ongoingGames.get(i));
                i--;
            }
        }
    }

    /**
     * Returns the most recently ended game's interface
     */
    public GameDataInterface lastEndedGame() {
        // Throws if no game has ended yet, depending on how Queue.peekLast handles an empty queue.
        return endedGames.peekLast().getInterface();
    }

    /**
     * Adds a person to the previous players list, or move them to the top of previous opponents queue. Takes in the
     * person's ID as well, and registers it.
     */
    public void addPreviousPlayer(String name, String prefLanguage, int id) {
        // The player's own name is never recorded as a previous opponent.
        if (!name.equals(myUsername)) {
            PreviousOpponent toAdd = null;
            for (PreviousOpponent p : this.previousOpponents) {
                if (p.getName().equals(name)) {
                    toAdd = p;
                    break;
                }
            }
            // A known name has its preferred language updated and moves to the most recent end of
            // the queue. Its stored ID is kept, and the id passed in is ignored.
            if (toAdd != null) {
                previousOpponents.remove(toAdd);
                toAdd.setPreferedLanguage(prefLanguage);
                previousOpponents.enqueue(toAdd);
            } else {
                previousOpponents.enqueue(new PreviousOpponent(name, prefLanguage, id));
            }
        }
    }

    public void moveNamesToListener() {
        for (Game g : ongoingGames) {
            MQTTListenerService.opponentNames.put(g.getInterface().getOpponentID(),
                    g.getInterface().getOpponentName());
        }
    }

    public void onPause() {
        // Called when the activity pauses, so that no game is left locked while the app is in the
        // background.
        for (Game g : ongoingGames) {
            g.unlock();
        }
    }
}

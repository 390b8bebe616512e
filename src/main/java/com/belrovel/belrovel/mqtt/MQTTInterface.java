/*
 * Static handlers that turn incoming MQTT message fields into changes on the shared Model held by
 * JavascriptInterface, and into dialogs shown through it. List-valued fields arrive as
 * '|'-separated strings, are split, and are then paired up by index. Each handler that reads the
 * model does nothing while it is null, and the handlers that call model updates pass game, model
 * and game-ended exceptions to the matching JavascriptInterface handler. Pending challenges live
 * in a static stack that save and load persist per user in a private app file. Games waiting on a
 * reply sit in a map keyed by message id until handleAcknowledge settles them.
 */
package com.belrovel.belrovel.mqtt;

import android.content.Context;

import com.belrovel.belrovel.JavascriptInterface;
import com.belrovel.belrovel.R;
import com.belrovel.belrovel.StaticVariables;
import com.belrovel.belrovel.exceptions.GameEndedException;
import com.belrovel.belrovel.exceptions.GameException;
import com.belrovel.belrovel.exceptions.ModelException;
import com.belrovel.belrovel.modelComponents.Model;
import com.belrovel.belrovel.modelComponents.gameComponents.Game;
import com.belrovel.belrovel.util.Challenge;
import com.belrovel.belrovel.util.WebInterface;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.logging.Logger;

/**
 * Called from MQTTListenerService to deal with different types of messages
 * by executing JavaScript
 */

public class MQTTInterface {
    private static Logger log = Logger.getLogger("MQTTInterface");
    public static String regID;

    /**
     * Challenges received and not yet settled: handleChallenge pushes them, save writes them, load
     * merges and re-shows them, and hasChallenge searches them.
     */
    public static Stack<Challenge> currentChallenges = new Stack<>();

    /**
     * Maps a message id to the game waiting on its acknowledgement; a repeated id replaces the
     * earlier game, so each id holds at most one.
     */
    private static Map<String, Game> awaitingAcknowledge = new HashMap<>();

    public static void setRegID(String newRegID) {
        regID = newRegID;
    }

    /**
     * Synchronized on the class, so only one batch of moves is applied to the model at a time.
     */
    public static synchronized void actOnModel(String games, String movetype, String movedata, String moveNumber) {
        /*
           * Applies the '|'-separated moves (types, data and move numbers) to the first game id
           * given in games, then shows the poke if the game was poked and not yet acknowledged.
           */
        Model model = JavascriptInterface.model;
        // All four fields must be non-null and non-empty and the model present, or the message is
        // dropped silently.
        if (movetype != null && movedata != null && moveNumber != null  && games != null
                && !movetype.isEmpty() && !movedata.isEmpty() && !moveNumber.isEmpty() && !games.isEmpty()
                && model != null) {
            try {
                // If decoding fails, the stack trace is printed and the raw strings are split
                // instead.
                movetype = WebInterface.decodeText(movetype);
                movedata = WebInterface.decodeText(movedata);

            } catch (UnsupportedEncodingException uce) {
                uce.printStackTrace();
            }
            // The lookbehind skips pipes escaped with a backslash, so a\|b|c splits into a\|b and
            // c, and the escape stays in the piece.
            String[] gameids = games.split("(?<!\\\\)\\|");
            String[] moveDatas = movedata.split("(?<!\\\\)\\|");
            String[] moveTypes = movetype.split("(?<!\\\\)\\|");
            String[] moveNumbers = moveNumber.split("(?<!\\\\)\\|");
            try {
                // The move types set the count, so moveDatas and moveNumbers need at least as many
                // pieces; a shorter one throws out of the loop into the outer catch.
                for (int i = 0; i < moveTypes.length; i++) {
                    String moveData = moveDatas[i];
                    String moveType = moveTypes[i];
                    try {
                        // Only the first game id is used, so with games 12|13 and two moves, both
                        // moves go to game 12.
                        model.updateFromMsg(moveType, moveData, Integer.parseInt(gameids[0]), Integer.parseInt(moveNumbers[i]));
                    } catch (GameException e) {
                        JavascriptInterface.handleGameExceptions(e);
                    } catch (ModelException e) {
                        JavascriptInterface.handleModelExceptions(e);
                    } catch (GameEndedException e) {
                        JavascriptInterface.handleGameEndedExceptions(e);
                        // A game-ended exception stops the remaining moves, while game and model
                        // exceptions only skip the current one.
                        break;
                    }
                }
                // The poke is shown only when the game is marked poked and that poke is not yet
                // acknowledged.
                if (model.getInterface().getGame(Integer.parseInt(gameids[0])).poked() && !model.getInterface().getGame(Integer.parseInt(gameids[0])).pokedacked()) {
                    //handle being accked now
                    JavascriptInterface.poked(model.getInterface().getGame(Integer.parseInt(gameids[0])));
                }
            } catch (Exception e) {
                // Parse failures, index errors and any other exception, including one from the
                // lookup above, end up here and are only printed.
                e.printStackTrace();
            }
        }
    }

    /**
     * Types other than the two listed are ignored; in the challenge case a non-numeric id throws
     * NumberFormatException to the caller.
     */
    public static void handleChallenge(String type, String id, String senderName, String language, String tags, String accepted) {
        /**
         * difference in behaviour:
         * "challenge": pop up
         * "answer": update the games from the server
         */
        Model model = JavascriptInterface.model;
        if (model != null) {
            Context context = JavascriptInterface.getActivity();

            switch (type) {
                case "challenge":
                    // The newest challenge goes on top of the stack, and each one gets its own
                    // dialog, tagged "challenge", built from the sender's name and language.
                    Challenge currentChallenge = new Challenge(language, tags, senderName, Integer.parseInt(id));
                    currentChallenges.push(currentChallenge);
                    JavascriptInterface.messageDialog(context.getString(R.string.challenge_title), context.getString(R.string.challenge_request, currentChallenge.getSenderName(), currentChallenge.getLanguage()), context.getString(R.string.dialog_positive), context.getString(R.string.dialog_no), "challenge");
                    break;
                case "answer":
                    try {
                        model.getUpdateFromServer();
                    } catch (GameException e) {
                        JavascriptInterface.handleGameExceptions(e);
                    } catch (ModelException e) {
                        JavascriptInterface.handleModelExceptions(e);
                    } catch (GameEndedException e) {
                        JavascriptInterface.handleGameEndedExceptions(e);
                    }
                    break;
            }
        }
    }

    /**
     * Registers a new game with its players, then applies any moves that came with it.
     */
    public static void createGame(String id, String language, String playerName, String playerId, String tags, String games, String moveTypes, String moveDatas, String moveNumbers) {
        Model model = JavascriptInterface.model;
        if (model != null) {
            String[] playerNames = playerName.split("(?<!\\\\)\\|");
            String[] playerIds = playerId.split("(?<!\\\\)\\|");
            ArrayList<String> playerNamesOutput = new ArrayList<>();
            ArrayList<Integer> playerIdsOutput = new ArrayList<>();
            // Names and ids are paired by index and the shorter list sets the count, so names A|B
            // with ids 7 give one player, A with id 7.
            int playerCount = Math.min(playerNames.length, playerIds.length);
            for (int i = 0; i < playerCount; i++) {
                playerNamesOutput.add(playerNames[i]);
                playerIdsOutput.add(Integer.parseInt(playerIds[i]));
            }
            try {
                model.addGame(Integer.parseInt(id), language, playerIdsOutput, playerNamesOutput);
            } catch (GameException e) {
                JavascriptInterface.handleGameExceptions(e);
            }
            // Runs even when addGame threw a GameException, so the moves are still tried;
            // actOnModel drops them if any move field is empty.
            actOnModel(games, moveTypes, moveDatas, moveNumbers);
        }
    }

    public static void foundMatch(String id, String senderName, String language, String tags) {
        Model model = JavascriptInterface.model;
        if (model != null) {
            try{
                // The success dialog is shown only if this refresh throws none of the three caught
                // exceptions.
                model.getUpdateFromServer();
                JavascriptInterface.infoDialog(JavascriptInterface.getActivity().getString(R.string.invitation_success), JavascriptInterface.getActivity().getString(R.string.random_invitation_found, senderName, language), JavascriptInterface.getActivity().getString(R.string.dialog_positive));
            } catch (GameException e) {
                JavascriptInterface.handleGameExceptions(e);
            } catch (ModelException e) {
                JavascriptInterface.handleModelExceptions(e);
            } catch (GameEndedException e) {
                JavascriptInterface.handleGameEndedExceptions(e);
            }
        }
    }

    public static void poked(String gameid) {
        // A non-numeric id throws NumberFormatException to the caller before the model is checked.
        int gameId = Integer.parseInt(gameid);
        poked(gameId);
    }

    private static void poked(int gameid) {
        Model model = JavascriptInterface.model;
        if (model != null) {
            // Shows the poke without checking the game's poked or acknowledged flags, unlike
            // actOnModel.
            JavascriptInterface.poked(model.getInterface().getGame(gameid));
        }
    }

    /**
     * The game is kept under its message id until handleAcknowledge sees that id come back.
     */
    static void addAwaited(Game game, String messageID) {
        awaitingAcknowledge.put(messageID, game);
    }


    /**
     * An unknown message id only refreshes the named game, or nothing when gameId is null. A
     * known one first tries to settle a possibly ended game and refreshes from the server only
     * when that returns false.
     */
    static void handleAcknowledge(String messageID, String gameId) {
        Model model = JavascriptInterface.model;
        // A null message id or a missing model ignores the acknowledgement entirely.
        if (null != messageID && model != null) {
            Game awaited = awaitingAcknowledge.get(messageID);
            if (null == awaited) {
                if (null != gameId) {
                    try {
                        // The unknown-id path leaves the map untouched and does not refresh the
                        // data interface.
                        model.updateSpecificGame(Integer.parseInt(gameId));
                    } catch (ModelException e) {
                        JavascriptInterface.handleModelExceptions(e);
                    } catch (GameException e) {
                        JavascriptInterface.handleGameExceptions(e);
                    } catch (GameEndedException e) {
                        JavascriptInterface.handleGameEndedExceptions(e);
                    }
                }
            } else {
                try {
                    if (!awaited.solidifyPotentialEndedGame()) {
                        // Without a game id the refresh falls back to fetching every game from the
                        // server.
                        if (null != gameId) {
                            model.updateSpecificGame(Integer.parseInt(gameId));
                        } else {
                            model.getUpdateFromServer();
                        }
                    }
                } catch (GameEndedException e) {
                    JavascriptInterface.handleGameEndedExceptions(e);
                    return;
                } catch (ModelException e) {
                    JavascriptInterface.handleModelExceptions(e);
                    return;
                } catch (GameException e) {
                    JavascriptInterface.handleGameExceptions(e);
                    return;
                } finally {
                    // This runs even on the early returns, so a known id is always removed and the
                    // data interface refreshed with true, whether or not an exception occurred.
                    awaitingAcknowledge.remove(messageID);
                    model.updateDataInterface(true);
                }
            }
        }
    }

    /**
     * Adds one ended-game comment per message, paired with the user id at the same index, with the
     * shorter list setting the count.
     */
    public static void handleEndedGameMessage(String message, int gameId, String userid) {
        Model model = JavascriptInterface.model;
        if (model != null) {
            if (message != null) {
                String[] messages = message.split("(?<!\\\\)\\|");
                // A null message does nothing, but a non-null message requires a non-null userid,
                // since it is split without a check.
                String[] userids = userid.split("(?<!\\\\)\\|");

                int messageCount = Math.min(messages.length, userids.length);
                for (int i = 0; i < messageCount; i++) {
                    model.endedGameComment(Integer.parseInt(userids[i]), gameId, messages[i]);
                }
            }
        }
    }

    public static void handlePreviousPlayers(String players, String languages, String userIds) {
        Model model = JavascriptInterface.model;
        if (model != null) {
            // Any null or empty field leaves the stored previous opponents untouched.
            if (players != null && languages != null && userIds != null && !players.isEmpty() && !languages.isEmpty() && !userIds.isEmpty()) {
                // Clearing comes before parsing, so a non-numeric user id throws with the list
                // holding only the entries before it.
                model.clearPreviousOpponents();
                String[] playersArray = players.split("(?<!\\\\)\\|");
                // Languages and user ids are split on every pipe, escaped or not, unlike player
                // names.
                String[] languagesArray = languages.split("\\|");
                String[] userIdsArray = userIds.split("\\|");
                // The shortest of the three lists sets how many players are added.
                int playerCount = Math.min(playersArray.length, Math.min(languagesArray.length, userIdsArray.length));
                for (int i = 0; i < playerCount; i++) {
                    model.addPreviousPlayer(playersArray[i], languagesArray[i], Integer.parseInt(userIdsArray[i]));
                }
            }
        }
    }

    public static void save() {
        // Each user id gets its own file, so one user's challenges are never loaded for another.
        String savePath = "MQTTInterface_" + StaticVariables.currentUserID + ".bin";
        FileOutputStream fos = null;
        ObjectOutputStream out;
        try {
            // MODE_PRIVATE replaces any earlier file, so the stack on disk matches the one in
            // memory.
            fos = JavascriptInterface.getActivity().openFileOutput(savePath, Context.MODE_PRIVATE);
            out = new ObjectOutputStream(new BufferedOutputStream(fos));

            out.writeObject(currentChallenges);

            out.close();
            fos.close();
        } catch (NullPointerException np) {
            System.err.println("There was an error saving latestID. Probably because MainActivity was not initialised properly.");
        } catch (IOException ioe) {
            System.err.println("Error saving latestID or username");
            ioe.printStackTrace();
            throw new RuntimeException(ioe);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    System.err.println("Error closing the challenges");
                }
            }
        }
    }

    public static void load() {
        // Must use the same name pattern as save, or the saved challenges are never found.
        String loadPath = "MQTTInterface_" + StaticVariables.currentUserID + ".bin";
        FileInputStream fis = null;
        ObjectInputStream in;

        try {
            fis = JavascriptInterface.getActivity().openFileInput(loadPath);
            in = new ObjectInputStream(new BufferedInputStream(fis));

            // The in-memory stack is kept aside so challenges received before loading are appended
            // after the saved ones unless an equal one was saved; saved A,B with in-memory B,C
            // gives A,B,C.
            Stack<Challenge> tmp = currentChallenges;
            Object read = in.readObject();
            // Anything read that is not a Stack is ignored, so the current stack stays, and the
            // merge below adds nothing because every entry is already present.
            if(read instanceof Stack){
                currentChallenges = (Stack<Challenge>) read;
            }
            for (Challenge c : tmp) {
                if (!currentChallenges.contains(c)) {
                    currentChallenges.add(c);
                }
            }

            in.close();
            fis.close();
        } catch (IOException fnf) {
            //no problem, probably just no challenges saved yet
        } catch (NullPointerException | ClassNotFoundException ioe) {
            ioe.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    System.err.println("Error closing the challenges");
                }
            }
        }
        //show a dialog for each pending challenge
        Context context = JavascriptInterface.getActivity();

        // Runs even when reading failed, so challenges already in memory are still shown, one
        // dialog each in stack order.
        for (int i = 0; i < currentChallenges.size(); i++) {
            Challenge currentChallenge = currentChallenges.get(i);
            JavascriptInterface.messageDialog(context.getString(R.string.challenge_title), context.getString(R.string.challenge_request, currentChallenge.getSenderName(), currentChallenge.getLanguage()), context.getString(R.string.dialog_positive), context.getString(R.string.dialog_no), "challenge");
        }

    }

    /**
     * Linear search by game id; an empty stack returns false, and the id is parsed only when
     * compared, so a non-numeric id throws only if a challenge exists.
     */
    public static boolean hasChallenge(String gameId) {
        for (Challenge c : currentChallenges) {
            if (c.getGameId() == Integer.parseInt(gameId)) {
                return true;
            }
        }
        return false;
    }

    public static void blocked(int opponentId) {
        Model model = JavascriptInterface.model;
        if(model != null){
            // Removes every game against this opponent from the model.
            model.removeGamesAgainst(opponentId);
        }
    }

    public static void gameEndedElsewhere(int gameId) {
        Model model = JavascriptInterface.model;
        if(model != null){
            // Closes open info dialogs first, so only the ended-game notice stays on screen.
            JavascriptInterface.runJS("removeAllInfoDialogs();");
            // The opponent's name is read for the dialog before the game is removed.
            JavascriptInterface.infoDialog(JavascriptInterface.getActivity().getString(R.string.game_ended), JavascriptInterface.getActivity().getString(R.string.game_ended_on_a_different_device, model.getInterface().getGame(gameId).getOpponentName()), JavascriptInterface.getActivity().getString(R.string.dialog_positive));
            model.removeGame(gameId);
        }
    }
}

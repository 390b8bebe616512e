package com.belrovel.belrovel.modelComponents.connectionHandler;

import com.belrovel.belrovel.StaticVariables;

import java.util.ArrayList;
import java.util.Map;

import org.json.simple.JSONObject;

/**
 * This class is used to connect all the web-related activities in the application.
 */

public class ConnectionHandler {

    /**
     * This method returns an array list containing the user ids of the players in a game.
     * @param gameid The gameid for the game.
     * @return The array list containing the user ids.
     */
    public static ArrayList<String> findPlayers(int gameid) {
        return SelectMethods.findPlayers(gameid);
    }

    /**
     * This method returns a string containing all of the game data for a given game.
     * @param gameid The gameid for the game.
     * @return A string containing all of the game data.
     */
    public static String getGameData(int gameid) {
        return SelectMethods.getGameData(gameid);
    }

    /**
     * This method deletes all of the game data for a game.
     * @param gameid The gameid to be deleted.
     */
    public static void deleteGame(int gameid) {
       CreateMethods.deleteGame(gameid);
    }

    /**
     * This method accesses play move data for a game.
     * @param gameid The gameid for a game.
     * @return The play move data for the gameid.
     */
    public static JSONObject getPlayMove(int gameid) {
        return SelectMethods.getPlayMove(gameid);
    }

    /**
     * This method returns an array list with the id of every player available to play.
     * @param myPlayerid The playerid of the user.
     * @return The id of every player available to play.
     */
    public static ArrayList<String> getAvailablePlayers(int myPlayerid) {
        return SelectMethods.getAvailablePlayers(myPlayerid);
    }

    /**
     * This method performs a search on other player's usernames given a search string and returns
     * an array list containing the names of players fitting the search string.
     * @param myPlayerid The playerid of the user searching.
     * @param user The search string given.
     * @return The names of players matching the search string.
     */
    public static ArrayList<String> searchForPlayers(int myPlayerid, String user) {
        // Delegates to the search that goes over MQTT.
        return SelectMethods.searchForPlayerMQTT(myPlayerid,user);
    }

    /**
     * This method requests a new guest user.
     * @param username The desired guest username.
     * @param weakpasswordhash The weak password hash.
     */
    public static void createNewUser(String username, String weakpasswordhash) {
        CreateMethods.MQTTcreateNewUser(username,weakpasswordhash);
    }

    /**
     * This method requests a new actual user.
     * @param myUsername The desired username.
     * @param weakpasswordhash The weak password hash.
     * @param email The desired email.
     */
    public static void createNewUser(String myUsername, String weakpasswordhash, String email) {
        CreateMethods.MQTTcreateNewUser(myUsername, weakpasswordhash,email);
    }

    /**
     * This method makes a login request given a username and password.
     * @param username The given username of log in.
     * @param password The given password of log in.
     */
    public static void loginRequest(String username, String password) {
        CreateMethods.MQTTloginRequest(username,password);
    }

    /**
     * This method sends a reset complete message for the current user.
     */
    public static void resetComplete() {
        // Uses the current user id from StaticVariables rather than a parameter.
        CreateMethods.resetMyUser(StaticVariables.currentUserID);
    }

    /**
     * This method checks if a user with the given username is logged in on another device.
     * @param username The given username.
     * @return True or false of whether or not the username is already logged in.
     */
    public static boolean checkLoggedIn(String username){
        return SelectMethods.checkLoggedIn(username);
    }

    /**
     * This method returns the user ID of the username given.
     * @param username The given username.
     * @return The user ID associated with the given username.
     */
    public static int getUserID(String username){
        // Reads the "username" key of the returned map and casts it to Integer; a missing key
        // unboxes null and throws NullPointerException.
        return (Integer) SelectMethods.getUserID(username).get("username");
    }

    /**
     * This method will send a reset password request.
     * @param username The user requesting the reset.
     * @param email The user email request.
     */
    public static void resetPassword(String username, String email) {
        // regID is turned into a string by concatenation, so a null regID is sent as "null".
        CreateMethods.MQTTresetPassword(username, email, "" + StaticVariables.regID);
    }

    /**
     * This method will check if the user has updated their password.
     * @return True or False of whether or not the user updated their password.
     */
    public static boolean checkIfUpdatedPassword() {
        return SelectMethods.checkIfUpdatedPassword();
    }

    /**
     * This method will check if the user has updated their email.
     * @return True or False of whether or not the user updated their email.
     */
    public static boolean checkIfUpdatedEmail() {
        return SelectMethods.checkIfUpdatedEmail();
    }

    /**
     * This method will access both the user ID and the user email given a username.
     * @param username The username to give.
     * @return A map with both the userID and email associated with the username.
     */
    public static Map getUserIDAndEmail(String username) {
        return SelectMethods.getUserID(username);
    }

    /**
     * This method will log the current user out for themselves only.
     */
    public static void logout() {
        // Logs out by the current username from StaticVariables.
        CreateMethods.logout(StaticVariables.currentUserName);
    }

    /**
     * This method will delete obsolete challenges.
     */
    public static void deleteChallenges()
    {
        CreateMethods.deleteChallenges();
    }

    /**
     * This method will send an issue challenge request.
     * @param language The selected language option.
     * @param tags The selected tags option.
     * @param opponent The selected opponent.
     */
    public static void issueChallenge(String language, String tags, String opponent) {
        CreateMethods.issueChallenge(language, tags, opponent);
    }

    /**
     * This method will check if any challenge was issued from a certain recipient.
     * @param opponent The requested opponent in the challenge.
     * @return True or False of whether or not a challenge was found.
     */
    public static boolean checkIfChallenged(String opponent) {
        return SelectMethods.checkIfChallenged(opponent);
    }

    /**
     * This method accepts a challenge.
     * @param gameId The game ID -> this is that challenge id.
     * @param language The selected language.
     */
    public static void acceptChallenge(int gameId, String language) {
        // The game id given here is the challenge id.
        CreateMethods.acceptChallenge(gameId, language);

    }

    /**
     * This method declines a challenge request.
     * @param gameId The game ID -> this is the challenge ID.
     */
    public static void declineChallenge(int gameId)
    {
        CreateMethods.declineChallenge(gameId);
    }

    /**
     * This method will collect all of the pending challenges.
     */
    public static String retrieveChallenges() {

        return SelectMethods.retrievePendingChallenges();
    }

    public static void lookForGame(String language) {
        CreateMethods.lookingForGame(language);
    }

    public static void cancelLookingForGame() {
        CreateMethods.cancelLookingForGame();
    }

    public static void changeLookingForGame(String language) {
        CreateMethods.changeLookingForGame(language);
    }

    public static void blockUser(int opponentId, String why) {
        CreateMethods.blockUser(opponentId, why);
    }
}

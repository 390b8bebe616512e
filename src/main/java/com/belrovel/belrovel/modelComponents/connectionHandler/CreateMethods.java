package com.belrovel.belrovel.modelComponents.connectionHandler;

import com.belrovel.belrovel.JavascriptInterface;
import com.belrovel.belrovel.StaticVariables;
import com.belrovel.belrovel.exceptions.WebResponseException;
import com.belrovel.belrovel.mqtt.MQTTSenderService;
import com.belrovel.belrovel.util.PasswordHashClient;
import com.belrovel.belrovel.util.WebInterface;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;
import java.util.Map;

/**
 * This class includes the methods that send requests to the server.
 */
class CreateMethods {

    /**
     * This method makes a request to create a new guest user, given the username and weak password hash.
     * @param username The username of the new guest.
     * @param weakpasswordhash The weak password hash of the new guest.
     */
    static void MQTTcreateNewUser(String username, String weakpasswordhash) {
        Map<String, String> message = new HashMap<>();
        message.put("msgType", "createUser");
        message.put("username", username);
        message.put("weakPasswordHash", weakpasswordhash);
        MQTTSenderService.sendMessage(message);
    }

    /**
     * This method makes a request to create a new actual user, given user information.
     * @param username The username of the new user.
     * @param weakpasswordhash The weak password hash of the new user.
     * @param email The email of the new user.
     */
    static void MQTTcreateNewUser(String username, String weakpasswordhash, String email) {
        Map<String, String> message = new HashMap<>();
        message.put("msgType", "createUser");
        message.put("username", username);
        message.put("weakPasswordHash", weakpasswordhash);
        message.put("email", email);
        MQTTSenderService.sendMessage(message);
    }

    /**
     * This method makes a login request with the given username and password.
     * @param username The username of the attempting person to log in.
     * @param password The password of the attempting person to log in.
     */
    static void MQTTloginRequest(String username, String password) {
        Map<String, String> message = new HashMap<>();
        try {
            if(password != null) {
                // Only the third colon-separated part of the hash string is sent, and it is salted
                // by the username. A null password sends the login request with no hash field.
                String weakpasswordhash = PasswordHashClient.createHash(password, username).split(":")[2];
                message.put("weakPasswordHash", weakpasswordhash);
            }
            message.put("msgType", "loginRequest");
            message.put("username", username);
            MQTTSenderService.sendMessage(message);
        } catch (InvalidKeySpecException | NoSuchAlgorithmException e) { e.printStackTrace(); }
    }

    /**
     * This method sends a reset complete message for the given user.
     * @param currentUserID The current user's ID.
     */
    static void resetMyUser(int currentUserID) {
        Map<String, String> message = new HashMap<>();
        message.put("msgType", "resetComplete");
        message.put("userId", ""+currentUserID);
        // Console trace only; it has no effect on the message.
        System.out.println("we did the resetComplete thing");
        MQTTSenderService.sendMessage(message);
    }

    /**
     * This method will request a server-side password reset for the user.
     * @param username The username of the user.
     * @param email The email of the user.
     * @param regID The registration id of the user.
     */
    public static void MQTTresetPassword(String username, String email, String regID){
        Map<String, String> message = new HashMap<>();
        message.put("msgType", "resetPassword");
        message.put("username", username);
        message.put("email",email);
        message.put("regID",  regID);
        MQTTSenderService.sendMessage(message);
    }

    /**
     * This method will log out the user with the given username.
     * @param currentUserName The user's username to log out.
     */
    public static void logout(String currentUserName){
        Map<String, String> message = new HashMap<>();
        message.put("username", currentUserName);
        message.put("msgType", "logoutUser");
        MQTTSenderService.sendMessage(message);
    }

    /**
     * This method will delete obsolete challenges.
     */
    static void deleteChallenges()
    {
        try {
            // Unlike most requests here, this goes over HTTP through WebInterface, not MQTT.
            WebInterface.createData("delete_obsolete_challenges.php", "recipient=" + StaticVariables.currentUserName);
        } catch(WebResponseException e) {
            // The toast has to be shown on the UI thread because this call may run off it.
            JavascriptInterface.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JavascriptInterface.messageToast(e.getMessage());
                }
            });
        } catch (IOException e) { e.printStackTrace(); }
    }

    /**
     * This method will issue a challenge request to an opponent.
     * @param language The selected language for the game.
     * @param tags The selected available tags.
     * @param opponent The selected opponent.
     */
    static void issueChallenge(String language, String tags, String opponent) {

        Map<String, String> message = new HashMap<>();
        message.put("msgType", "challenge");
        // The challenger is always the current user from StaticVariables.
        message.put("challengerId", ""+StaticVariables.currentUserID);
        message.put("challengerName", StaticVariables.currentUserName);
        message.put("recipientName", opponent);
        message.put("language", language);
        message.put("tags", tags);
        MQTTSenderService.sendMessage(message);

    }

    /**
     * This method will accept the given challenge based on the specific game id
     * and language.
     * @param gameId The game id of the challenge -> basically just the challenge ID.
     * @param language The language to be set.
     */
    static void acceptChallenge(int gameId, String language) {
        Map<String, String> message = new HashMap<>();
        message.put("msgType", "challengeResponse");
        message.put("gameId", ""+gameId);
        message.put("language",language);
        System.out.println(language + " is the language");
        // Decision "1" accepts; declineChallenge sends "2" on the same msgType.
        message.put("decision", "1");
        MQTTSenderService.sendMessage(message);
    }

    /**
     * This method will decline a challenge request based on the game id.
     * @param gameId The game id -> it's actually the challenge ID.
     */
    static void declineChallenge(int gameId)
    {
        Map<String, String> message = new HashMap<>();
        message.put("msgType", "challengeResponse");
        message.put("gameId", ""+gameId);
        // No language is sent when declining.
        message.put("decision", "2");
        MQTTSenderService.sendMessage(message);

    }

    /**
     * This method will delete data for a certain game, given game ID.
     * @param gameid The game ID.
     */
    static void deleteGame(int gameid) {
        try {
            // Sent over HTTP; server errors appear as a toast on the UI thread.
            WebInterface.createData("end_game.php", "gameid=" + gameid);
        } catch (WebResponseException e) {
            JavascriptInterface.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JavascriptInterface.messageToast(e.getMessage());
                }
            });
        } catch (IOException e) { e.printStackTrace(); }
    }

    public static void lookingForGame(String language){
        Map<String, String> message = new HashMap<>();
        message.put("msgType", "lookingForGame");
        message.put("language", language);
        // Tags are always sent empty for matchmaking.
        message.put("tags","");
        message.put("userId",""+StaticVariables.currentUserID);
        // regID identifies the sending device; the same field is sent by cancelLookingForGame,
        // changeLookingForGame and blockUser.
        message.put("sender",""+StaticVariables.regID);
        MQTTSenderService.sendMessage(message);
    }

    public static void cancelLookingForGame(){
        Map<String, String> message = new HashMap<>();
        // Carries no language, only the user and sender fields.
        message.put("msgType", "cancelLookingForGame");
        message.put("tags","");
        message.put("userId",""+StaticVariables.currentUserID);
        message.put("sender",""+StaticVariables.regID);
        MQTTSenderService.sendMessage(message);
    }

    public static void changeLookingForGame(String language){
        Map<String, String> message = new HashMap<>();
        message.put("msgType", "changeLookingForGame");
        message.put("language", language);
        message.put("tags","");
        message.put("userId",""+StaticVariables.currentUserID);
        message.put("sender",""+StaticVariables.regID);
        MQTTSenderService.sendMessage(message);
    }

    public static void blockUser(int opponentId, String why) {
        Map<String, String> message = new HashMap<>();
        message.put("msgType", "blockUser");
        message.put("blocker", ""+StaticVariables.currentUserID);
        message.put("blockee", ""+opponentId);
        // The reason text is sent as given, with no check for null or length.
        message.put("reason", why);
        message.put("sender",""+StaticVariables.regID);
        MQTTSenderService.sendMessage(message);
    }
}

package com.belrovel.belrovel.modelComponents.connectionHandler;

import com.belrovel.belrovel.JavascriptInterface;
import com.belrovel.belrovel.StaticVariables;
import com.belrovel.belrovel.exceptions.WebResponseException;
import com.belrovel.belrovel.util.JSONUtility;
import com.belrovel.belrovel.util.WebInterface;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * The class contains the methods used to request and retrieve data from our server via a select call on
 * our wrapper.
 */
@SuppressWarnings({"RedundantIfStatement"})
class SelectMethods {

    /**
     * Retrieves the data associated with a particular gameid.
     *
     * @param gameid the gameid of the game desired
     * @return a string of JSON data with the desired data
     */
    static String getGameData(final int gameid) {
        // Stays empty when the request fails, so callers get "" rather than null.
        String jsonGameData = "";
        try {
            jsonGameData = WebInterface.selectData("game_data.php", "gameid=" + gameid);
        } catch (final WebResponseException e) {
            // Android toasts must be shown from the UI thread, so the server's error message is
            // posted to the activity's UI thread.
            JavascriptInterface.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JavascriptInterface.messageToast(e.getMessage());
                }
            });
        } catch (IOException e) {
            // I/O failures are only logged, and the empty string is returned.
            e.printStackTrace();
        }
        return jsonGameData;
    }

    /**
     * Finds players involved in a particular game.
     *
     * @param gameid the gameid of the game in question
     * @return an ArrayList of the names and userids associated with a particular game
     */
    static ArrayList<String> findPlayers(final int gameid) {
        ArrayList<String> output = new ArrayList<>();
        String jsonPlayers = "";
        try {
            jsonPlayers = WebInterface.selectData("userlist.php", "gameid=" + gameid);
        } catch (final WebResponseException e) {
            JavascriptInterface.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JavascriptInterface.messageToast(e.getMessage());
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        JSONArray jsonArray = JSONUtility.getJSONArray(jsonPlayers);
        for(int i = 0; i < jsonArray.size(); i++)
        {
            JSONObject obj = (JSONObject) jsonArray.get(i);
            // Each entry is "userid-username". For example, userid 7 and username "ann" give
            // "7-ann". A missing field shows as "null", and a dash inside a username is not
            // escaped.
            output.add(obj.get("userid") + "-" + obj.get("username"));
        }
        return output;
    }

    /**
     * Retrieves a list of other players completely available for a game with the current player.
     * Specifically, retrieves players not involved in a current game or with an outstanding
     * challenge directed at the input player.
     *
     * @param myPlayerid the playerid of the current player in question
     * @return an ArrayList of playerids available to challenge the input playerid.
     */
    static ArrayList<String> getAvailablePlayers(int myPlayerid) {
        ArrayList<String> output = new ArrayList<>();
        String jsonUsers = "";
        try {
            // Unlike getGameData, a server error here is dropped without a toast and leaves the
            // list empty.
            jsonUsers = WebInterface.selectData("availableplayers.php", "id=" + myPlayerid);
        } catch (WebResponseException ignored) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        JSONArray jsonArray = JSONUtility.getJSONArray(jsonUsers);
        for(int i = 0; i < jsonArray.size(); i++)
        {
            output.add((String) ((JSONObject)jsonArray.get(i)).get("username"));
        }
        return output;
    }

    /**
     * Sends a search for a player to our server, returning the results matching the user String.
     *
     * @param myPlayerid the playerid of the player doing the search
     * @param user the String to match to usernames
     * @return the ArrayList of usernames matching the input String
     */
    static ArrayList<String> searchForPlayerMQTT(final int myPlayerid, final String user) {
        ArrayList<String> output = new ArrayList<>();
        String jsonUsers = "";
        try {
            // The "%" is appended after encoding, so it is not turned into %25 the way a "%" typed
            // by the user would be. For example, "bo" is sent as "user=bo%". An unsupported
            // charset would raise UnsupportedEncodingException, which is an IOException and is
            // caught below.
            jsonUsers = WebInterface.selectData("searchforplayer_mqtt.php", "id=" + myPlayerid + "&user=" + URLEncoder.encode(user, "UTF-8") + "%");
        } catch (final WebResponseException e) {
            JavascriptInterface.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JavascriptInterface.messageToast(e.getMessage());
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        JSONArray jsonArray = JSONUtility.getJSONArray(jsonUsers);
        for(int i = 0; i < jsonArray.size(); i++)
        {
            output.add((String) ((JSONObject)jsonArray.get(i)).get("username"));
        }
        return output;
    }

    /**
     * Checks our server if the current player is challenged by the input player.
     *
     * @param opponent the opponent in question
     * @return true, if the current player is challenged by the opponent, false, otherwise.
     */
    static boolean checkIfChallenged(String opponent) {
        boolean challenged = true;
        try {
            String jsonChallenges = WebInterface.selectData("check_challenged.php", "sender=&recipient=" + opponent);
            JSONArray jsonArray = JSONUtility.getJSONArray(jsonChallenges);
            // Only an empty array clears the flag. Any non-empty result counts as a challenge,
            // whatever its contents.
            if(jsonArray.isEmpty())
                challenged = false;
        } catch (WebResponseException ignored) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        return challenged;
    }

    /**
     * Retrieves information as to whether the given username's player is currently logged in.
     *
     * @param username the username of the player
     * @return true, if found to be active, false, otherwise.
     */
    static boolean checkLoggedIn(String username) {
        boolean loggedIn = false;
        try {
            String jsonOTP = WebInterface.selectData("check_logged_inGCM.php", "username=" + username);
            JSONArray jsonArray = JSONUtility.getJSONArray(jsonOTP);
            try {
                // Reading index 0 is the existence test. A non-empty array sets loggedIn, while an
                // empty one throws IndexOutOfBoundsException and leaves it false.
                JSONObject object = (JSONObject)jsonArray.get(0);
                loggedIn = true;
            } catch(IndexOutOfBoundsException ignored) {
            }
        } catch (WebResponseException ignored) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        return loggedIn;
    }

    /**
     * Gets the userid for a particular username.
     *
     * @param username the username in question
     * @return a JSONObject with userid information of the user
     */
    static Map<String, Object> getUserID(String username) {
        try {
            JSONArray jsonArray = JSONUtility.getJSONArray(WebInterface.selectData("user_id.php", "username=" + username));
            try {
                // Returns the first row as a map. The result is null when no row comes back or the
                // request fails. A first element that is not an object throws ClassCastException,
                // which is not caught here.
                return (JSONObject)jsonArray.get(0);
            }  catch (IndexOutOfBoundsException ignored) {}
        } catch (WebResponseException ignored) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Retrieves the password associated with the input username.
     *
     * @param username the username in question.
     * @return the password of the input user.
     */
    static String getPassword(String username) {
        String jsonUser = "";
        try {
            jsonUser = WebInterface.selectData("login.php", "username=" + username);
        } catch (WebResponseException ignored) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonUser;
    }

    /**
     * Retrieves the entire list of challenges a particular player has sent or received but not
     * accepted.
     *
     * @return the JSON formatted String with challenge info of pending challenges
     */
    static String retrievePendingChallenges() {
        String jsonChallenges = "";
        try {
            // The username parameter is sent with an empty value.
            jsonChallenges = WebInterface.selectData("challenges.php", "username=");
        } catch (WebResponseException ignored) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonChallenges;
    }

    /**
     * Checks if the user updated his or her password.
     *
     * @return true, if the user updated his or her password, false, otherwise.
     */
    public static boolean checkIfUpdatedPassword() {
        boolean updated = false;
        try {
            JSONArray jsonArray = JSONUtility.getJSONArray(WebInterface.selectData("checkUpdatedPassword.php", "userid=" + StaticVariables.currentUserID));
            if(!jsonArray.isEmpty()) {
                JSONObject json = (JSONObject)jsonArray.get(0);
                // "status" must be the string "1". A numeric 1 or any other value gives false, and
                // a missing status throws NullPointerException, which is not caught.
                updated = json.get("status").equals("1");
            }
        } catch (final WebResponseException e) {
            JavascriptInterface.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JavascriptInterface.messageToast(e.getMessage());
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        return updated;
    }

    /**
     * Checks if the user updated his or her email address.
     *
     * @return true, if the user updated his or her email address, false, otherwise.
     */
    public static boolean checkIfUpdatedEmail() {
        boolean updated = false;
        try {
            JSONArray jsonArray = JSONUtility.getJSONArray(WebInterface.selectData("checkUpdatedEmail.php", "userid=" + StaticVariables.currentUserID));
            if(!jsonArray.isEmpty()) {
                JSONObject json = (JSONObject)jsonArray.get(0);
                // Same rule as the password check: only the string "1" counts, and a missing
                // "status" throws NullPointerException.
                updated = json.get("status").equals("1");
            }
        } catch (final WebResponseException e) {
            JavascriptInterface.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JavascriptInterface.messageToast(e.getMessage());
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        return updated;
    }

    /**
     * Checks our web service for information about a recently made move to a particular game.
     * This move should be reflected in the local model.
     *
     * @param gameid the gameid affected
     * @return the JSONObject with the recent move
     */
    public static JSONObject getPlayMove(int gameid) {
        try {
            JSONArray jsonArray = JSONUtility.getJSONArray(WebInterface.selectData("playmove.php", "gameid=" + gameid));
            if(!jsonArray.isEmpty()) {
                // Only the first row is returned. The result is null when the array is empty or
                // the request fails.
                return (JSONObject)jsonArray.get(0);
            }
        } catch (WebResponseException ignored) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}

package com.belrovel.belrovel;

import com.belrovel.belrovel.mqtt.MQTTService;

/**
 * Here are all static variables that should be visible to many classes. It is not ideal to store things here but
 * sometimes it is just more practical.
 */
public class StaticVariables {

    public static String regID = "";
    public static String defaultSenderID = "";

    public static String currentUserName;
    public static int currentUserID;

    public static String email = "";

    // can access mqtt service from everywhere (convenient but might be bad design)
    public static MQTTService myMQTTService;

    /**
     * True only when the system property "belrovel.debugUI" equals "true", ignoring case. It is
     * read once, when the class loads.
     */
    public static boolean isJonasDebuggingUI = Boolean.getBoolean("belrovel.debugUI");

    public static void setRegID(String newRegID){
        regID = newRegID;
    }

    public static void setCurrentUserName(String newCurrentUserName){
        currentUserName = newCurrentUserName;
    }

    public static void setCurrentUserID(int newCurrentID){
        currentUserID = newCurrentID;
    }

    public static void setDefaultSenderID(String newDefaultSenderID){
        defaultSenderID = newDefaultSenderID;
    }

    /**
     * Clears the stored user and connection state.
     */
    public static void reset(){
        regID = "";
        defaultSenderID = "";
        currentUserName = "";
        // -1 marks no logged-in user. Messages built from currentUserID after a reset carry "-1".
        currentUserID = -1;
        myMQTTService = null;

        email = "";
    }

}

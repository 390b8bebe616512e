package com.belrovel.belrovel.settings;

import com.belrovel.belrovel.JavascriptInterface;
import com.belrovel.belrovel.MainActivity;
import com.belrovel.belrovel.StaticVariables;
import com.belrovel.belrovel.mqtt.MQTTSenderService;
import com.belrovel.belrovel.mqtt.MQTTService;
import com.belrovel.belrovel.util.PasswordHashClient;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;
import java.util.Map;

/**
 * Setting class handler
 * Handles stored settings such as the default language and what toggle settings to remember
 */
public class Settings {

    // Change detail handler
    public static transient ChangeUserDetailThread changeUserDetailThread = new ChangeUserDetailThread("default", "default");

    // Stored settings
    private static HashMap<String, Boolean> toggleSettings = new HashMap<>();
    /**
     * Empty means not chosen yet; getDefaultLanguage then reports "English".
     */
    private static String defaultLanguage = "";


    /**
     * Written first in settings.bin; loadSettings reads the default language only when the stored
     * version is 0 or higher.
     */
    private static final long versionNumber = 1; // Used when storing settings on disk

    /**
     * Loads settings on startup
     */
    public static void initialise() {
        // loadSettings reaches the activity through JavascriptInterface, so calling this before it
        // exists leaves the toggles empty.
        loadSettings();
    }


    /**
     * Called onPause of this activity, lifecycle handling, will save current settings
     */
    public static void onPause() {
        saveSettings();
    }


    /**
     * Reset password handler
     *
     * @param username personal data to verify
     * @param email personal data to verify
     */
    public static void resetPassword(final String username, final String email) {
        // Sending runs off the calling thread; nothing reports whether the reset request arrived.
        Thread t = new Thread() {
            public void run() {
                Map<String, String> message = new HashMap<>();
                message.put("msgType", "resetRequest");
                message.put("username", username);
                message.put("email", email);
                message.put("regId", StaticVariables.regID);
                MQTTSenderService.sendMessage(message);
            }
        };
        t.start();
    }


    /**
     * Default language getter
     *
     * @return the default set language
     */
    public static String getDefaultLanguage() {
        // The empty default is never stored as "English", so a later save still writes an empty
        // string.
        return defaultLanguage.isEmpty() ? "English" : defaultLanguage;
    }


    /**
     * Default language setter
     * Updates last saved language
     *
     * @param newLanguage sets default language to newLanguage
     */
    public static void updateDefaultLanguage(String newLanguage) {
        // Every change is written to disk at once; a failed write throws RuntimeException from
        // saveSettings.
        defaultLanguage = newLanguage;
        saveSettings();
    }


    /**
     * Checks if notifications are toggled
     * Defaults to toggled and stores that if nothing is set yet
     *
     * @return true if toggled, false otherwise
     */
    public static boolean getNotificationsToggled() {
        boolean toggled = true;
        // A missing entry means never set; true is stored and saved so later reads find it.
        if (toggleSettings.get("Notifications") == null) {
            toggleSettings.put("Notifications", true);
            saveSettings();
        } else {
            toggled = toggleSettings.get("Notifications");
        }
        return toggled;
    }


    /**
     * Toggles notifications
     */
    public static void toggleNotificationSound() {
        if (toggleSettings.get("Notifications") == null) {
            // A missing entry counts as on, so the first toggle turns it off.
            toggleSettings.put("Notifications", false);
        } else {
            toggleSettings.put("Notifications", !toggleSettings.get("Notifications"));
        }
        saveSettings();
    }


    /**
     * Update password handler
     *
     * @param newPassword new password to set
     * @param oldPassword old password to verify
     */
    public static void updatePassword(final String newPassword, final String oldPassword) {
        // With no connection nothing is sent and no check thread starts.
        if (!MQTTService.isConnected()) {
            JavascriptInterface.infoDialog("Connection Error", "We couldn't establish connection to the server and change your password, please try again later", "Okay");
        } else {
            Map<String, String> message = new HashMap<String, String>();
            message.put("msgType", "changePassword");
            message.put("userId", "" + StaticVariables.currentUserID);
            message.put("username", "" + StaticVariables.currentUserName);
            try {
                // Only the third ":"-separated field of each hash is sent; if hashing fails, the
                // key is missing from the message but it is still sent.
                message.put("oldPasswordHash", PasswordHashClient.createHash(oldPassword, StaticVariables.currentUserName).split(":")[2]);
                message.put("newPasswordHash", PasswordHashClient.createHash(newPassword, StaticVariables.currentUserName).split(":")[2]);
            } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
                e.printStackTrace();
            }
            MQTTSenderService.sendMessage(message);

            // This replaces the shared thread reference without stopping one already waiting, so
            // two checks can overlap.
            changeUserDetailThread = new ChangeUserDetailThread("password", "");

            changeUserDetailThread.start();
        }

    }


    /**
     * Update email handler
     *
     * @param newEmail the new email to set
     */
    public static void updateEmail(String newEmail) {

        if (!MQTTService.isConnected()) {
            JavascriptInterface.infoDialog("Connection Error", "We couldn't establish connection to the server and change your email, please try again later", "Okay");
        } else {
            Map<String, String> message = new HashMap<String, String>();
            message.put("msgType", "changeEmail");
            message.put("userId", "" + StaticVariables.currentUserID);
            message.put("newEmail", newEmail);

            MQTTSenderService.sendMessage(message);

            // The new email is passed so it can be stored locally once the server confirms it.
            changeUserDetailThread = new ChangeUserDetailThread("email", newEmail);
            changeUserDetailThread.start();
        }

    }


    /**
     * Loads stored settings from disk
     *
     * @return tells if it was able to load
     */
    private static boolean loadSettings() {
        boolean loaded = false;
        String loadPath = "settings.bin";
        FileInputStream fis = null;
        try {
            // The read order below must match the write order in saveSettings: version, toggles,
            // then language.
            fis = JavascriptInterface.getActivity().openFileInput(loadPath);
            ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(fis));

            // Read the version which was stored
            long loadedVersion = in.readLong();

            // The stored map is cast without a check on its entry types.
            toggleSettings = (HashMap<String, Boolean>) in.readObject();

            // The default language is stored from version 0 onwards
            if (loadedVersion >= 0) {
                defaultLanguage = (String) in.readObject();
            }

            in.close();
            fis.close();

            // On any failure the toggles are reset to empty and false is returned; defaultLanguage
            // keeps whatever it held.
            loaded = true;
        } catch (FileNotFoundException e) {
            System.err.println("Could not find file");
            toggleSettings = new HashMap<>();

        } catch (IOException e) {
            System.err.println("Error loading latestid");
            toggleSettings = new HashMap<>();

            e.printStackTrace();
        } catch (NullPointerException e) {
            // getActivity returning null before start-up ends up here.
            System.err.println("JSI is probably not started up yet :(");
            toggleSettings = new HashMap<>();

            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            toggleSettings = new HashMap<>();

        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    System.err.println("Error closing settings");
                }
            }
        }
        return loaded;
    }


    /**
     * Saves settings to disk
     */
    private static void saveSettings() {
        String savePath = "settings.bin";
        FileOutputStream fos = null;
        try {
            MainActivity activity = JavascriptInterface.getActivity();
            // MODE_PRIVATE replaces the whole file each time, so every save writes the full set.
            fos = activity.openFileOutput(savePath, MainActivity.MODE_PRIVATE);
            ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(fos));
            out.writeLong(versionNumber);
            out.writeObject(toggleSettings);
            out.writeObject(defaultLanguage);
            out.close();
            fos.close();
        } catch (IOException e) {
            System.err.println("Error saving latestID or username");
            e.printStackTrace();
            // Unlike loading, a write failure is passed on to the caller.
            throw new RuntimeException(e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    System.err.println("Error closing settings");
                }
            }
        }

    }
}

package com.belrovel.belrovel.settings;

import com.belrovel.belrovel.JavascriptInterface;
import com.belrovel.belrovel.R;
import com.belrovel.belrovel.StaticVariables;
import com.belrovel.belrovel.modelComponents.connectionHandler.ConnectionHandler;

/**
 * Change user detail handling
 * Awaits a response for 4secs
 * Will on timeout check whether the change went through
 * Will on confirmation communicate with the client
 */
public class ChangeUserDetailThread extends Thread {

    /**
     * type picks which server check runs after the wait; only "email" and "password" lead to a
     * dialog, any other value ends the thread silently.
     */
    String type = "", data = "";
    /**
     * Set by handleStatus; it is not volatile, so a call from another thread may not be seen by
     * run before the check.
     */
    boolean handled = false;


    /**
     * Constructor, takes in update type and the data
     *
     * @param type
     * @param data
     */
    public ChangeUserDetailThread(String type, String data) {
        this.type = type;
        this.data = data;
    }


    /**
     * Timeout handling and status handling
     */
    public void run() {
        try {
            // The thread waits the full 4000 ms before checking, so the user sees no result sooner
            // even if the change went through at once.
            sleep(4000);

            // If handleStatus already ran, the result has been shown and the check is skipped so
            // the dialog appears only once.
            if (handled) {
                return;
            }

            switch (type) {

                case "email":
                    if (ConnectionHandler.checkIfUpdatedEmail()) {
                        handleStatus(1);
                    } else {
                        handleStatus(0);
                    }
                    break;

                case "password":
                    if (ConnectionHandler.checkIfUpdatedPassword()) {
                        handleStatus(1);
                    } else {
                        handleStatus(0);
                    }
                    break;

                default:
                    break;
            }
        } catch (InterruptedException e) {
        }
    }


    /**
     * Status handler
     * Used by the timeout logic and will communicate with client in the end
     *
     * @param status
     */
    public void handleStatus(int status) {
        // Status was verified or verifyFaliure detected
        handled = true;

        // Success, store valuew
        if (status == 1) {

            // Only an email change is kept locally; for a password, data is empty and nothing is
            // stored.
            if (type.equals("email")) StaticVariables.email = data;

            // Inform user of success
            JavascriptInterface.infoDialog("Success!", "Your " + type + " was changed succesfully", JavascriptInterface.getActivity().getString(R.string.dialog_positive));
            // Settings are reloaded on both outcomes so the page shows the values now held.
            JavascriptInterface.runJS("loadSettings();bindSettings();");
        } else { // Failure, inform user
            JavascriptInterface.infoDialog("Error!", "Your " + type + " was not changed succesfully", JavascriptInterface.getActivity().getString(R.string.dialog_positive));
            JavascriptInterface.runJS("loadSettings();bindSettings();");

        }
    }
}

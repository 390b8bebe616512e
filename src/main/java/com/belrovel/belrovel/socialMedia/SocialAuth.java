/*
 * Posts a stored message to a social provider through a shared SocialAuth adapter once the user
 * has authenticated. setWord puts the text in a static field. When the adapter's authentication
 * dialog completes, ResponseListener posts that text as a status update, but only for the
 * "twitter" provider, and then clears it. MessageListener gets the post's status code and, for a
 * twitter success, shows a dialog and updates the page through JavaScript. setWord has to run
 * before authentication completes, or an empty message is posted.
 */
package com.belrovel.belrovel.socialMedia;

import android.os.Bundle;
import android.util.Log;

import com.belrovel.belrovel.JavascriptInterface;
import com.belrovel.belrovel.R;

import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;

public class SocialAuth {

    /**
     * Message waiting to be posted. setWord writes it, and it is reset to empty after every
     * completed authentication, whatever the provider.
     */
    private static String output = "";
    public static SocialAuthAdapter adapter = new SocialAuthAdapter(new ResponseListener());
    /**
     * Listens to the SocialAuth dialog, posts the stored message once authenticated
     */
    private static final class ResponseListener implements DialogListener {
        @Override
        public void onComplete(Bundle values) {
            Log.d("ShareButton", "Authentication Successful");
            String providerName = values.getString("provider");
            Log.d("ShareButton", "Provider Name = " + providerName);
            
            Log.d("ShareButton", providerName + " connected");

            // Only "twitter" triggers a post. "instagram" and any other provider fall through and
            // do nothing, but the message is still cleared below.
            switch (providerName) {
                case "twitter":
                    adapter.updateStatus(output, new MessageListener(), false);
                    break;
                case "instagram":
                default:
                    break;
            }
            // Because of this reset, a second authentication posts nothing unless setWord is
            // called again first.
            output = "";
        }

        @Override
        public void onError(SocialAuthError socialAuthError) {
            Log.d("ShareButton", "Authentication Error: "
                    + socialAuthError.getMessage());
        }

        @Override
        public void onCancel() {
            Log.d("ShareButton", "Authentication Cancelled");
        }

        @Override
        public void onBack() {
            Log.d("Share-Button", "Dialog Closed by pressing Back Key");
        }

        /**
         * Listens to when image is uploaded to provider, provides callback status
         */
        private final class UploadImageListener implements
                SocialAuthListener<Integer> {

            @Override
            public void onExecute(String providerName, Integer t) {
                Log.d("Custom-UI", "Uploading Data");
                Log.d("Custom-UI", String.valueOf(t));
            }

            @Override
            public void onError(SocialAuthError e) {
            }

        }

    }

    /**
     * Listens to when message is posted to provider, provides callback status
     */
    private static final class MessageListener implements
            SocialAuthListener<Integer> {
        @Override
        public void onExecute(String providerName, Integer status) {
            // Treats 200, 201 and 204 as HTTP success codes. Any other status is only logged, and
            // no dialog is shown.
            if (status == 200 || status == 201 || status == 204) {
                Log.d("socialauth", "Message posted on " + providerName);

                // Only twitter gets a result dialog. A success on any other provider is only
                // logged.
                switch (providerName) {
                    case "twitter":
                        String titleTwitter = JavascriptInterface.getActivity().getString(R.string.twitter_success);
                        String alertMessageTwitter = JavascriptInterface.getActivity().getString(R.string.twitter_successfully_posted_post);
                        showResult(titleTwitter, alertMessageTwitter);
                        break;
                }
            } else {
                Log.d("socialauth", "Message not posted on " + providerName);
            }
        }

        @Override
        public void onError(SocialAuthError socialAuthError) {
        }

        /**
         * Shows result of posting message to provider, creates dialog with result message
         * @param title result title
         * @param alertMessage result message
         */
        private void showResult(String title, String alertMessage) {
            // Runs on success only. It calls sharedWordForceActivity, shows the dialog using the
            // Facebook positive-button string, then runs script that removes the first 'share'
            // element, hides the overlay and shows the games.
            JavascriptInterface.getActivity().sharedWordForceActivity();
            JavascriptInterface.infoDialog(title, alertMessage, JavascriptInterface.getActivity().getString(R.string.facebook_positive_button));
            JavascriptInterface.runJS("document.getElementsByClassName('share')[0].outerHTML = ''; hideOverlay(); displayGames();");
        }
    }

    /**
     * Must be called before authentication finishes, because onComplete reads and then clears this
     * value.
     */
    public static void setWord(String message) {
        output = message;
    }
}

package com.belrovel.belrovel.socialMedia.facebookComponents;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Html;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.belrovel.belrovel.JavascriptInterface;
import com.belrovel.belrovel.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * When called, authenticates user to Facebook, processes login Facebook
 * Provides Facebook-specific functionality: sharing URL, sharing Photo
 */
public class FacebookHandler {

    // Used for SDK
    private static CallbackManager callbackManager;
    /**
     * Requested during login and checked by hasPublishPermission.
     */
    private static final String PERMISSION = "publish_actions";
    // Enum to hold a pendingAcion
    private static PendingAction pendingAction = PendingAction.NONE;
    private static Activity context;
    private static ProfileTracker profileTracker;
    private static boolean canPresentShareDialog;
    private static boolean canPresentShareDialogWithPhotos;
    private static ShareDialog shareDialog;
    // Messenger information
    private static String[] words;
    private static Integer points;
    private static String language;
    private static FacebookCallback<Sharer.Result> shareCallback;
    /**
     * Set in the constructor but never read by the static methods.
     */
    private final String PENDING_ACTION_BUNDLE_KEY;

    /**
     * Current Action
     */
    private enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE
    }

    /**
     * Constructor of this class
     */
    public FacebookHandler() {
        // The key is set per instance while all other state here is static.
        PENDING_ACTION_BUNDLE_KEY = "com.facebook.samples.hellofacebook:PendingAction";
    }

    /**
     * Initialises Facebook SDK and main objects used, authorises user and user profile before sharing
     * THe way of initialising this is to pass in the an Activity which calls this method
     *
     * @param activity - activity which called this method and wants to post a message to Facebook
     */
    public static void initializeFacebook(Activity activity) {
        // This activity is the parameter of this method
        context = activity;
        // First initialise Facebook SDK
        FacebookSdk.sdkInitialize(context);

        // Share callback - what to return after Facebook response is received
        shareCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onCancel() {
                Log.d("HelloFacebook", "Canceled");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("HelloFacebook", String.format("Error: %s", error.toString()));
                String title = context.getString(R.string.facebook_error_title);
                String alertMessage = error.getMessage();
                showResult(title, alertMessage);
            }

            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d("HelloFacebook", "Success!");
                // A success without a post id shows no dialog.
                if (result.getPostId() != null) {
                    String title = context.getString(R.string.facebook_success);
                    String alertMessage = context.getString(R.string.facebook_successfully_posted_post);
                    showResult(title, alertMessage);
                }
            }

            private void showResult(String title, String alertMessage) {
                JavascriptInterface.getActivity().sharedWordForceActivity();
                JavascriptInterface.infoDialog(title, alertMessage, context.getString(R.string.facebook_positive_button));
            }
        };

        // Create Facebook CallbackManager
        callbackManager = CallbackManager.Factory.create();
        // Assign to LoginManager 'finisher'
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // After this user can use Graph API
                        handlePendingAction();
                    }

                    @Override
                    public void onCancel() {
                        // Alerts only if a share was waiting, then drops it so it does not run
                        // later.
                        if (pendingAction != PendingAction.NONE) {
                            showAlert();
                            // Reset PendingAction
                            pendingAction = PendingAction.NONE;
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // Only authorisation errors alert; other login errors keep pendingAction
                        // as it was.
                        if (pendingAction != PendingAction.NONE
                                && exception instanceof FacebookAuthorizationException) {
                            showAlert();
                            pendingAction = PendingAction.NONE;
                        }
                    }

                    private void showAlert() {
                        JavascriptInterface.getActivity().sharedWordForceActivity();
                        JavascriptInterface.infoDialog(context.getString(R.string.facebook_login_alert), context.getString(R.string.facebook_permission_not_granted), context.getString(R.string.facebook_positive_button));
                        JavascriptInterface.runJS("document.getElementsByClassName('share')[0].outerHTML = ''; hideOverlay(); displayGames();");
                    }
                });

        // Share dialog - appears when user has clicked share button
        shareDialog = new ShareDialog(context);

        // Register the ShareDialog callback to the CallbackManager
        shareDialog.registerCallback(
                callbackManager,
                shareCallback);

        // Tracks profile changes of the current user
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                // Retrieves current user's profile after authorisation
                handlePendingAction();
            }
        };

        // These two flags are set once at start-up; performPublish uses them to share without a
        // token.
        canPresentShareDialog = ShareDialog.canShow(
                ShareLinkContent.class);
        canPresentShareDialogWithPhotos = ShareDialog.canShow(
                SharePhotoContent.class);
    }

    /**
     * Handling the result when Facebook app has gained permission to perform authentication from the user
     *
     * @param requestCode - request code for this particular result
     * @param resultCode - result code for this particular result
     * @param data - data containing response
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes result to Facebook SDK
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public static void stopTrackingProfile() {
        // Throws if initializeFacebook has not run, since profileTracker is null.
        profileTracker.stopTracking();
    }

    /**
     * After permission is granted, checked for what pendingAction, then runs that type of Facebook action
     */
    private static void handlePendingAction() throws FacebookException {
        PendingAction previouslyPendingAction = pendingAction;
        // These actions may re-set pendingAction if they are still pending, but we assume
        // they will succeed.
        pendingAction = PendingAction.NONE;

        switch (previouslyPendingAction) {
            case NONE:
                break;
            case POST_PHOTO:
                postPhoto();
                break;
            case POST_STATUS_UPDATE:
                postStatusUpdate();
                break;
        }
    }

    /**
     * The button calls this to share URL functionality
     *
     * @param latestWord   - latest word which gained a high amount of points
     * @param latestPoints - the points scored for that specific word
     * @param myLanguage   - the language that word was played in
     */
    public static void onClickPostStatusUpdate(final String[] latestWord, final Integer latestPoints, final String myLanguage) throws FacebookException {

        // Runs on the UI thread, where the share dialog and login are launched and their callbacks
        // read words, points, language and pendingAction.
        Thread finalizeMessage = new Thread() {
            public void run() {
                words = new String[latestWord.length];
                for (int i = 0; i < latestWord.length; i ++) {
                    // HTML in each word is decoded to plain text for the post.
                    words[i] = Html.fromHtml(latestWord[i]).toString();
                }
                points = latestPoints;
                language = myLanguage;
                performPublish(PendingAction.POST_STATUS_UPDATE, canPresentShareDialog);
            }
        };

        context.runOnUiThread(finalizeMessage);
    }

    /**
     * Shares URL functionality
     */
    private static void postStatusUpdate() throws FacebookException {
        // Throws if no words were set, as for onClickPostPhoto-style calls with no data.
        if (words == null || points == null) {
            throw new FacebookException();
        }
        Profile profile = Profile.getCurrentProfile();
        ShareLinkContent linkContent;

        // language must not be null here, or equals throws.
        if (language.equals("Hebrew")) {
            String shareOutput = "";
            int i = 0;
            for (String s : words) {
                if (shareOutput.length() > 0) {
                    // The joiner before the last word differs: for ["a","b","c"] the English
                    // branch gives "a, b and c".
                    if (i == (words.length - 1)) {
                        shareOutput += " " + Html.fromHtml("&#1493;");
                    } else {
                        shareOutput += ", ";
                    }
                }
                shareOutput += s;
                i++;
            }
            linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(context.getString(R.string.facebook_post_title))
                    .setContentDescription(context.getString(R.string.facebook_post_message_hebrew, shareOutput, points))
                    .setContentUrl(Uri.parse(context.getString(R.string.share_link)))
                    .build();
        } else if (language.equals("Arabic")) {
            String shareOutput = "";
            for (String s : words) {
                if (shareOutput.length() > 0) {
                    // Arabic puts the same joiner before every word after the first, so ["a","b"]
                    // gives the joiner, a space, then "b".
                    shareOutput += Html.fromHtml("&#1608;").toString() + " ";
                }
                shareOutput += s;
            }
            linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(context.getString(R.string.facebook_post_title))
                    .setContentDescription(context.getString(R.string.facebook_post_message_arabic, points, shareOutput))
                    .setContentUrl(Uri.parse(context.getString(R.string.share_link)))
                    .build();
        } else {
            String shareOutput = "";
            int i = 0;
            for (String s : words) {
                if (shareOutput.length() > 0) {
                    if (i == (words.length - 1)) {
                        shareOutput += " and ";
                    } else {
                        shareOutput += ", ";
                    }
                }
                shareOutput += s;
                i++;
            }
            linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(context.getString(R.string.facebook_post_title))
                    .setContentDescription(
                            context.getString(R.string.facebook_post_message, shareOutput, points))
                    .setContentUrl(Uri.parse(context.getString(R.string.share_link)))
                    .build();
        }

        // The dialog is used whenever it can show, even with no publish permission.
        if (canPresentShareDialog) {
            shareDialog.show(linkContent);
        } else if (profile != null && hasPublishPermission()) {
            ShareApi.share(linkContent, shareCallback);
        } else {
            // Set current action
            pendingAction = PendingAction.POST_STATUS_UPDATE;
        }
    }

    /**
     * The button calls this to share Photo functionality
     */
    public static void onClickPostPhoto() throws FacebookException {
        performPublish(PendingAction.POST_PHOTO, canPresentShareDialogWithPhotos);
    }

    /**
     * Shares Photo functionality
     */
    private static void postPhoto() throws FacebookException {
        // Always the launcher icon; no caller supplies an image.
        Bitmap image = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher);
        SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(image).build();
        ArrayList<SharePhoto> photos = new ArrayList<>();
        photos.add(sharePhoto);

        SharePhotoContent sharePhotoContent =
                new SharePhotoContent.Builder().setPhotos(photos).build();
        if (canPresentShareDialogWithPhotos) {
            shareDialog.show(sharePhotoContent);
        } else if (hasPublishPermission()) {
            ShareApi.share(sharePhotoContent, shareCallback);
        } else {
            pendingAction = PendingAction.POST_PHOTO;
        }
    }

    /**
     * Bool method that confirms if this user has permission to Publish message
     * @return true if user has permission and false otherwise
     */
    private static boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && accessToken.getPermissions().contains(PERMISSION);
    }

    /**
     * Acts as a 'finisher' of types of methods which Facebook SDK authorises
     * @param action
     * @param allowNoToken
     */
    private static void performPublish(PendingAction action, boolean allowNoToken) throws FacebookException {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // With a token but no publish permission, login is asked for and the action waits for its
        // callback.
        if (accessToken != null) {
            pendingAction = action;
            if (hasPublishPermission()) {
                // Simply perform the action
                handlePendingAction();
            } else {
                LoginManager.getInstance().logInWithPublishPermissions(context, Arrays.asList(PERMISSION));
            }
        } else if (allowNoToken) {
            pendingAction = action;
            handlePendingAction();
        }
    }
}

/*
 * Bridges the WebView pages and the game model. The constructor configures the view and registers
 * this object for page scripts, and every method apart from the constructor is static, working on
 * the shared activity, webView and model fields. Page calls that reach the model or the server
 * mostly run on new threads, and results go back to the page as JavaScript through runJS, which
 * holds each script until checkPreviousLogin has marked the UI ready and the activity is running.
 * Board and word data go out as flat strings joined by '-', ';' and ',' for the page to split.
 * Login runs from login through beginLogin to finalizeLogin, which loads the model and starts the
 * update loop, and the handle methods turn numeric exception messages into string-resource
 * dialogs.
 */
package com.belrovel.belrovel;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.belrovel.belrovel.exceptions.CreationException;
import com.belrovel.belrovel.exceptions.GameEndedException;
import com.belrovel.belrovel.exceptions.GameException;
import com.belrovel.belrovel.exceptions.ModelException;
import com.belrovel.belrovel.exceptions.PasswordResetException;
import com.belrovel.belrovel.modelComponents.IOHandler;
import com.belrovel.belrovel.modelComponents.Login;
import com.belrovel.belrovel.modelComponents.Model;
import com.belrovel.belrovel.modelComponents.enumerators.Words;
import com.belrovel.belrovel.modelComponents.gameComponents.GameDataInterface;
import com.belrovel.belrovel.mqtt.MQTTInterface;
import com.belrovel.belrovel.mqtt.MQTTRegistrationIntentService;
import com.belrovel.belrovel.mqtt.MQTTSenderService;
import com.belrovel.belrovel.mqtt.MQTTService;
import com.belrovel.belrovel.settings.Settings;
import com.belrovel.belrovel.socialMedia.facebookComponents.FacebookHandler;
import com.belrovel.belrovel.socialMedia.twitterComponents.TwitterHandler;
import com.belrovel.belrovel.util.Challenge;
import com.belrovel.belrovel.util.WebInterface;

import org.priritec.DebugServiceClient;

/**
 * All state lives in static fields shared by every page call and by callers elsewhere in the app,
 * so creating a second instance replaces activity and webView for all of them.
 */
public class JavascriptInterface {
    /**
     * Null until finalizeLogin loads it, and null again after logout; members that dereference it,
     * such as the board getters, need a logged-in session before the page calls them.
     */
    public static Model model = null;

    //UI
    static MainActivity activity = null;
    /**
     * Target of every runJS script, set only by the constructor.
     */
    static WebView webView = null;
    /**
     * True from the moment a login or account creation is sent until finalizeLogin, loginError or
     * a failed creation clears it; both the four-second watchdog in beginLogin and finalizeLogin
     * test it, so only one of them completes a given attempt.
     */
    public static boolean isLoggingIn =false;
    /**
     * Set by finalizeLogin after either outcome; checkPreviousLogin skips its automatic login once
     * this or isLoggingIn is set.
     */
    public static boolean isLoggedIn =false;
    /**
     * Gate for runJS: scripts queued before checkPreviousLogin sets it wait in their threads
     * instead of running against a page that has not loaded.
     */
    public static boolean UIReady =false;

    /**
     * Stores the activity and view in the shared static fields before configuring the view, so
     * this constructor must run before any static member that shows a dialog or runs a script.
     */
    public JavascriptInterface(MainActivity act, WebView newWebView)
    {
        activity = act;
        webView = newWebView;

        // DOM storage is enabled, and a local page may read the other local pages (loadPage), but
        // neither other origins nor content URLs. This object is then exposed to page scripts as
        // "JSInterface".
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.getSettings().setAllowFileAccessFromFileURLs(true);
            webView.getSettings().setAllowContentAccess(false);
        }
        webView.getSettings().setAppCacheEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.addJavascriptInterface(this, "JSInterface");

        webView.setWebChromeClient(new CustomChromeClient());

        // Attaches the debug client only when a StaticVariables debug flag is set.
        if(StaticVariables.isJonasDebuggingUI){

            DebugServiceClient.attachWebView(webView, activity);

        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote WebView debugging is turned on only for debuggable builds, tested through
            // FLAG_DEBUGGABLE in the application flags; the outer check is there because the API
            // exists from KitKat on.
            if(0 !=(activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) { WebView.setWebContentsDebuggingEnabled(true); }
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // setRenderPriority is applied only below API 18, the level at which the platform
            // deprecated it.
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        }

        // Passing true clears the disk cache as well as the memory cache, so each new view starts
        // from freshly loaded pages.
        webView.clearCache(true);
    }

    /**
     * Accessor for the shared activity; login uses it to register MQTT again.
     */
    public static MainActivity getActivity(){
        return activity;
    }

    //game UI
    private static int gameUpdateNumber;

    /**
     * Validates on a background thread in a fixed order: username present, username only ASCII
     * letters and digits, password present, password equal to its confirmation, then email unless
     * forced is non-zero. Each failure shows a dialog and rebinds the form. A missing email
     * instead asks through the 'emailCreation' dialog and leaves the form unbound.
     */
    @android.webkit.JavascriptInterface
    public static void createUser(final String username, final String password, final String confirmedPassword, final String email, final int forced){
        final Thread newUser = new Thread() {
            public void run() {

                if(username != null && !username.isEmpty()){
                    // matches() must cover the whole string, and this pattern does so whenever any
                    // character lies outside a-z, A-Z and 0-9, so 'anna_1' or 'jörg' is rejected
                    // while 'anna1' passes.
                    if(username.matches("^.*[^a-zA-Z0-9].*$")){ //check that no special characters are in username
                        infoDialog(activity.getString(R.string.error), activity.getString(R.string.newuser_username_invalid), activity.getString(R.string.dialog_retry));
                        runJS("hideLoading();bindNewUser();");
                    } else if(password == null || password.isEmpty()){
                        infoDialog(activity.getString(R.string.error), activity.getString(R.string.newuser_password), activity.getString(R.string.dialog_retry));
                        runJS("hideLoading();bindNewUser();");
                    } else if(!password.equals(confirmedPassword)){
                        infoDialog(activity.getString(R.string.error), activity.getString(R.string.newuser_passwordmatch), activity.getString(R.string.dialog_retry));
                        runJS("hideLoading();bindNewUser();");
                    } else if(forced == 0 && (email == null || email.isEmpty())){
                        messageDialog(activity.getString(R.string.notice),
                                activity.getString(R.string.newuser_email),
                                activity.getString(R.string.dialog_negative_2),
                                activity.getString(R.string.dialog_positive),
                                "emailCreation");
                        runJS("hideLoading();");
                    } else {
                        try {
                            // Set before the request; a ModelException clears it again here, and
                            // handleCreationException clears it for its failure codes.
                            isLoggingIn =true;
                            Model.createNewUser(username, password, email);
                        } catch (ModelException e) {
                            isLoggingIn =false;
                            handleModelExceptions(e);
                        }
                        // The name is stored even when createNewUser threw;
                        // handleCreationException code 1 reads it back to log in, and its failure
                        // codes reset it to empty.
                        StaticVariables.setCurrentUserName(username);
                    }

                } else {
                    infoDialog(activity.getString(R.string.error), activity.getString(R.string.newuser_username), activity.getString(R.string.dialog_retry));
                    runJS("hideLoading();bindNewUser();");
                }
            }
        };
        newUser.start();
    }

    /**
     * Checks the username and then the email for emptiness on a background thread before handing
     * both to Settings.resetPassword; each missing field shows its own dialog and rebinds the
     * reset form.
     */
    @android.webkit.JavascriptInterface
    public static void resetPassword(final String username, final String email){
        final Thread reset = new Thread() {
            public void run() {

                if(username != null && !username.isEmpty()){
                    if(email != null && !email.isEmpty()){
                        Settings.resetPassword(username, email);
                    } else {
                        infoDialog(activity.getString(R.string.error), activity.getString(R.string.recover_password_email), activity.getString(R.string.dialog_retry));
                        runJS("hideLoading();bindResetPassword();");
                    }
                } else {
                    infoDialog(activity.getString(R.string.error), activity.getString(R.string.newuser_username), activity.getString(R.string.dialog_retry));
                    runJS("hideLoading();bindResetPassword();");
                }
            }
        };
        reset.start();
    }

    /**
     * Returns four ';'-joined fields for the account page: email, default language, app version
     * name, and 1 or 0 for the notification setting, for example '(email);en;(version);1'.
     */
    @android.webkit.JavascriptInterface

    public static String getSettings() { //for account & settings
        PackageInfo pInfo = null;
        try {
            // Flags 0 asks for no extra package details; only versionName is read.
            pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);

            return model.getInterface().getEmail() + ";" + Settings.getDefaultLanguage() + ";" +pInfo.versionName + ";" + (Settings.getNotificationsToggled()? 1 : 0);
        } catch (PackageManager.NameNotFoundException e) {
            return model.getInterface().getEmail() + ";" + "Unknown" + ";"+ Settings.getDefaultLanguage() + ";" + (Settings.getNotificationsToggled()? 1 : 0);
        }

    }

    @android.webkit.JavascriptInterface

    public static void updatePassword(String oldPass, String newPass) {
        Settings.updatePassword(newPass, oldPass);
    }

    @android.webkit.JavascriptInterface

    public static void updateEmail(String newEmail) {
        //If no e-mail address is specified, it'll always return as empty email or "undefined" for some reason
        if(newEmail.equals("undefined")) newEmail = "";

        Settings.updateEmail(newEmail);
    }

    @android.webkit.JavascriptInterface

    public static void updateDefaultLanguage(String newLanguage) {
        Settings.updateDefaultLanguage(newLanguage);
    }

    /**
     * Flips the stored notification setting; getSettings reports its state as the last field.
     */
    @android.webkit.JavascriptInterface

    public static void toggleNotifications() {
        Settings.toggleNotificationSound();
    }

    @android.webkit.JavascriptInterface

    public static String loadLanguages() {
        return model.getInterface().getLanguages();
    }

    @android.webkit.JavascriptInterface

    public static  String getPreviousPlayers(){
        return model.getInterface().getPreviousPlayers();
    }

    @android.webkit.JavascriptInterface

    public static String searchForPlayers(String search) {
        return model.getInterface().searchForPlayers(search);
    }

    /**
     * Hides the soft keyboard through the window token of the focused view; when nothing has focus
     * there is no token, so the call does nothing.
     */
    @android.webkit.JavascriptInterface

    public static  void disableKeyboard(){
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Switches the page to the game overview first, waits 300 ms, then shows the confirmation
     * dialog and only after it sends the request. The opponent name '---RANDOM-OPPONENT---' is a
     * marker that selects random matching by language alone, and tags and name are not passed on.
     * On a ModelException or an interrupted wait the action is reset and the page goes back to
     * newGame.html.
     */
    @android.webkit.JavascriptInterface

    public static void createGame(final String language, final String tags, final String opponentName) {
        final Thread newGame = new Thread() {
            public void run() {
                try {
                    setAction("none");

                    runJS("loadPage('gameOverview.html');");

                    sleep(300);

                    if(opponentName.equals("---RANDOM-OPPONENT---")){
                        infoDialog(activity.getString(R.string.invitation_success), activity.getString(R.string.random_invitation_sent), activity.getString(R.string.dialog_positive));
                        model.findRandomOpponent(language);
                    } else {
                        infoDialog(activity.getString(R.string.invitation_success), activity.getString(R.string.invitation_sent), activity.getString(R.string.dialog_positive));
                        model.issueInvitation(language, tags, opponentName);
                    }



                } catch (ModelException e) {
                    handleModelExceptions(e);
                    setAction("none");
                    runJS("loadPage('newGame.html');");


                } catch (InterruptedException e) {
                    setAction("none");
                    runJS("loadPage('newGame.html');");
                }

            }
        };

        newGame.start();
    }

    /**
     * Builds the seven rack slots in slot order as 'hex,worth-' entries, each ending in '-'. An
     * empty slot has a null hex, which string concatenation turns into the text null with worth 0,
     * so two filled slots followed by five empty ones give
     * 'A,1-B,3-null,0-null,0-null,0-null,0-null,0-'.
     */
    @android.webkit.JavascriptInterface

    public static String getRack(){

        String rack = "";

        for (int i = 0; i < 7; i++) {

            String hex = model.getInterface().getGame().getHex(i);

            if(hex!=null){

                rack+=hex+","+model.getInterface().getGame().getTileWorth(hex) + "-";

            }else{

                rack+=hex+","+ 0 + "-";

            }

        }

        return rack;

    }

    /**
     * Returns the worth as the model gives it, the same value getRack puts after each hex.
     */
    @android.webkit.JavascriptInterface
    public static String getHexWorth(String hex){

        return model.getInterface().getGame().getTileWorth(hex);

    }

    /**
     * Walks the board row by row, y outer and x inner, so the entry index is y * gridSize + x;
     * each value ends in ';', giving gridSize squared entries plus a trailing separator. With
     * gridSize 15 the page gets 225 entries, and cell x 3, y 1 is entry 18.
     */
    @android.webkit.JavascriptInterface
    public static  String getGridDataBonus(int gridSize) { //to update game board UI
        String gridDataType = "";
        for (int y = 0; y < gridSize; y++) {
            for (int x = 0; x < gridSize; x++) {
                gridDataType += model.getInterface().getGame().getBonus(x,y) + ";";
            }
        }

        return gridDataType;
    }

    /**
     * Same row-major order as getGridDataBonus, but each cell's hex is followed by '-', and a null
     * hex appears as the text null.
     */
    @android.webkit.JavascriptInterface

    public static String getGridDataContent(int gridSize) { //to update game board UI

        String gridDataContent = "";
        for (int y = 0; y < gridSize; y++) {
            for (int x = 0; x < gridSize; x++) {

                gridDataContent += model.getInterface().getGame().getHex(x,y)+"-";
            }
        }

        return gridDataContent;
    }

    /**
     * Row-major tile states, each ended by ';', at the same indexes as the bonus string.
     */
    @android.webkit.JavascriptInterface

    public static String getGridDataState(int gridSize) { //to update game board UI
        String gridDataState = "";
        for (int y = 0; y < gridSize; y++) {
            for (int x = 0; x < gridSize; x++) {
                gridDataState += model.getInterface().getGame().getTileState(x,y) + ";";
            }
        }

        return gridDataState;
    }

    /**
     * 1 marks a joker and 0 any other cell, in the same row-major ';'-ended layout, so the page
     * can line it up with getGridDataContent by index.
     */
    @android.webkit.JavascriptInterface

    public static String getGridJokers(int gridSize) {
        String gridJokers = "";
        for (int y = 0; y < gridSize; y++) {
            for (int x = 0; x < gridSize; x++) {
                gridJokers += (model.getInterface().getGame().isJoker(x,y) ? 1 : 0)+";";
            }
        }

        return gridJokers;
    }

    /**
     * Returns the opponent's reply words with explanations when the game has a reply, otherwise
     * the literal 'NOPE', which the page has to test for.
     */
    @android.webkit.JavascriptInterface

    public static String checkResponse(){

        return model.getInterface().getGame().hasReply() ? getWordsAndExplanations("oppreply") : "NOPE";

    }

    /**
     * Runs the model action that matches type on a background thread and refreshes the options
     * menu afterwards; a type other than decline, accept, swap or pass does nothing, and a
     * GameException skips the menu refresh.
     */
    @android.webkit.JavascriptInterface

    public static void acceptBubble(final String type) {
        final Thread accept = new Thread() {
            public void run() {
                try {
                    switch (type) {
                        case "decline":
                            model.acceptDecline();
                            model.acceptDecline();

                            updateMenu();
                            break;
                        case "accept":
                            model.acceptAccept();
                            model.acceptAccept();

                            updateMenu();
                            break;
                        case "swap":
                            model.acceptSwap();

                            updateMenu();
                            break;
                        case "pass":
                            model.acceptPass();

                            updateMenu();
                            break;
                    }
                } catch (GameException e) {
                    handleGameExceptions(e);
                }


            }

        };

        accept.start();
    }

    /**
     * Maps the centre of a dragged piece to a cell of a fixed 15 by 15 grid, using the screen
     * positions of the first and last board pieces. The cell pitch is the span between them
     * divided by 14, and the gap between pitch and piece size is split evenly around each piece to
     * find the grid edge. Returns 'fracX;fracY;col;row', the fractions being the position inside
     * the cell; col and row leave 0 to 14 when the piece is dropped off the board.
     */
    @android.webkit.JavascriptInterface

    public static String placeLetter(float boardPieceFirstX, float boardPieceFirstY, float boardPieceLastX, float boardPieceLastY, float boardPieceW, float boardPieceH, float dragPieceX, float dragPieceY, float dragPieceW, float dragPieceH) {
        int gridRows = 15;
        int gridCols = 15;

        // With firstX 10, lastX 290 and piece width 18 the pitch is 280 / 14 = 20 and the margin
        // 2, so the grid starts at x = 10 - 1 = 9 and spans w = 290 - 1 + 20 - 9 = 300, or 20 per
        // cell.
        float actualBPieceW = (boardPieceLastX - boardPieceFirstX) / (gridCols - 1);
        float actualBPieceWMargin = (actualBPieceW - boardPieceW);
        float actualBPieceH = (boardPieceLastY - boardPieceFirstY) / (gridRows - 1);
        float actualBPieceHMargin = (actualBPieceH - boardPieceH);
        // Get geometry of actual grid size (from left most piece to right most piece, and the same in height (top to bottom)
        float x = boardPieceFirstX - actualBPieceWMargin / 2;
        float y = boardPieceFirstY - actualBPieceHMargin / 2;
        float w = boardPieceLastX - actualBPieceWMargin / 2 + actualBPieceW - x;
        float h = boardPieceLastY - actualBPieceHMargin / 2 + actualBPieceH - y;

        // dX runs from the grid edge to the dragged piece's centre. Continuing the example, a
        // piece at x 105 with width 18 gives dX = 9 + 105 - 9 = 105 and tileX = 105 / 20 = 5.25,
        // so column 5 with fraction 0.25.
        float dX = dragPieceW / 2 + dragPieceX - x;
        float dY = dragPieceH / 2 + dragPieceY - y;
        float tileX = dX / (w / gridCols);
        float tileY = dY / (h / gridRows);

        int col = (int) Math.floor(tileX);
        int row = (int) Math.floor(tileY);

        // Java's remainder keeps the sign of the dividend, so -0.25 % 1 is -0.25 and the fraction
        // fields turn negative when col or row is -1; floor keeps such positions at -1 rather than
        // rounding them to 0.
        return (tileX % 1) + ";" + (tileY % 1) + ";" + col + ";" + row;
    }

    /**
     * Runs on the calling page thread; an illegal placement shows its dialog through
     * handleGameExceptions, which then forces a game refresh.
     */
    @android.webkit.JavascriptInterface

    public static void playRackPiece(int x, int y, int rackPos){
        try {
            model.play(x, y, rackPos);
        } catch (GameException e) {
            handleGameExceptions(e);
        }
    }

    @android.webkit.JavascriptInterface

    public static void playFromField(int xOld, int yOld, int xNew, int yNew){
        try {
            model.playFromField(xOld, yOld, xNew, yNew);
        } catch (GameException e) {
            handleGameExceptions(e);
        }
    }

    @android.webkit.JavascriptInterface

    public static void returnToHand(int xOld, int yOld) {
        try {
            model.returnToHand(xOld, yOld);
        } catch (GameException e) {
            handleGameExceptions(e);
        }
    }

    /**
     * The extra i goes to the model as its third argument; the two-argument form above does not
     * pass one.
     */
    @android.webkit.JavascriptInterface

    public static void returnToHand(int xOld, int yOld, int i) {
        try {
            model.returnToHand(xOld, yOld, i);
        } catch (GameException e) {
            handleGameExceptions(e);
        }
    }

    @android.webkit.JavascriptInterface

    public static void clearBoard(){
        try {
            model.clear();
        } catch (GameException e) {
            handleGameExceptions(e);
        }
    }

    /**
     * The forced rack redraw runs even when shuffle threw, so the page is repainted from the
     * model's current order in either case.
     */
    @android.webkit.JavascriptInterface

    public static void shuffleRack(){
        try {
            model.shuffle();
        } catch (GameException e) {
            handleGameExceptions(e);
        }

        updateRack(true);
    }

    @android.webkit.JavascriptInterface

    public static void moveRack(int oldPos, int newPos){
        try{
            model.moveInRack(oldPos, newPos);
        }catch (GameException e){
            handleGameExceptions(e);
        }
    }

    /**
     * Returns 1 when isLegalMove completes without throwing and 0 otherwise; in the 0 case the
     * reason has already been shown as a dialog. It runs on the calling thread, before sendWord
     * and sendWordWithExplanation start theirs.
     */
    @android.webkit.JavascriptInterface

    public static int checkWord() {
        int legal = 0;
        try {
            model.isLegalMove();
            legal = 1;
        } catch (GameException e) { // Player played illegal move
            handleGameExceptions(e);
        }

        return legal;
    }

    @android.webkit.JavascriptInterface

    public static void sendWord(){
        // Only a legal move gets a thread. sendButton and sendConfirm run in that order, and a
        // GameException or ModelException from either is followed by sendCancel, whose own
        // GameException is reported too. A GameEndedException skips sendCancel and shows the
        // end-of-game dialog instead.
        if (checkWord() == 1) {
            final Thread sendWord = new Thread() {
                public void run() {

                    try {

                        model.sendButton();
                        model.sendConfirm();

                        updateMenu();
                    } catch (GameException e) {
                        handleGameExceptions(e);
                        try {
                            model.sendCancel();
                        } catch (GameException e1) {
                            handleGameExceptions(e1);
                        }
                    } catch (ModelException e) {
                        handleModelExceptions(e);
                        try {
                            model.sendCancel();
                        } catch (GameException e1) {
                            handleGameExceptions(e1);
                        }
                    } catch (GameEndedException e) {
                        handleGameEndedExceptions(e);
                    }

                }
            };

            sendWord.start();
        }
    }

    @android.webkit.JavascriptInterface

    public static void sendWordWithExplanation(final String explanation){
        // Same sequence as sendWord, with the explanation passed to sendConfirm; the finally block
        // sets the action back to 'playing' on every outcome, and unlike sendWord the options menu
        // is not refreshed here.
        if (checkWord() == 1) {
            final Thread sendWord = new Thread() {
                public void run() {
                    try {
                        model.sendButton();
                        model.sendConfirm(explanation);

                    } catch (GameException e) {
                        handleGameExceptions(e);
                        try {
                            model.sendCancel();
                        } catch (GameException e1) {
                            handleGameExceptions(e1);
                        }
                    } catch (ModelException e) {
                        handleModelExceptions(e);
                        try {
                            model.sendCancel();
                        } catch (GameException e1) {
                            handleGameExceptions(e1);
                        }
                    } catch (GameEndedException e){
                        handleGameEndedExceptions(e);
                    } finally {
                        setAction("playing");
                    }
                }
            };

            sendWord.start();
        }
    }

    /**
     * A GameEndedException from pass is handled by the inner catch, so updateMenu still runs when
     * the game ended; a GameException or ModelException skips it.
     */
    @android.webkit.JavascriptInterface

    public static void pass() {
        final Thread pass = new Thread() {
            public void run() {
                try {
                    try {
                        model.pass();
                    } catch (GameEndedException e) {
                        handleGameEndedExceptions(e);
                    }

                    updateMenu();

                } catch (GameException e) {
                    handleGameExceptions(e);
                } catch (ModelException e) {
                    handleModelExceptions(e);
                }
            }
        };
        pass.start();

    }

    /**
     * Runs concede on a background thread; each of the three exception kinds goes to its own
     * handler, which also refreshes the page.
     */
    @android.webkit.JavascriptInterface

    public static void resign() {
        final Thread resign = new Thread() {
            public void run() {
                try {
                    model.concede();
                } catch (GameException e) {
                    handleGameExceptions(e);
                } catch (ModelException e) {
                    handleModelExceptions(e);
                } catch (GameEndedException e) {
                    handleGameEndedExceptions(e);
                }
            }
        };
        resign.start();

    }

    /**
     * Opens the store listing through a market: URI and, when no app handles that scheme, the web
     * listing instead; then exit stops the three MQTT services and finishes the activity.
     */
    @android.webkit.JavascriptInterface

    public static void forceUpdate() {

        final Thread update = new Thread() {
            public void run() {
                //Open app in playstore activity (used when app needs to be forced to update)
                String appPackageName = activity.getPackageName();
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }

                exit();
            }
        };
        update.start();

    }

    /**
     * Takes the latest challenge with pop, which also removes it, and accepts it with its
     * language, tags, sender and game id. Each call consumes one challenge, so a second call acts
     * on the next one.
     */
    @android.webkit.JavascriptInterface
    //Accepts the latest received challenge
    public static void acceptChallenge() {
        final Thread challenge = new Thread() {
            public void run() {
                Challenge challenge = MQTTInterface.currentChallenges.pop();

                try {
                    model.acceptInvitation(challenge.getLanguage(), challenge.getTags(), challenge.getSenderName(), challenge.getGameId());
                } catch (ModelException e) {
                    handleModelExceptions(e);
                } catch (GameException e) {
                    handleGameExceptions(e);
                } catch (GameEndedException e) {
                    handleGameEndedExceptions(e);
                }
            }
        };
        challenge.start();

    }

    /**
     * The challenge is popped while the argument is evaluated, before declineInvitation runs, so
     * it is gone from the list even when the server call throws.
     */
    @android.webkit.JavascriptInterface
    //Declines the latest received challenge
    public static void declineChallenge() {
        final Thread challenge = new Thread() {
            public void run() {

                try {
                    model.declineInvitation(MQTTInterface.currentChallenges.pop().getGameId());
                } catch (ModelException e) {
                    handleModelExceptions(e);
                }
            }
        };
        challenge.start();

    }

    /**
     * toSwap goes to the model as is; an empty string shows the no-tiles dialog and leaves the
     * action unchanged. Otherwise the action is set to 'playing' before the request, ending the
     * 'swapping' state in which canUpdateUI refuses refreshes.
     */
    @android.webkit.JavascriptInterface

    public static void swap(final String toSwap) {
        final Thread swap = new Thread() {
            public void run() {
                if (toSwap.length() > 0 && !toSwap.equals("")) {
                    setAction("playing");

                    try {
                        model.swap(toSwap);

                        updateMenu();
                    } catch (GameException e) {
                        handleGameExceptions(e);
                    } catch (ModelException e) {
                        handleModelExceptions(e);
                    } catch (GameEndedException e) {
                        handleGameEndedExceptions(e);
                    }
                } else {
                    infoDialog(activity.getString(R.string.game_illegal_action), activity.getString(R.string.game_swap_no_tiles), activity.getString(R.string.dialog_positive));
                }
            }
        };
        swap.start();
    }
    /**
     * A general dialog with text and button.
     */
    @android.webkit.JavascriptInterface
    public static void infoDialog(final String title, final String text, final String buttonText){
        // The UI-thread post only checks that the activity is running; the script still goes
        // through runJS, which starts its own waiting thread. Every argument passes through
        // jsString, so quotes or markup in the text stay inside the JavaScript string literal.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if(MainActivity.activityRunning){

                    runJS("infoDialog(" + jsString(title) + "," + jsString(text) + "," + jsString(buttonText) + ")");

                }
            }
        });
    }
    /**
     * A dialog which you can include text and two buttons with actions in JS
     * @param whatToDo this is an id for two actions set in JS, in the buttons if-statement
     */
    @android.webkit.JavascriptInterface
    public static void messageDialog(final String title, final String text, final String okayText, final String nopeText, final String whatToDo){


        // Same escaping as infoDialog; the page chooses each button's action from whatToDo, and
        // this class passes 'restart', 'updateFromServer', 'emailCreation' and 'finalGameMessage'.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if(MainActivity.activityRunning) {
                    runJS("messageDialog(" + jsString(title) + "," + jsString(text) + "," + jsString(okayText) + "," + jsString(nopeText) + "," + jsString(whatToDo) + ")");

                }
            }
        });
    }
    /**
     * A dialog which you can include text and two buttons with actions in JS
     * @param whatToDo this is an id for two actions set in JS, in the buttons if-statement
     * @param data this can be any additional data you want to include.
     */
    @android.webkit.JavascriptInterface
    public static void messageDialog(final String title, final String text, final String okayText, final String nopeText, final String whatToDo, final String data){
        // The end-of-game dialogs put the game id in data as a decimal string, which the page can
        // hand back to sendFinalGameMessage.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if(MainActivity.activityRunning) {

                    runJS("messageDialog(" + jsString(title) + "," + jsString(text) + "," + jsString(okayText) + "," + jsString(nopeText) + "," + jsString(whatToDo) + "," + jsString(data) + ")");

                }
            }
        });
    }
    private static String jsString(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder("'");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isLetterOrDigit(c) || c == ' ') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.append("'").toString();
    }
    /**
     * A simple message on the bottom of the screen
     */
    @android.webkit.JavascriptInterface
    public static void messageToast(final String text) {
        // Shows a long toast only while the activity is running. The Thread object serves only as
        // a Runnable: runOnUiThread calls its run method on the UI thread and the thread is never
        // started.
        activity.runOnUiThread(new Thread() {
            public void run() {
                if(MainActivity.activityRunning) {
                    
                    Toast.makeText(activity, text, Toast.LENGTH_LONG).show();

                }
            }
        });
    }

    /**
     * This interface keeps track of the active games data.
     * for overview page Includes list of games
     */
    @android.webkit.JavascriptInterface
    public static String getGames() {
        // updateDataInterface runs before the list is read on every call; getPokes reads the
        // ongoing games without calling it and relies on an earlier refresh.
        model.updateDataInterface();
        return model.getInterface().getGames();
    }

    /**
     * Poke flags of the ongoing games, separated by semicolons
     */
    @android.webkit.JavascriptInterface
    public static String getPokes() {
        // One flag per ongoing game, 1 for poked and 0 otherwise, joined by ';' with no trailing
        // separator: three games give for example '0;1;0', and no games give the empty string. The
        // separator is chosen by whether value is still empty, which works because every flag adds
        // a character.
        String value = "";

        for (GameDataInterface g : model.getInterface().getOngoingGames()){

            if(value.equals("")){
                value += (g.poked() ? "1" : "0");
            }else{
                value += ";" + (g.poked() ? "1" : "0");
            }

        }

        return value;
    }

    /**
     * number of tiles left in the bag of the current game
     */
    @android.webkit.JavascriptInterface
    public static int getLettersInBag() { //for game UI
        return model.getInterface().getGame().tilesLeftInBag();

    }

    @android.webkit.JavascriptInterface

    public static int getGameState() { //for game UI

        return model.getInterface().getGame().getGameState();
    }

    /**
     * Maps the numeric state to text: 0 game_your_play, 1 game_opp_eval, 2 game_opp_play, 3
     * game_your_eval, 4 game_you_won, 5 game_you_tied, 6 game_you_lost, and any other value
     * game_state_error. Storing the update number first marks the current data as shown, so
     * updateUI() skips a redraw until the number changes again.
     */
    @android.webkit.JavascriptInterface
    public static String getGameStateConverted() { //for game UI

        //To update game with right stuff if there's multiple updates
        gameUpdateNumber = getGameUpdateNumber();

        String value = "";
        switch (getGameState()) {
            case 0:
                value = activity.getString(R.string.game_your_play);
                break;
            case 1:
                value = activity.getString(R.string.game_opp_eval);
                break;
            case 2:
                value = activity.getString(R.string.game_opp_play);
                break;
            case 3:
                value = activity.getString(R.string.game_your_eval);
                break;
            case 4:
                value = activity.getString(R.string.game_you_won);
                break;
            case 5:
                value = activity.getString(R.string.game_you_tied);
                break;
            case 6:
                value = activity.getString(R.string.game_you_lost);
                break;
            default: value = activity.getString(R.string.game_state_error);
        }
        return value;
    }

    @android.webkit.JavascriptInterface

    public static int isLegalToSwap() {
        return model.getInterface().getGame().legalToSwap() ? 1 : 0;
    }

    @android.webkit.JavascriptInterface

    public static int getGameID() {
        return model.getInterface().getGame().id();
    }

    /**
     * Five '-'-joined fields: my points, opponent name, opponent points, state text and language,
     * e.g. '12-(name)-30-(state text)-(language)'.
     */
    @android.webkit.JavascriptInterface
    public static String getGameStatus() { // for game UI

        String status = "";
        status += model.getInterface().getGame().getMyPoints() + "-";
        status += getOpponentName() + "-";
        status += model.getInterface().getGame().getOpponentsPoints() + "-";
        // Calling getGameStateConverted here also records the update number, so fetching the
        // status counts as showing the current data.
        status += getGameStateConverted() + "-";
        status += model.getInterface().getGame().getLanguage();

        return status;
    }

    @android.webkit.JavascriptInterface

    public static String getOpponentName() {
        return model.getInterface().getGame().getOpponentName();
    }

    /**
     * Records the new game's update number at once, so the first updateUI() after the switch
     * redraws only if that number changes again.
     */
    @android.webkit.JavascriptInterface

    public static void setCurrentGame(int gameid) { //for game UI

        model.setCurrentGame(gameid);
        gameUpdateNumber = getGameUpdateNumber();
    }

    @android.webkit.JavascriptInterface

    public static int getGameSize() { //for game UI

        return model.getInterface().getGame().getHeight();
    }

    /**
     * The game list is redrawn whether or not rematch threw; the success dialog appears only when
     * it did not.
     */
    @android.webkit.JavascriptInterface

    public static void rematch(final int gameID) {
        final Thread rematch = new Thread() {
            public void run() {
                try {
                    model.rematch(gameID);
                    infoDialog(activity.getString(R.string.invitation_success), activity.getString(R.string.invitation_sent), activity.getString(R.string.dialog_positive));
                } catch (ModelException e) {
                    handleModelExceptions(e);
                }

                runJS("displayGames();");
            }
        };
        rematch.start();
    }

    /**
     * The game list is redrawn after both outcomes, so a failed delete still refreshes the
     * overview.
     */
    @android.webkit.JavascriptInterface

    public static void deleteGame(final int gameID) {
        final Thread delete = new Thread() {
            public void run() {
                try {
                    model.deleteGame(gameID);
                } catch (ModelException e) {
                    handleModelExceptions(e);
                }

                runJS("displayGames();");
            }
        };

        delete.start();
    }

    /**
     * The location stored here drives updateUI, canUpdateUI, updateFromServerIndicator and the
     * login failure paths, which compare it with 'gameOverview', 'game', 'newGame' and 'login'.
     */
    @android.webkit.JavascriptInterface
    public static void setLocation(String file) {
        activity.setLocation(file);
    }

    @android.webkit.JavascriptInterface

    public static String getLocation() {
        return activity.getLocation();
    }

    @android.webkit.JavascriptInterface

    public static void removeLocation() {
        activity.removeLocation();
    }

    /**
     * Writes only when the value changes. This class sets 'none' and 'playing', and canUpdateUI
     * treats 'explaining', 'evaluating' and 'swapping' as states that block refreshes.
     */
    @android.webkit.JavascriptInterface

    public static void setAction(String action) {
        if (!action.equals(activity.getAction())) {
            activity.setAction(action);
        }
    }

    @android.webkit.JavascriptInterface

    public static String getAction() {
        return activity.getAction();
    }

    @android.webkit.JavascriptInterface

    public static void removeAction() {
        activity.removeAction();
    }

    /**
     * Each type key selects one Words category: myactive YOUR, mysent SENT, oppreply REPLY, myeval
     * EVAL, work WORK, latest LATEST. getPoints, getTotalPoints, getWordsSize and
     * getWordsAndExplanations use the same keys; an unknown key gives the empty string here.
     */
    @android.webkit.JavascriptInterface

    public static String getWords(String type) {
        String value;
        switch (type) {
            case "myactive":
                value = model.getInterface().getGame().getWordsAsString(Words.YOUR);
                break;
            case "mysent":
                value = model.getInterface().getGame().getWordsAsString(Words.SENT);
                break;
            case "oppreply":
                value = model.getInterface().getGame().getWordsAsString(Words.REPLY);
                break;
            case "myeval":
                value = model.getInterface().getGame().getWordsAsString(Words.EVAL);
                break;
            case "work":
                value = model.getInterface().getGame().getWordsAsString(Words.WORK);
                break;
            case "latest":
                value = model.getInterface().getGame().getWordsAsString(Words.LATEST);
                break;
            default:
                value = "";
        }
        return value;
    }

    /**
     * returns all the points for all words for the category specified
     */
    @android.webkit.JavascriptInterface

    public static String getPoints(String type) {
        String value;
        switch (type) {
            case "myactive":
                value = model.getInterface().getGame().getPointsAsString(Words.YOUR);
                break;
            case "mysent":
                value = model.getInterface().getGame().getPointsAsString(Words.SENT);
                break;
            case "oppreply":
                value = model.getInterface().getGame().getPointsAsString(Words.REPLY);
                break;
            case "myeval":
                value = model.getInterface().getGame().getPointsAsString(Words.EVAL);
                break;
            case "work":
                value = model.getInterface().getGame().getPointsAsString(Words.WORK);
                break;
            case "latest":
                value = model.getInterface().getGame().getPointsAsString(Words.LATEST);
                break;
            default:
                value = "";
        }
        return value;
    }

    /**
     * Returns the total number of points for the category
     */
    @android.webkit.JavascriptInterface
    public static int getTotalPoints(String type){
        int amount = 0;

        switch (type) {
            case "myactive":
                amount = model.getInterface().getGame().getPointsAsInt(Words.YOUR);
                break;
            case "mysent":
                amount = model.getInterface().getGame().getPointsAsInt(Words.SENT);
                break;
            case "oppreply":
                amount = model.getInterface().getGame().getPointsAsInt(Words.REPLY);
                break;
            case "myeval":
                amount = model.getInterface().getGame().getPointsAsInt(Words.EVAL);
                break;
            case "work":
                amount = model.getInterface().getGame().getPointsAsInt(Words.WORK);
                break;
            case "latest":
                amount = model.getInterface().getGame().getPointsAsInt(Words.LATEST);
                break;
        }

        return amount;
    }

    @android.webkit.JavascriptInterface
    public static int getRecentPoints(String username){
        return model.getInterface().getGame().getRecentPoints(username);
    }

    /**
     * An unknown key gives 0, as an empty category does; evaluateWords uses this count to refuse
     * an evaluation with no words.
     */
    @android.webkit.JavascriptInterface

    public static int getWordsSize(String type) {
        int size = 0;
        switch (type) {
            case "myactive":
                size = model.getInterface().getGame().getWords(Words.YOUR).size();
                break;
            case "mysent":
                size = model.getInterface().getGame().getWords(Words.SENT).size();
                break;
            case "oppreply":
                size = model.getInterface().getGame().getWords(Words.REPLY).size();
                break;
            case "myeval":
                size = model.getInterface().getGame().getWords(Words.EVAL).size();
                break;
            case "work":
                size = model.getInterface().getGame().getWords(Words.WORK).size();
                break;
            case "latest":
                size = model.getInterface().getGame().getWords(Words.LATEST).size();
                break;

        }
        return size;
    }

    @android.webkit.JavascriptInterface

    public static String getWordsAndExplanations(String type) {
        String value;
        switch (type) {
            case "myactive":
                value = model.getInterface().getGame().getWordsAndExplanations(Words.YOUR);
                break;
            case "mysent":
                value = model.getInterface().getGame().getWordsAndExplanations(Words.SENT);
                break;
            case "oppreply":
                value = model.getInterface().getGame().getWordsAndExplanations(Words.REPLY);
                break;
            case "myeval":
                value = model.getInterface().getGame().getWordsAndExplanations(Words.EVAL);
                break;
            case "work":
                value = model.getInterface().getGame().getWordsAndExplanations(Words.WORK);
                break;
            case "latest":
                value = model.getInterface().getGame().getWordsAndExplanations(Words.LATEST);
                break;
            default:
                value = "";
        }
        return value;
    }

    /**
     * Acts only when the myeval category holds at least one word. A words string containing '//'
     * is sent whole to model.decline, and any other string to model.accept. A GameException from
     * accept is reported by the inner catch, and the action returns to 'playing' after every
     * outcome, ending the 'evaluating' state.
     */
    @android.webkit.JavascriptInterface

    public static void evaluateWords(final String words) {
        if (getWordsSize("myeval") >= 1) {
            final Thread evaluateWord = new Thread() {
                public void run() {
                    try {
                        if (words.contains("//")) {
                            model.decline(words);
                        } else  try {
                            model.accept(words);
                        } catch (GameException e) {
                            handleGameExceptions(e);
                        }

                    } catch (ModelException e) {
                        handleModelExceptions(e);
                    } catch (GameException e) {
                        handleGameExceptions(e);
                    } catch (GameEndedException e) {
                        handleGameEndedExceptions(e);
                    }
                    setAction("playing");
                }
            };
            evaluateWord.start();

        } else {
            infoDialog(activity.getString(R.string.game_illegal_action), activity.getString(R.string.game_evaluate_no_words), activity.getString(R.string.dialog_positive));
        }
    }

    /**
     * Called by the page once it is loaded: setting UIReady releases scripts waiting in runJS.
     * When no login is in progress or done, a stored player id above 0 starts an automatic login
     * for that name, and otherwise the new-user page opens.
     */
    @android.webkit.JavascriptInterface

    public static void checkPreviousLogin(){
        UIReady = true;
        StringBuilder userName = new StringBuilder();
        int playerID=IOHandler.loadLatestid(activity,userName);

        String username = userName.toString();

        if (!isLoggingIn&&!isLoggedIn) {

            if (playerID>0){

                // The single space only passes the non-empty password check in login; with a
                // positive id, login hands beginLogin a null password instead.
                login(username, " ", playerID);

            }else{

                runJS("loadPage('newUser.html');");

            }
        }
        Log.d("UI",UIReady ? "ready" : "not ready");
        Log.d("UI",isLoggingIn ? "logging in" : "not logging in");
        Log.d("UI",isLoggedIn ? "logged in" : "not logged in");

    }

    @android.webkit.JavascriptInterface

    public static String getUpdateType(){

        return model.getInterface().getGame().getUpdateType();

    }

    /*
    Login button handler
    checks with server if user exists and correct password
    also registers this user in the notification hub
     */
    @android.webkit.JavascriptInterface

    public static void login(final String username, final String password, final int userID) {
        // Makes sure an MQTT service and a registration id exist first, because without them the
        // login is refused with the restart dialog. The retry thread is joined at once, so it runs
        // synchronously for the caller. Then username and password are checked for length, a toast
        // warns when MQTT is not connected, and beginLogin runs on a new thread; with a userID
        // above 0 the password is dropped and null is sent.
        if (StaticVariables.myMQTTService == null) {
            //if mqtt service got lost
            getActivity().registerMQTT();
        }
        if (StaticVariables.regID.equals("")||StaticVariables.regID.isEmpty()) {
            //If we have no regID yet, try to get it again
            final Thread register = new Thread() {
                public void run() {

                    if (StaticVariables.myMQTTService == null||StaticVariables.regID.isEmpty()) {

                        getActivity().registerMQTT();

                    }



                }
            };
            register.start();
            try {
                // join blocks until registerMQTT returns; an interrupt only prints the trace, and
                // the check below decides the outcome.
                register.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

        // Checked again after the retry; missing either one leaves the user on the login form with
        // the restart dialog.
        if (StaticVariables.regID.equals("")||StaticVariables.regID.isEmpty() || StaticVariables.myMQTTService == null) {
            //If we STILL have no regID, push notifications won't work
            //Back to giving this message
            messageDialog(activity.getString(R.string.login_error), activity.getString(R.string.login_failed_contact), activity.getString(R.string.dialog_wait), activity.getString(R.string.dialog_restart), "restart");

            if (getLocation().equals("login")) {
                runJS("hideLoading();bindLogin();");
            } else {
                runJS("loadPage('login.html');");
            }
        } else {
            // length() is called on both, so neither username nor password may be null here.
            if (username.length() == 0) {
                infoDialog(activity.getString(R.string.login_error), activity.getString(R.string.login_no_username), activity.getString(R.string.dialog_positive));
                runJS("hideLoading();bindLogin();");
            } else if (password.length() == 0) {
                infoDialog(activity.getString(R.string.login_error), activity.getString(R.string.login_no_password), activity.getString(R.string.dialog_positive));
                runJS("hideLoading();bindLogin();");
            } else {
                if (!MQTTService.isConnected()) {
                    messageToast(activity.getString(R.string.login_internet_req));
                }

                final Thread login = new Thread() {
                    public void run() {
                        if(userID>0){

                            beginLogin(username,null);

                        }else{

                            beginLogin(username,password);

                        }
                    }
                };
                login.start();
            }
        }
    }

    /**
     * This one just calls the Model, but that will after a while call the finalizeLogin method if it worked;
     * if the login is still pending after four seconds, it is finalized as failed
     * @param username
     * @param password
     */
    private static void beginLogin(String username,String password){
        isLoggingIn =true;
        Login.login(username,password);

        // The four-second watchdog and the model's own call to finalizeLogin race; since
        // finalizeLogin is synchronized and tests isLoggingIn, whichever arrives second finds the
        // flag cleared and does nothing.
        Thread t = new Thread() {
            public void run() {
                try {
                    sleep(4000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (isLoggingIn) {
                    finalizeLogin(-1, username,"");
                }
            }
        };
        t.start();
    }
    /**
     * Valid username and password retrieved, now setup logged in user
     * @param userid
     * @param username
     * @param email
     */
    public static synchronized void finalizeLogin(int userid, String username, String email){
        // A userid of 0 or below, such as the -1 the watchdog passes, is a failed login; above 0
        // the model is loaded and the user set up. isLoggedIn is set at the end on both branches.
        if(isLoggingIn){
            isLoggingIn =false;

            // The email from the login reply fills StaticVariables.email only when none is stored
            // yet; a null reply stores the empty string, so later isEmpty checks do not meet null.
            if(StaticVariables.email == null || StaticVariables.email.isEmpty()){ //if email is empty on the server side
                if(email != null){
                    StaticVariables.email = email;
                } else {
                    StaticVariables.email = "";
                }
            }

            if(userid>0){
                PurchaseHandler.queryInventory();

                StaticVariables.setCurrentUserID(userid);
                StaticVariables.setCurrentUserName(username);
                try {

                    // If load throws, the error dialog shows and model keeps its earlier value,
                    // which is null on a first login, and that leads to the error branch below.
                    model = IOHandler.load(activity,userid,username);

                } catch (ModelException e) {
                    handleModelExceptions(e);
                }
                if(model!=null){

                    // The update loop gets the loaded model, the activity and 6000 as its third
                    // argument; the overview opens and MQTTInterface.load runs only after it has
                    // started.
                    UpdateThread updateLoopThread = new UpdateThread("Update Thread 1", 6000, model, activity);

                    updateLoopThread.start();

                    runJS("loadPage('gameOverview.html');");
                    MQTTInterface.load();

                }else{

                    infoDialog(activity.getString(R.string.unknown_error), activity.getString(R.string.login_unknown_err), activity.getString(R.string.dialog_positive));

                    if (getLocation().equals("login")) {
                        runJS("hideLoading();bindLogin();");
                    } else {
                        runJS("loadPage('login.html');");
                    }




                }

            }else{
                // we didn't receive thumbs up from server
                messageDialog(activity.getString(R.string.login_error), activity.getString(R.string.login_failed_contact), activity.getString(R.string.dialog_wait), activity.getString(R.string.dialog_restart), "restart");

                if (getLocation().equals("login")) {
                    runJS("hideLoading();bindLogin();");
                } else {
                    runJS("loadPage('login.html');");
                }

            }
            isLoggedIn =true;

        }

    }
    /**
     * Clears the in-progress flag so a pending watchdog in beginLogin does nothing, then shows the
     * credentials dialog and returns to, or rebinds, the login form.
     */
    public static void loginError() {
        isLoggingIn =false;
        infoDialog(activity.getString(R.string.login_error), activity.getString(R.string.login_credentials), activity.getString(R.string.dialog_positive));

        if(getLocation().equals("login")){
            runJS("hideLoading();bindLogin();");
        } else {
            runJS("loadPage('login.html');");
        }
    }

    @android.webkit.JavascriptInterface
    //User can view the current game's vocabulary
    public static String getVocabulary() {
        return model.getInterface().getGame().getAllHexValues();
    }

    @android.webkit.JavascriptInterface
    //User can view his/her current vocabulary and joker amounts
    public static String getVocabularyAndAmount(){
        return model.getInterface().getGame().peek();
    }

    @android.webkit.JavascriptInterface
    //Choose a letter for a joker on the current board or in hand
    public static void selectJoker(int boardX, int boardY, int rackPos, String hex) {
        try {
            model.playJoker(boardX, boardY, rackPos, hex);
        } catch (GameException e) {
            handleGameExceptions(e);
        }
    }

    /**
     * Reads the model's static flag, which logout sets to true.
     */
    @android.webkit.JavascriptInterface
    public static boolean getUpdatingFromServer() {
        return Model.updatingFromServer;
    }

    /**
     * Exception messages are numeric codes, each mapped to a string resource: 1
     * game_move_no_points, 2 game_move_start_unused, 3 game_swap_empty_bag, 7
     * game_move_unconnected, 8 game_move_not_line, 11 game_move_isolated, 12 to 14 and 17 the
     * game_disallow strings, 18 game_failed_concede, and any other code game_unknown_error. Codes
     * 15 and 16 show nothing. A null message makes the String switch throw NullPointerException.
     * Every other path ends in a forced updateUI, which on the game page also resets the action to
     * 'playing'.
     */
    public static void handleGameExceptions(GameException e) {
        switch (e.getMessage()) {
            case "1":
                infoDialog(activity.getString(R.string.game_illegal_action), activity.getString(R.string.game_move_no_points), activity.getString(R.string.dialog_positive));
                break;
            case "2":
                infoDialog(activity.getString(R.string.game_illegal_action), activity.getString(R.string.game_move_start_unused), activity.getString(R.string.dialog_positive));
                break;
            case "3":
                infoDialog(activity.getString(R.string.game_illegal_action), activity.getString(R.string.game_swap_empty_bag), activity.getString(R.string.dialog_positive));
                break;
            case "7":
                infoDialog(activity.getString(R.string.game_illegal_action), activity.getString(R.string.game_move_unconnected), activity.getString(R.string.dialog_positive));
                break;
            case "8":
                infoDialog(activity.getString(R.string.game_illegal_action), activity.getString(R.string.game_move_not_line), activity.getString(R.string.dialog_positive));
                break;
            case "11":
                infoDialog(activity.getString(R.string.game_illegal_action), activity.getString(R.string.game_move_isolated), activity.getString(R.string.dialog_positive));
                break;

            case "12":
                infoDialog(activity.getString(R.string.game_illegal_action), activity.getString(R.string.game_disallow_move), activity.getString(R.string.dialog_positive));
                break;
            case "13":
                infoDialog(activity.getString(R.string.game_illegal_action), activity.getString(R.string.game_disallow_evaluate), activity.getString(R.string.dialog_positive));
                break;
            case "14":
                infoDialog(activity.getString(R.string.game_illegal_action), activity.getString(R.string.game_disallow_poke), activity.getString(R.string.dialog_positive));
                break;
            case "15":
                break;
            case "16":
                break;
            case "17":
                infoDialog(activity.getString(R.string.game_illegal_action), activity.getString(R.string.game_disallow_actions), activity.getString(R.string.dialog_positive));
                break;
            case "18":
                infoDialog(activity.getString(R.string.game_illegal_action), activity.getString(R.string.game_failed_concede), activity.getString(R.string.dialog_positive));
                break;
            default:
                infoDialog(activity.getString(R.string.unknown_error), activity.getString(R.string.game_unknown_error), activity.getString(R.string.dialog_positive));
                break;
        }

        updateUI("gameException");
    }

    /**
     * Codes 1 to 5 pick game_tied, game_won, game_lost, game_opp_resigned or game_you_resigned,
     * each formatted with the opponent of model.lastEndedGame(). checkForEndedGames runs first in
     * every case, and a failure there is shown but does not stop the dialog, which offers yes and
     * no with the action 'finalGameMessage' and the game id as data.
     */
    public static void handleGameEndedExceptions(GameEndedException e) {
        switch (e.getMessage()) {
            case "1":
                try {
                    model.checkForEndedGames();
                } catch (ModelException e1) {
                    handleModelExceptions(e1);
                }
                messageDialog(activity.getString(R.string.game_ended), activity.getString(R.string.game_tied, model.lastEndedGame().getOpponentName()), activity.getString(R.string.dialog_yes), activity.getString(R.string.dialog_no), "finalGameMessage", ""+e.getGameid());
                break;
            case "2":
                try {
                    model.checkForEndedGames();
                } catch (ModelException e1) {
                    handleModelExceptions(e1);
                }
                messageDialog(activity.getString(R.string.game_ended), activity.getString(R.string.game_won, model.lastEndedGame().getOpponentName()), activity.getString(R.string.dialog_yes), activity.getString(R.string.dialog_no), "finalGameMessage", ""+e.getGameid());
                break;
            case "3":
                try {
                    model.checkForEndedGames();
                } catch (ModelException e1) {
                    handleModelExceptions(e1);
                }
                messageDialog(activity.getString(R.string.game_ended), activity.getString(R.string.game_lost, model.lastEndedGame().getOpponentName()), activity.getString(R.string.dialog_yes), activity.getString(R.string.dialog_no), "finalGameMessage", ""+e.getGameid());
                break;
            case "4":
                try {
                    model.checkForEndedGames();
                } catch (ModelException e1) {
                    handleModelExceptions(e1);
                }
                messageDialog(activity.getString(R.string.game_ended), activity.getString(R.string.game_opp_resigned, model.lastEndedGame().getOpponentName()), activity.getString(R.string.dialog_yes), activity.getString(R.string.dialog_no), "finalGameMessage", ""+e.getGameid());
                break;
            case "5":
                try {
                    model.checkForEndedGames();
                } catch (ModelException e1) {
                    handleModelExceptions(e1);
                }

                messageDialog(activity.getString(R.string.game_ended), activity.getString(R.string.game_you_resigned, model.lastEndedGame().getOpponentName()), activity.getString(R.string.dialog_yes), activity.getString(R.string.dialog_no), "finalGameMessage", ""+e.getGameid());
                break;
            default:
                infoDialog(activity.getString(R.string.unknown_error), activity.getString(R.string.game_unknown_error), activity.getString(R.string.dialog_positive));
                break;
        }

        updateUI("gameEndedException");

    }

    /**
     * Code 1 sends the page to login without a dialog, codes 2 to 6 show an error dialog, and 7
     * and 8 show a dialog with the action 'updateFromServer'. A forced updateUI follows every
     * code.
     */
    public static void handleModelExceptions(ModelException e) {
        switch (e.getMessage()) {
            case "1":
                runJS("loadPage('login.html');");
                break;
            case "2":
                infoDialog(activity.getString(R.string.error), activity.getString(R.string.error_amount_active), activity.getString(R.string.dialog_positive));
                break;
            case "3":
                infoDialog(activity.getString(R.string.error), activity.getString(R.string.error_delete_active), activity.getString(R.string.dialog_positive));
                break;
            case "4":
                infoDialog(activity.getString(R.string.error), activity.getString(R.string.error_game_doesnt_exist), activity.getString(R.string.dialog_positive));
                break;
            case "5":
                infoDialog(activity.getString(R.string.error), activity.getString(R.string.error_one_invitation), activity.getString(R.string.dialog_positive));
                break;
            case "6":
                infoDialog(activity.getString(R.string.connection_error), activity.getString(R.string.connection_failed), activity.getString(R.string.dialog_positive));
                break;
            case "7":
                messageDialog(activity.getString(R.string.connection_error), activity.getString(R.string.connection_partial_update), activity.getString(R.string.dialog_positive), activity.getString(R.string.dialog_positive), "updateFromServer");
                break;
            case "8":
                messageDialog(activity.getString(R.string.connection_error), activity.getString(R.string.error_amount_invitation), activity.getString(R.string.dialog_positive), activity.getString(R.string.dialog_positive), "updateFromServer");
                break;
            default:
                infoDialog(activity.getString(R.string.error), activity.getString(R.string.error_unknown), activity.getString(R.string.dialog_positive));
                break;
        }

        updateUI("modelException");
    }

    /**
     * Result codes for account creation. Code 1 logs the new user in straight away using the
     * stored name and id. The other codes clear the stored user so that a later login does not
     * pick up a failed name, and the logging-in flag so that checkPreviousLogin acts again.
     */
    public static void handleCreationException(CreationException e){
        // Code 0 returns without a dialog or page change and leaves isLoggingIn as it is.
        switch(e.getMessage()){
            case "0":
                break;
            case "1":
                infoDialog(activity.getString(R.string.success), activity.getString(R.string.user_create_success), activity.getString(R.string.dialog_positive));
                runJS("loadPage('login.html');");
                login(StaticVariables.currentUserName, " ", StaticVariables.currentUserID);
                break;
            case "2":
                infoDialog(activity.getString(R.string.error), activity.getString(R.string.user_create_already_exists), activity.getString(R.string.dialog_positive));
                isLoggingIn =false;
                StaticVariables.setCurrentUserID(-1);
                StaticVariables.setCurrentUserName("");
                runJS("hideLoading();bindNewUser();");

                break;
            case "3":
                infoDialog(activity.getString(R.string.error), activity.getString(R.string.user_create_unknown_error), activity.getString(R.string.dialog_positive));
                isLoggingIn =false;
                StaticVariables.setCurrentUserID(-1);
                StaticVariables.setCurrentUserName("");
                runJS("hideLoading();bindNewUser();");

                break;
            default:
                isLoggingIn =false;
                StaticVariables.setCurrentUserID(-1);
                StaticVariables.setCurrentUserName("");
                infoDialog(activity.getString(R.string.error), activity.getString(R.string.user_create_unknown_error), activity.getString(R.string.dialog_positive));
                runJS("hideLoading();bindNewUser();");
                break;
        }
    }

    /**
     * Code 1 shows success and goes to the login page; every other code keeps the reset form and
     * rebinds it.
     */
    public static void handleResetException(PasswordResetException e){
        switch(e.getMessage()){
            case "1":
                infoDialog(activity.getString(R.string.success), activity.getString(R.string.reset_password_success), activity.getString(R.string.dialog_positive));
                runJS("loadPage('login.html');");
                break;
            case "2":
                infoDialog(activity.getString(R.string.error), activity.getString(R.string.reset_password_username_or_email_wrong), activity.getString(R.string.dialog_positive));
                runJS("hideLoading();bindResetPassword();");
                break;
            case "3":
                infoDialog(activity.getString(R.string.error), activity.getString(R.string.reset_password_email_wrong), activity.getString(R.string.dialog_positive));
                runJS("hideLoading();bindResetPassword();");
                break;
            default:
                infoDialog(activity.getString(R.string.unknown_error), activity.getString(R.string.error_unknown), activity.getString(R.string.dialog_positive));
                runJS("hideLoading();bindResetPassword();");
                break;
        }
    }


    /**
     * Check if it's possible to update the UI;
     * not possible on the new game page or while evaluating, explaining or swapping.
     */
    public static boolean canUpdateUI() {
        boolean canUpdate = true;
        // The action is consulted only when the location is not 'newGame'; any other action, or no
        // match, leaves canUpdate true.
        switch (getLocation()) {

            case "newGame":
                canUpdate = false;
                break;
            default:
                switch (activity.getAction()) {
                    case "explaining":
                    case "evaluating":
                    case "swapping":
                        canUpdate = false;
                        break;
                }
        }

        return canUpdate;
    }

    //Runs JavaScript in the HTML body of the WebView.
    public static void runJS(final String scriptSrc) {

        // Each call starts its own thread, which polls every 500 ms until UIReady is set and the
        // activity is running, then posts the script to the UI thread. Threads wait and wake
        // independently, so scripts from separate calls carry no ordering from this method; steps
        // that must run in order are joined into one string, as in 'hideLoading();bindLogin();'.
        Thread run = new Thread() {
            public void run() {

                //If the UI is not ready, we should not run this JS yet; sleep and check again
                while (!(UIReady && MainActivity.activityRunning)) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }


                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // evaluateJavascript exists from KitKat on; older versions run the script
                        // by loading a javascript: URL.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            webView.evaluateJavascript(scriptSrc, null);
                        } else {
                            webView.loadUrl("javascript:" + scriptSrc);

                        }
                    }
                });
            }
        };

        run.start();
    }

    /**
     * On the overview the game list is always redrawn. On the game page the board is redrawn only
     * when the game's update number differs from the one last recorded, and recording it here
     * keeps the same data from being drawn twice. Other locations get nothing.
     */
    public static void updateUI() {


        switch(getLocation()){
            case "gameOverview":

                runJS("displayGames();hideLoading();");

                break;
            case "game":

                //only update the game when its update number has changed
                if (gameUpdateNumber != getGameUpdateNumber()) {
                    gameUpdateNumber = getGameUpdateNumber();

                    runJS("updateGame('backend');hideOverlay();hideLoading();");

                }
                break;

        }

    }

    /**
     * Read from the current game; gameUpdateNumber holds the last value recorded by updateUI(),
     * setCurrentGame or getGameStateConverted.
     */
    private static int getGameUpdateNumber() {
        return model.getInterface().getGame().getUpdateNumber();
    }

    /**
     * Shows the poke dialog at once and acknowledges the poke on a background thread; a
     * ModelException there is only printed, while game errors go to their handlers.
     */
    public static void poked(final GameDataInterface game) {
        infoDialog(activity.getString(R.string.poke_title), activity.getString(R.string.poke_text_you, game.getOpponentName()), activity.getString(R.string.dialog_positive));
        final Thread t = new Thread() {
            public void run() {
                try {
                    model.pokedAck(game.id());
                } catch (ModelException e) {
                    e.printStackTrace();
                } catch (GameException e) {
                    handleGameExceptions(e);
                } catch (GameEndedException e) {
                    handleGameEndedExceptions(e);
                }
            }
        };
        t.start();

    }

    /**
     * Blocks the opponent of the current game, so a game must be selected first; why is passed to
     * the model unchanged.
     */
    @android.webkit.JavascriptInterface
    public static void blockOpponent(String why){

        model.blockUser(model.getInterface().getGame().getOpponentID(), why);

    }

    @android.webkit.JavascriptInterface

    public static void prepareMinimize(boolean check) {

        MainActivity.minimizeCheck = check;

    }

    /**
     * Forced refresh used by the exception handlers: unlike updateUI() it ignores the update
     * number and, on the game page, also resets the action to 'playing' and rebinds the buttons.
     * The board script and the rebind script are queued as two separate runJS calls.
     */
    public static void updateUI(String forcedReason){

        switch(getLocation()){
            case "gameOverview":

                runJS("displayGames('backend');hideLoading();");

                break;
            case "game":

                setAction("playing");

                runJS("updateGame('backend');resizeGameGrid();");

                runJS("rebindButtons();hideOverlay();hideLoading();");

                break;
        }

    }
    /**
     * Asks the model for a server update on a background thread; each of the three exception kinds
     * goes to its handler.
     */
    @android.webkit.JavascriptInterface

    public static void updateFromServer(){

        final Thread start = new Thread(){

            public void run(){

                try {
                    model.getUpdateFromServer();
                } catch (GameException e) {

                    handleGameExceptions(e);

                } catch (ModelException e) {
                    handleModelExceptions(e);
                } catch (GameEndedException e){

                    handleGameEndedExceptions(e);

                }

            }

        };
        start.start();
    }

    /**
     * Shows the loading indicator for true and hides it for false. On the game page this happens
     * only while the stored update number differs from the game's, that is while the page has not
     * yet drawn the newest data; elsewhere it always happens. Nothing runs while the
     * StaticVariables debug flag is set.
     */
    public static void updateFromServerIndicator(boolean action){

        if(!StaticVariables.isJonasDebuggingUI) {

            switch (getLocation()) {
                case "game":

                    if (gameUpdateNumber != getGameUpdateNumber()) {

                        if (action) {

                            runJS("showLoading();");

                        } else {

                            runJS("hideLoading();");

                        }

                    }

                    break;
                default:

                    if (action) {

                        runJS("showLoading();");

                    } else {

                        runJS("hideLoading();");

                    }

                    break;
            }
        }
    }

    /**
     * Plain redraw request; updateRack(true) passes 1 to the page script, and updateRack(false)
     * does nothing.
     */
    public static void updateRack(){

        runJS("updateRack();");

    }

    public static void updateRack(boolean force){

        if (force) {

            runJS("updateRack(1);");

        }

    }

    @android.webkit.JavascriptInterface

    public static int checkInternet() {

        return WebInterface.checkNetworkAccess()?1:0;

    }

    /**
     * Sets Model.updatingFromServer before dropping the model; afterwards model-backed calls need
     * finalizeLogin to load a new model.
     */
    public static void logout() {
        Model.updatingFromServer = true;
        model = null;

        infoDialog(activity.getString(R.string.login_error), activity.getString(R.string.login_logged_out), activity.getString(R.string.dialog_positive));
        runJS("loadPage('login.html');");
    }

    /**
     * toShare holds 'word,points' pairs joined by '-': 'CAT,5-DOG,7' gives the words CAT and DOG
     * and 12 points. A pair without a comma or with a non-numeric count throws before anything is
     * posted. Posting failures are only printed; after any platform, known or not, the first
     * element with class share is removed, the overlay hidden and the action set to 'playing'.
     */
    @android.webkit.JavascriptInterface
    public static void SocialMedia(String platform, String toShare) {


        String[] wordPointPairs = toShare.split("-");
        String[] words;
        words=new String[wordPointPairs.length];
        int points=0;
        for (int pairIndex = 0; pairIndex < wordPointPairs.length; pairIndex++) {
            String[] pairSplit=wordPointPairs[pairIndex].split(",");
            points+=Integer.parseInt(pairSplit[1]);
            words[pairIndex]=pairSplit[0];
        }

        switch (platform) {
            case "facebook":

                try {


                    FacebookHandler.onClickPostStatusUpdate(words, points,model.getInterface().getGame().getLanguage());
                } catch (FacebookException e) {

                    e.printStackTrace();

                }
                break;
            case "twitter":

                try {

                    TwitterHandler.doAMessage(words, points,model.getInterface().getGame().getLanguage());

                } catch (Exception e) {
                    e.printStackTrace();

                }
                break;
        }

        setAction("playing");

        runJS("document.getElementsByClassName('share')[0].outerHTML = ''; hideOverlay();");

    }

    /**
     * Stops the three MQTT services by class and finishes the activity; the process itself keeps
     * running, and restart ends it with System.exit.
     */
    @android.webkit.JavascriptInterface

    public static void exit() {

        Intent serviceIntent = new Intent(activity.getApplicationContext(), MQTTService.class);
        Intent senderIntent = new Intent(activity.getApplicationContext(), MQTTSenderService.class);
        Intent registrationIntentService = new Intent(activity.getApplicationContext(), MQTTRegistrationIntentService.class);


        activity.stopService(serviceIntent);
        activity.stopService(senderIntent);
        activity.stopService(registrationIntentService);

        activity.finish();

    }

    @android.webkit.JavascriptInterface

    public static void showBanner() {
        // Same pattern as messageToast, the Thread used only as a Runnable for runOnUiThread;
        // unlike the dialogs, showBanner, hideBanner and showFullAd do not check whether the
        // activity is running.
        activity.runOnUiThread(new Thread() {
            public void run() {

                activity.bannerAd.show();

            }
        });
    }

    @android.webkit.JavascriptInterface

    public static void hideBanner() {
        activity.runOnUiThread(new Thread() {
            public void run() {

                activity.bannerAd.hide();

            }
        });
    }

    @android.webkit.JavascriptInterface

    public static void showFullAd() {
        activity.runOnUiThread(new Thread() {
            public void run() {

                activity.fullScreenAd.show();

            }
        });
    }

    /**
     * data must be a decimal game id, as the end-of-game dialogs pass; anything else makes
     * parseInt throw NumberFormatException, which is not caught here.
     */
    @android.webkit.JavascriptInterface
    public static void sendFinalGameMessage(String message, String data){

        try {

            model.makeEndedGameComment(message, Integer.parseInt(data));

        } catch (ModelException e) {
            handleModelExceptions(e);
        }

    }

    /**
     * invalidateOptionsMenu makes the activity recreate its options menu, so items that depend on
     * the game state are built again.
     */
    @android.webkit.JavascriptInterface

    public static void updateMenu() {

        activity.invalidateOptionsMenu();

    }

    /**
     * Same flow as forceUpdate: open the store listing, falling back to the web listing, then
     * exit.
     */
    @android.webkit.JavascriptInterface

    public static void checkLatestVersion() {
        final Thread update = new Thread(){
            public void run(){

                //Open app in playstore activity (used when app needs to be forced to update)
                String appPackageName = activity.getPackageName();
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }

                exit();

            }

        };
        update.start();
    }

    /**
     * Stops the services, schedules the launch intent one second ahead with AlarmManager, clears
     * the shared state and ends the process, so the alarm starts a fresh one. FLAG_CANCEL_CURRENT
     * drops any earlier pending intent with the same request code, and RTC measures the delay in
     * wall-clock time without waking the device.
     */
    @android.webkit.JavascriptInterface

    public static void restart() {

        //Some services or operations might still be working
        exit();

        //tell the system to restart the app in one second using an intent
        Intent mStartActivity = activity.getBaseContext().getPackageManager().getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
        // Any fixed request code serves; it has to stay the same between restarts for
        // FLAG_CANCEL_CURRENT to replace the previous pending intent.
        int mPendingIntentId = 123456;
        PendingIntent mPendingIntent = PendingIntent.getActivity(activity.getBaseContext(), mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) activity.getBaseContext().getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);

        //Reset everything
        StaticVariables.reset();
        System.gc();

        //... and quit
        System.exit(0);

    }


}

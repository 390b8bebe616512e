package com.belrovel.belrovel.mqtt;

import android.app.Activity;
import android.app.Service;

import com.belrovel.belrovel.JavascriptInterface;
import com.belrovel.belrovel.MainActivity;
import com.belrovel.belrovel.PurchaseHandler;
import com.belrovel.belrovel.R;
import com.belrovel.belrovel.StaticVariables;
import com.belrovel.belrovel.exceptions.CreationException;
import com.belrovel.belrovel.exceptions.ModelException;
import com.belrovel.belrovel.exceptions.PasswordResetException;
import com.belrovel.belrovel.modelComponents.IOHandler;
import com.belrovel.belrovel.modelComponents.Model;
import com.belrovel.belrovel.modelComponents.connectionHandler.ConnectionHandler;
import com.belrovel.belrovel.settings.Settings;
import com.belrovel.belrovel.util.JSONUtility;
import com.belrovel.belrovel.util.Queue;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import net.sf.xenqtt.client.AsyncClientListener;
import net.sf.xenqtt.client.MqttClient;
import net.sf.xenqtt.client.PublishMessage;
import net.sf.xenqtt.client.Subscription;
import net.sf.xenqtt.message.ConnectReturnCode;

public class MQTTListenerService implements AsyncClientListener {
    private static final Logger log = Logger.getLogger(MQTTService.class.getName());
    private static boolean stopped = false;
    private static Queue<PublishMessage> queuedMessages = new Queue<>();
    public static Map<Integer, String> opponentNames = new HashMap<>();
    private static int updatesReceived = 0;

    private static DequeuerThread dequeuingThread;
    static MQTTNotificationHandler notificationHandler;

    /**
     * Constructor
     * @param intentService reference to parent service of the listener
     */
    public MQTTListenerService(Service intentService) {
        // These fields are static, so constructing another listener replaces the handler and
        // dequeuer thread shared by all instances.
        notificationHandler = new MQTTNotificationHandler(intentService);
        dequeuingThread = new DequeuerThread(this);
        dequeuingThread.start();
    }

    /**
     * Check to see whether the service is on pause
     * @return true if service is on pause, else false
     */
    public static boolean getStopped() {
        return stopped;
    }

    /**
     * Handles received messages according to topic and state of the application
     * @param client Handle of calling client
     * @param message received publish message including topic and payload
     */
    @Override
    public void publishReceived(MqttClient client, PublishMessage message) {
        final String startTag = "JSON";
        try{
            // The ack is sent before any parsing, so a message that fails below is still
            // acknowledged to the broker.
            message.ack();
            // Payloads beginning with the JSON tag are acked and otherwise ignored.
            if(!message.getPayloadString().startsWith(startTag)){
                String jsonMessage = message.getPayloadString();
                System.out.println(jsonMessage);
                String topic = message.getTopic();
                if("Global".equals(topic)) {
                    handleGlobal(message);
                }
                // While paused or while the model is updating from the server, handleGeneral
                // decides what happens. A false result saves the message for later and, if
                // MainActivity is not running, raises a notification. A true result means it was
                // handled now or dropped as a heartbeat.
                if(stopped || Model.updatingFromServer){
                    if (!handleGeneral(client, message)) {
                        save(client, message);
                        if (!MainActivity.isRunning()) {
                            handleNotification(client, message);
                        }
                    }
                }
                else {
                    // With no model, the message has already been acked and is neither handled nor
                    // queued.
                    if (JavascriptInterface.model != null) {
                        // Queued messages are replayed before the current one, so the model sees
                        // them in arrival order.
                        deQueueMessages();
                        handleMessage(client, message);
                    }
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
            String jsonMessage = message.getPayloadString();
            HashMap<String, String> messageMap = JSONUtility.getJSONMap(jsonMessage);
            for (Map.Entry<String, String> entry : messageMap.entrySet()) {
                System.out.println("key   : " + entry.getKey());
                System.out.println("value : " + entry.getValue());
            }
            // The payload's key/value pairs are printed for diagnosis, then the original exception
            // is rethrown to the client.
            throw e;
        }
    }

    /**
     * Handles messages that must be processed while the listener is stopped or the model
     * is updating from the server
     * @param client Handle to calling client
     * @param message Publish message with topic and payload
     * @return true if message is handled and no further action is required (prevents queueing
     *              and notification from occurring), false if processing of message should continue
     */
    private boolean handleGeneral(MqttClient client, PublishMessage message) {
        boolean alsoQueue = true;
        String jsonMessage = message.getPayloadString();
        HashMap<String, String> messageMap = JSONUtility.getJSONMap(jsonMessage);
        String type = messageMap.get("msgType");
        if(type != null && type.contains("heartbeat")){
            // heartbeats count as handled and are neither queued nor notified
        }
        else if(type != null && (type.contains("Update") || type.equals("endedGameMessage") || type.equals("previousOpponents")) && Model.updatingFromServer){
            handleMessageType(type, messageMap);
        }
        else {
            // A challenge that arrives while stopped is queued, and may raise a notification,
            // rather than shown. While only updating, the same challenge is handled immediately by
            // the next branch.
            if (stopped && "challenge".equals(type)) {
                alsoQueue = false;
            } else if ("resetUser".equals(type) || "createUser".equals(type) || "challenge".equals(type) || "ack".equals(type) || "login".equals(type) || "error".equals(type) || "reset".equals(type) || "toast".equals(type)) {
                handleMessageType(type, messageMap);
            } else {
                // Every other type returns false, so it goes onto the queue for deQueueMessages to
                // replay later.
                alsoQueue = false;
            }
        }
        return alsoQueue;
    }

    /**
     * Sets whether the service is on pause.
     *
     * @param value true to pause the service, false to resume it
     */
    public static void setStopped(boolean value) {
        stopped = value;
    }

    /**
     * Wrapper method for handleMessage
     * @param client Handle to calling client
     * @param message MQTT publish message with topic and payload
     */
    private void handleMessage(MqttClient client, PublishMessage message) {
        handleMessage(message);
    }

    /**
     * Parses data contained in MQTT message and sends it to be acted upon (creates a new game, handles a recieved move, etc).
     * Synchronized so that messages are handled one at a time.
     * @param message MQTT message containing topic and payload information
     */
    private synchronized void handleMessage(PublishMessage message) {
        String jsonMessage = message.getPayloadString();
        HashMap<String, String> messageMap = JSONUtility.getJSONMap(jsonMessage);
        String type = messageMap.get("msgType");
        handleMessageType(type, messageMap);
    }

    /**
     * Act on the message based on the message type
     * @param type type of message
     * @param messageMap hashmap of the key-value pairs of a message indexed by parameter name
     */
    private synchronized void handleMessageType(String type, HashMap<String, String> messageMap) {
        // Switching on a null String throws NullPointerException, so a message without msgType
        // ends up in publishReceived's catch. Unlisted types do nothing.
        switch (type) {
            case "moves":
                MQTTInterface.actOnModel(messageMap.get("gameId"), messageMap.get("moveTypes"), messageMap.get("moveDatas"), messageMap.get("moveNumbers"));
                break;
            case "createGame":
                MQTTInterface.createGame(messageMap.get("gameId"), messageMap.get("language"), messageMap.get("playerNames"), messageMap.get("playerIds"), messageMap.get("tags"), messageMap.get("gameId"), messageMap.get("moveTypes"), messageMap.get("moveDatas"), messageMap.get("moveNumbers"));
                break;
            case "challenge":
                String gameId = messageMap.get("gameId");
                // A repeated challenge for a gameId that is already known is ignored.
                if (!MQTTInterface.hasChallenge(gameId)) {
                    MQTTInterface.handleChallenge(messageMap.get("type"), gameId, messageMap.get("senderName"), messageMap.get("language"), messageMap.get("tags"), messageMap.get("acceptedStatus"));
                }
                break;
            case "matchfound":
                MQTTInterface.foundMatch(messageMap.get("id"), messageMap.get("senderName"), messageMap.get("language"), messageMap.get("tags"));
                break;
            case "reset":
                IOHandler.cleanUpLocalFiles(JavascriptInterface.getActivity());
                // Local files are removed before a fresh Model for the current user is built and
                // saved.
                try{
                    JavascriptInterface.model = new Model(StaticVariables.currentUserID, StaticVariables.currentUserName);
                    IOHandler.save(JavascriptInterface.model, JavascriptInterface.getActivity());
                    ConnectionHandler.resetComplete();
                    JavascriptInterface.updateUI();
                }
                catch (ModelException e){
                    JavascriptInterface.handleModelExceptions(e);
                }
                break;
            case "toast":
                JavascriptInterface.messageToast(messageMap.get("text"));
                break;
            case "logout":
                JavascriptInterface.logout();
                break;
            case "deleteStatus":
                break;
            case "changePassword":
                // The waiting settings thread gets the status first and is then interrupted to
                // wake it. If that thread has already finished, the reply is dropped.
                if (Settings.changeUserDetailThread.isAlive()) {
                    Settings.changeUserDetailThread.handleStatus(Integer.parseInt(messageMap.get("status")));
                    Settings.changeUserDetailThread.interrupt();
                }
                break;
            case "changeEmail":
                if (Settings.changeUserDetailThread.isAlive()) {
                    Settings.changeUserDetailThread.handleStatus(Integer.parseInt(messageMap.get("status")));
                    Settings.changeUserDetailThread.interrupt();
                }
                break;
            case "createUser":
                // userid is optional. The status is always reported through
                // handleCreationException, whether or not an id came with it.
                if (messageMap.get("userid") != null) {
                    StaticVariables.setCurrentUserID(Integer.parseInt(messageMap.get("userid")));
                }
                JavascriptInterface.handleCreationException(new CreationException(messageMap.get("status")));
                break;
            case "resetUser":
                JavascriptInterface.handleResetException(new PasswordResetException(messageMap.get("status")));
                break;
            case "purchase":
                // The purchase thread is handed the data before being interrupted so it can read
                // it on waking. If that thread is not alive, the data is dropped.
                if (PurchaseHandler.purchaseThread.isAlive()) {
                    PurchaseHandler.purchaseThread.setData(messageMap.get("data"));
                    PurchaseHandler.purchaseThread.interrupt();
                }
                break;
            case "ack":
                MQTTInterface.handleAcknowledge(messageMap.get("messageId"), messageMap.get("gameId"));
                break;
            case "error":
                // A null errorCode throws NullPointerException. Codes other than 2 to 6 are
                // ignored.
                switch (messageMap.get("errorCode")) {
                    case "2":
                        JavascriptInterface.handleCreationException(new CreationException("2"));
                        break;
                    case "3":
                        JavascriptInterface.runJS("removeAllInfoDialogs();");
                        JavascriptInterface.infoDialog(JavascriptInterface.getActivity().getString(R.string.challenged_full_title), JavascriptInterface.getActivity().getString(R.string.challenged_full_text, messageMap.get("challengerName")), JavascriptInterface.getActivity().getString(R.string.dialog_positive));
                        break;
                    case "4":
                        try{
                            JavascriptInterface.model.declineInvitation(Integer.parseInt(messageMap.get("gameId")));
                        }
                        catch (ModelException e){
                            JavascriptInterface.handleModelExceptions(e);
                        }
                        break;
                    case "5":
                        JavascriptInterface.runJS("removeAllInfoDialogs();");
                        JavascriptInterface.infoDialog(JavascriptInterface.getActivity().getString(R.string.challenged_full_title), JavascriptInterface.getActivity().getString(R.string.challenge_already_pending_text, messageMap.get("challengerName")), JavascriptInterface.getActivity().getString(R.string.dialog_positive));
                        break;
                    case "6":
                        Activity a = JavascriptInterface.getActivity();
                        JavascriptInterface.runJS("removeAllInfoDialogs();");
                        JavascriptInterface.infoDialog(a.getString(R.string.looking_for_game_title), a.getString(R.string.looking_for_game_text, messageMap.get("language")), a.getString(R.string.dialog_positive));
                        break;
                }
                break;
            case "login":
                if(messageMap.get("status") != null) {
                    // Status 1 reports a login error and status 2 logs out, and both return before
                    // finalizing. Any other status, or none, finalizes only while a login is in
                    // progress.
                    switch (messageMap.get("status")) {
                        case "1":
                            JavascriptInterface.loginError();
                            return;
                        case "2":
                            JavascriptInterface.logout();
                            return;
                        default:
                    }
                }
                if(JavascriptInterface.isLoggingIn) {
                    JavascriptInterface.finalizeLogin(Integer.parseInt(messageMap.get("userId")), messageMap.get("username"), messageMap.get("email"));
                }
                break;
            case "serverMessage":
                break;
            case "movesUpdate":
                // One counter is shared by movesUpdate and createGameUpdate. For example, with
                // total "3", two movesUpdate and one createGameUpdate end the update on the third
                // message. A missing or non-numeric total throws NumberFormatException.
                updatesReceived++;
                // Reusing the plain handler makes an update message act exactly like a live one.
                // The recursive call takes the same monitor again, which Java allows.
                handleMessageType("moves", messageMap);
                if(updatesReceived == Integer.parseInt(messageMap.get("total"))){
                    stopUpdating();
                }
                break;
            case "createGameUpdate":
                updatesReceived++;
                handleMessageType("createGame", messageMap);
                if(updatesReceived == Integer.parseInt(messageMap.get("total"))){
                    stopUpdating();
                }
                break;
            // emptyUpdate ends the update round at once when the server has nothing to send.
            case "emptyUpdate":
                stopUpdating();
                break;
            case "gameEndedMessages":
                MQTTInterface.handleEndedGameMessage(messageMap.get("messages"), Integer.parseInt(messageMap.get("gameId")), messageMap.get("userIds"));
                break;
            case "previousOpponents":
                MQTTInterface.handlePreviousPlayers(messageMap.get("usernames"), messageMap.get("languages"), messageMap.get("userIds"));
                break;
            case "gameFound":
                JavascriptInterface.runJS("$(\"p:contains('" + JavascriptInterface.getActivity().getString(R.string.random_invitation_sent) + "')\").parent().parent().remove();");
                JavascriptInterface.infoDialog(JavascriptInterface.getActivity().getString(R.string.random_invitation_title), JavascriptInterface.getActivity().getString(R.string.random_invitation_found, messageMap.get("username"), messageMap.get("language")), JavascriptInterface.getActivity().getString(R.string.dialog_positive));
                break;
            case "blocked":
                MQTTInterface.blocked(Integer.parseInt(messageMap.get("opponentId")));
                break;
            case "gameEndedElsewhere":
                MQTTInterface.gameEndedElsewhere(Integer.parseInt(messageMap.get("gameId")));
        }
    }

    private void stopUpdating() {
        // The counter is reset so the next update round counts from zero.
        updatesReceived = 0;
        JavascriptInterface.model.stopUpdating();
    }

    /**
     * For messages that get sent to all clients on the Global topic; currently does nothing
     * @param message MQTT publish message with topic and payload
     */
    private void handleGlobal(PublishMessage message) {

    }

    /**
     * Save MQTT message on queue for later processing
     * @param client Handle to calling client
     * @param message MQTT publish message with topic and payload
     */
    private synchronized void save(MqttClient client, PublishMessage message) {
        // This is synchronized on the listener so that it cannot interleave with onRestart's drain
        // and replacement of the queue.
        queuedMessages.enqueue(message);
    }

    /**
     * Handle message and send out notification if necessary
     * @param client Handle to calling client
     * @param message MQTT publish message with topic and payload
     */
    private void handleNotification(MqttClient client, PublishMessage message) {
        notificationHandler.handleNotification(client, message);
    }

    /**
     * Handle queued messages, reset controlling variables and flags, and restart the notification handler and dequeuing thread.
     */
    public synchronized void onRestart() {
        // Holding both this and the queue lets the backlog drain before stopped is cleared.
        // Because save also locks this, nothing can be enqueued between draining and replacing the
        // queue.
        synchronized (queuedMessages){
            deQueueMessages();
            stopped = false;
            queuedMessages = new Queue<>();
            notificationHandler.onRestart();
        }
        // onPause kills the previous dequeuer, so every restart starts a new one.
        dequeuingThread = new DequeuerThread(this);
        dequeuingThread.start();
    }

    /**
     * Null Method.  Necessary to implement AsyncClientListener Interface but functionally unneeded
     * @param client Handle to calling client
     * @param message  Published message
     */
    @Override
    public void published(MqttClient client, PublishMessage message) {}

    /**
     * Logs each granted subscription
     * @param client Handle to calling client
     * @param requestedSubscriptions Subscription objects that were requested for subscription
     * @param grantedSubscriptions Subscription objects that were granted subscription
     * @param requestsGranted true if request was granted (that is, if client successfully subscribed to given topic)
     */
    @Override
    public void subscribed(MqttClient client, Subscription[] requestedSubscriptions, Subscription[] grantedSubscriptions, boolean requestsGranted) {
        // Only granted subscriptions are logged. requestsGranted is not consulted.
        for(Subscription s : grantedSubscriptions) {
            log.info("I successfully subscribed to: " + s.getTopic());
        }

    }

    /**
     * Null method.  Necessary to implement AsyncClientListener interface but functionally unneeded
     * @param client Handle to calling client
     * @param topics Subscription objects that were requested for unsubcription
     */
    @Override
    public void unsubscribed(MqttClient client, String[] topics) {}

    /**
     * Handles client disconnect event.  Updates UI to show disconnect state.
     * @param client Handle to calling client
     * @param cause  Cause of client disconnect
     * @param reconnecting Boolean value true if client is reconnecting, false if otherwise.
     */
    @Override
    public void disconnected(MqttClient client, Throwable cause,
                             boolean reconnecting) {
        // The toast and banner need the UI. The connected flag is cleared even when the UI is not
        // ready.
        if(JavascriptInterface.UIReady) {
            JavascriptInterface.messageToast(JavascriptInterface.getActivity().getString(R.string.connection_off_toast));
            JavascriptInterface.runJS("showDisconnected()");
        }
        MQTTService.connected = false;
        // A null cause is logged as a plain disconnect from the broker.
        if (cause == null) {
            log.info("Disconnected from the broker.");

        }

        if (reconnecting) {
            log.info("Attempting to reconnect to the broker.");
        }
    }

    /**
     * Handles client connect event.  Updates UI to now show connected state.
     * @param client Handle to calling client
     * @param returnCode MQTT-broker response code
     */
    @Override
    public void connected(MqttClient client, ConnectReturnCode returnCode) {
        JavascriptInterface.messageToast(JavascriptInterface.getActivity().getString(R.string.connection_on_toast));
        JavascriptInterface.runJS("hideDisconnected()");
        MQTTService.connected = true;
        MQTTRegistrationIntentService.setConnectReturnCode(returnCode);
        MQTTRegistrationIntentService.beginCountdown();
        MQTTRegistrationIntentService.subscribeToTopics();
    }

    /**
     * Attempts to dequeue messages and handle them accordingly.  Synchronized to prevent race conditions
     * during model updates.
     */
    synchronized void deQueueMessages() {
        // The queue is drained completely. Each message goes through handleMessage in the order
        // dequeue returns it.
        while(!queuedMessages.isEmpty()){
            PublishMessage message = queuedMessages.dequeue();
            handleMessage(message);
        }
    }

    public static void onPause(){
        // Nothing happens if no dequeuer has been started yet.
        if(dequeuingThread != null) {
            System.out.println("called onPause()");
            dequeuingThread.kill();
        }
    }
}

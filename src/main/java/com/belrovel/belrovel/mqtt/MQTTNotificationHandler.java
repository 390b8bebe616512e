/*
 * Turns incoming MQTT messages into Android status-bar notifications for game events. A payload is
 * parsed into a string map and dispatched on its msgType. "moves", "challenge" and "gameFound"
 * update static counters of unseen events, then post through one of three builders, each with a
 * fixed notification id (0 challenge, 1 poke, 2 action), so a newer notice replaces the older one
 * of its kind. The counters and the challenger list are static and shared by every instance; in
 * this code they are reset only by onRestart, which also cancels all three ids. The constructor
 * must set parent first, and JavascriptInterface.getActivity() must return an activity, since all
 * texts come from its resources.
 */
package com.belrovel.belrovel.mqtt;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.belrovel.belrovel.JavascriptInterface;
import com.belrovel.belrovel.MainActivity;
import com.belrovel.belrovel.R;
import com.belrovel.belrovel.settings.Settings;
import com.belrovel.belrovel.util.Challenge;
import com.belrovel.belrovel.util.JSONUtility;
import com.belrovel.belrovel.util.WebInterface;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.sf.xenqtt.client.MqttClient;
import net.sf.xenqtt.client.PublishMessage;

class MQTTNotificationHandler
{
    private static final String TAG = "MQTTNotificationHandler";

    /**
     * Static, so every instance posts through the service passed to the most recent constructor.
     */
    static Service parent;
    /**
     * Counts of events received since the last onRestart; a count of exactly 1 selects a specific
     * text naming the word or opponent, and more than 1 selects a general one.
     */
    private static int unhandledChallenges = 0, unhandledActions = 0, unhandledDeclines = 0,
            unhandledPasses = 0, unhandledSwaps = 0, unhandledWords = 0, unhandledPokes = 0;
    /**
     * Challenges in arrival order; it grows together with unhandledChallenges and is only read at
     * index 0.
     */
    private static ArrayList<Challenge> challengers = new ArrayList<>();

    public MQTTNotificationHandler(Service parentService)
    {
        parent = parentService;
    }

    /**
     * Entry point for the MQTT client: the payload string is read as JSON into a map whose
     * "msgType" value picks the branch below.
     */
    public void handleNotification(MqttClient client, PublishMessage message)
    {
        String jsonMessage = message.getPayloadString();
        HashMap<String, String> messageMap = JSONUtility.getJSONMap(jsonMessage);
        String type = messageMap.get("msgType");
        handleNotification(type, messageMap);
    }

    /**
     * heartbeat, resetComplete, serverMessage, broadcast and unknown types fall through with no
     * effect.
     */
    public void handleNotification(String type, Map<String, String> message) {
        switch (type) {
            case "heartbeat":
                break;
            case "resetComplete":
                break;
            case "serverMessage":
                break;
            case "gameFound":
                // A random-match notice is posted only while no direct challenge is pending, so it
                // never replaces a challenge notice under id 0.
                if (unhandledChallenges == 0) {
                    handleChallengeNotification(JavascriptInterface
                            .getActivity().getString(R.string.random_invitation_found,
                                    message.get("username"), message.get("language")));
                }
                break;
            case "moves":
                String moveTypes = "";
                try {
                    // If decoding throws, moveTypes stays empty, and its first piece "" matches no
                    // case below.
                    moveTypes = WebInterface.decodeText(message.get("moveTypes"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Splits on "|" only where no backslash precedes it, and keeps just the first
                // move; "%PASS|%SWAP" counts as a pass.
                String moveType = moveTypes.split("(?<!\\\\)\\|")[0];
                // Every case but %POKE also raises unhandledActions, so pokes are counted apart
                // and never push actions above 1.
                switch (moveType) {
                    case "%SEND":
                        unhandledActions++;
                        unhandledWords++;
                        break;
                    case "%POKE":
                        unhandledPokes++;
                        break;
                    case "%DECLINE":
                        unhandledActions++;
                        unhandledDeclines++;
                        break;
                    case "%PASS":
                        unhandledActions++;
                        unhandledPasses++;
                        break;
                    case "%SWAP":
                        unhandledActions++;
                        unhandledSwaps++;
                        break;
                }
                String moveData = "";
                try {
                    // moveDatas is split the same way as moveTypes, and only its first entry is
                    // used.
                    moveData = WebInterface.decodeText(message.get("moveDatas")).split
                            ("(?<!\\\\)\\|")[0];
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // A pass's data is the player id alone, with no word.
                String word = !moveData.contains("-") ? "" : Html.fromHtml(moveData.split("(?<!\\\\)-")[1].split("(?<!\\\\)," )
                        [ 0 ] ).toString();
                // The part of moveData before the first unescaped "-" is the player id looked up
                // here; "12-HOUSE,3" gives id 12 and word "HOUSE". The lookup may give null, which
                // each branch below checks.
                String opponentName = MQTTListenerService.opponentNames.get(Integer
                        .parseInt(moveData.split( "(?<!\\\\)-" )[0]));
                // Removes every "//" from the word before it goes into a notification text.
                word = word.replace("//", "");
                // A poke posts only the poke notification, and only a poke posts it, so an earlier
                // action or poke is not posted again under another message's opponent.
                boolean poke = moveType.equals("%POKE");
                // Priority: several actions, then a single decline, swap, pass or word. Because
                // counters accumulate, a %SEND alone posts the evaluation text, and a later %PASS
                // makes unhandledActions 2 and posts the general text.
                if(poke)
                {
                    // notified below, as a poke
                }
                else if(unhandledActions > 1)
                {
                    // The general text takes no word or name, since it covers several opponents'
                    // moves.
                    handleActionNotification(JavascriptInterface.getActivity().getString(R.string.
                            notification_general_actions));
                }
                else if(unhandledDeclines == 1)
                {
                    // send %DECLINE notification
                    if(opponentName != null && !opponentName.isEmpty())
                    {
                        // The rejected word and opponent name fill the format arguments of the
                        // string resource.
                        handleActionNotification(JavascriptInterface.getActivity().getString(R
                                .string.notification_word_rejected_person, word, opponentName));
                    }
                    else
                    {
                        handleActionNotification(JavascriptInterface.getActivity().getString(R
                                .string.notification_word_rejected, word));
                    }

                }
                else if(unhandledSwaps == 1)
                {

                    // The "_person" variant is used only when opponentNames holds a non-empty name
                    // for the id; the swap, pass and evaluation branches follow the same pattern.
                    if(opponentName != null && !opponentName.isEmpty())
                    {
                        handleActionNotification(JavascriptInterface.getActivity().getString(R
                                .string.notification_swapped_tiles_person, opponentName));
                    }
                    else
                    {
                        handleActionNotification(JavascriptInterface.getActivity().getString(R
                                .string.notification_swapped_tiles));
                    }
                }
                else if(unhandledPasses == 1)
                {
                    if(opponentName != null && !opponentName.isEmpty())
                    {
                        handleActionNotification(JavascriptInterface.getActivity().getString(R
                                .string.notification_pass_person, opponentName));
                    }
                    else
                    {
                        handleActionNotification(JavascriptInterface.getActivity().getString(R
                                .string.notification_pass));
                    }
                }
                else if (unhandledWords == 1)
                {
                    if(opponentName != null && !opponentName.isEmpty())
                    {
                        handleActionNotification(JavascriptInterface.getActivity().getString(R
                                .string.notification_evaluation_person, opponentName));
                    }
                    else
                    {
                        handleActionNotification(JavascriptInterface.getActivity().getString(R
                                .string.notification_evaluation));
                    }
                }
                // Pokes post under id 1, so they do not replace the action notice under id 2.
                if(poke && unhandledPokes > 1)
                {
                    String output = JavascriptInterface.getActivity().getString(R.string.several_poke);
                    handlePokeNotification(output);
                }
                else if (poke && unhandledPokes == 1)
                {
                    String output;
                    if(opponentName != null && !opponentName.isEmpty())
                    {
                        output = JavascriptInterface.getActivity().getString(R.string.one_poke_person, opponentName);
                    }
                    else
                    {
                        output = JavascriptInterface.getActivity().getString(R.string.one_poke);
                    }
                    handlePokeNotification(output);
                }
                break;
            case "broadcast":
                break;
            case "challenge":
                // Only messages whose "type" field is "challenge" are counted and listed.
                if (message.get("type").equals("challenge")) {
                    unhandledChallenges++;
                    // gameId is parsed as an int for the Challenge record.
                    challengers.add(new Challenge(message.get("language"), message.get("tags"),
                            message.get("senderName"), Integer.parseInt(message.get("gameId"))));
                    // The count fills the general text's argument; a third unseen challenge posts
                    // it with 3.
                    if (unhandledChallenges > 1) {
                        handleChallengeNotification(JavascriptInterface.getActivity()
                                .getString(R.string.notification_challenges_general, unhandledChallenges));
                    }
                    else
                    {
                        // With a count of 1 the list holds exactly one entry, since both grow here
                        // and reset together in onRestart.
                        Challenge challenge = challengers.get(0);
                        handleChallengeNotification(JavascriptInterface.getActivity()
                                .getString(R.string.notification_challenge,
                                challenge.getSenderName(), challenge.getLanguage()));

                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts under id 0 with request code 0; FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing
     * MainActivity forward, and FLAG_ONE_SHOT lets the pending intent be used once.
     */
    private void handleChallengeNotification(String message)
    {
        Intent intent = new Intent(parent, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent pendingIntent = PendingIntent.getActivity(parent, 0,
                intent, PendingIntent.FLAG_ONE_SHOT);

        // Builds an android.resource URI from the package name and the raw resource id of the
        // sound.
        Uri defaultSoundUri = Uri.parse("android.resource://" + JavascriptInterface.
                getActivity().getPackageName() + "/" + R.raw.ding);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(parent)
                .setLargeIcon(BitmapFactory.decodeResource
                        (parent.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.stat_notification)
                .setLights(Color.WHITE, 3000, 3000)
                .setVibrate(new long[]{0, 300, 100, 300, 100 })
                .setContentTitle("Challenge")
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // The sound depends on the setting; light and vibration are set regardless.
        if(Settings.getNotificationsToggled())
        {
            notificationBuilder.setSound(defaultSoundUri);
        }
        NotificationManager notificationManager = (NotificationManager) parent.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = notificationBuilder.build();

        // All challenge notices share id 0, so each replaces the one before.
        notificationManager.notify(0, notification);
    }

    /**
     * Builds the same notification as the challenge one but with title "Poke", request code 1 and
     * id 1, so the three kinds keep separate pending intents and slots.
     */
    private void handlePokeNotification(String message)
    {
        Intent intent = new Intent(parent, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent pendingIntent = PendingIntent.getActivity(parent, 1,
                intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = Uri.parse("android.resource://" + JavascriptInterface.
                getActivity().getPackageName() + "/" + R.raw.ding);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(parent)
                .setLargeIcon(BitmapFactory.decodeResource
                        (parent.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.stat_notification)
                .setLights(Color.WHITE, 3000, 3000)
                .setVibrate(new long[]{0, 300, 100, 300, 100 })
                .setContentTitle("Poke")
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        if(Settings.getNotificationsToggled()) {
            notificationBuilder.setSound(defaultSoundUri);

        }

        NotificationManager notificationManager = (NotificationManager) parent.getSystemService
                (Context.NOTIFICATION_SERVICE);

        Notification notification = notificationBuilder.build();

        notificationManager.notify(1, notification);
    }

    /**
     * Same as the other builders but with title "Action", request code 2 and id 2.
     */
    private void handleActionNotification(String message)
    {
        Intent intent = new Intent(parent, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent pendingIntent = PendingIntent.getActivity(parent, 2,
                intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = Uri.parse("android.resource://" + JavascriptInterface.
                getActivity().getPackageName() + "/" + R.raw.ding);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(parent)
                .setLargeIcon(BitmapFactory.decodeResource
                        (parent.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.stat_notification)
                .setLights(Color.WHITE, 3000, 3000)
                .setVibrate(new long[]{0, 300, 100, 300, 100 })
                .setContentTitle("Action")
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        if(Settings.getNotificationsToggled()) {
            notificationBuilder.setSound(defaultSoundUri);
        }

        NotificationManager notificationManager = (NotificationManager) parent.getSystemService
                (Context.NOTIFICATION_SERVICE);

        Notification notification = notificationBuilder.build();

        notificationManager.notify(2, notification);
    }

    /**
     * Zeroes every counter and cancels ids 0 to 2, so the next event of each kind starts again
     * from the specific single-event text.
     */
    public void onRestart()
    {
        unhandledActions = 0;
        unhandledWords = 0;
        unhandledDeclines = 0;
        unhandledSwaps = 0;
        unhandledPasses = 0;
        unhandledChallenges = 0;
        unhandledPokes = 0;
        NotificationManager notificationManager = (NotificationManager) parent.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(0);
        notificationManager.cancel(1);
        notificationManager.cancel(2);
        // A new list replaces the old one; code holding the old list keeps its entries.
        challengers = new ArrayList<>();
    }
}

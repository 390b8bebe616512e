/*
 * Publishes string maps as JSON on the topic named by this device's regID, adding a random message
 * id and the sender id to each. The payload is the text "JSON" followed by the encoded map. The
 * Game overload also marks the message as a move, fills game and recipient fields, and registers
 * the message id with MQTTInterface.addAwaited before publishing. Every overload writes into the
 * caller's map.
 */
package com.belrovel.belrovel.mqtt;

import android.util.Log;

import com.belrovel.belrovel.StaticVariables;
import com.belrovel.belrovel.modelComponents.gameComponents.Game;

import java.util.Map;
import java.util.Random;

import net.sf.xenqtt.client.PublishMessage;
import net.sf.xenqtt.message.QoS;

import org.json.simple.JSONValue;

/**
 * Sends messages over MQTT.
 */
public class MQTTSenderService
{

    private static Random random = new Random();

    public MQTTSenderService()
    {

    }

    /**
     * Stores the id under "gameid" in lower case, unlike the "gameId" key used by the Game
     * overload.
     */
    public static void sendMessage(Map<String,String> message, int gameID)
    {
        message.put("gameid", "" + gameID);
        sendMessage(message);
    }

    public static void sendMessage(Map<String,String> message)
    {
        // A null map is ignored, and nothing is published.
        if(message != null)
        {
            String messageid = getRandomMessageId();
            message.put("messageId", messageid);
            message.put("sender", StaticVariables.regID);
            String jsonMessage = "JSON" + JSONValue.toJSONString(message);
            MQTTService.client.publish(new PublishMessage(StaticVariables.regID, QoS.AT_LEAST_ONCE,
                    jsonMessage));
            Log.i("SenderService", "Message sent!");
        }
    }

    public static void sendMessage(Map<String,String> message, Game game)
    {
        if(message != null)
        {
            String messageid = getRandomMessageId();

            message.put("msgType", "move");
            message.put("messageId", messageid);
            message.put("gameId", "" + game.getInterface().id());
            // recipientIds holds the string form of getOpponentIDs(), not a JSON array.
            message.put("recipientIds","" + game.getInterface().getOpponentIDs());
            message.put("sender", StaticVariables.regID);
            String jsonMessage = "JSON" + JSONValue.toJSONString(message);
            System.out.println(jsonMessage);

            // The game is registered as awaiting this id before the publish call.
            MQTTInterface.addAwaited(game, messageid);
            MQTTService.client.publish(new PublishMessage(StaticVariables.regID, QoS.AT_LEAST_ONCE,
                    jsonMessage));

            Log.i("SenderService", "Message sent!");
        }
    }

    /**
     * The random long can be negative, giving ids such as "mc--123".
     */
    public static String getRandomMessageId()
    {
        return "mc-" + Long.toString(random.nextLong());
    }
}

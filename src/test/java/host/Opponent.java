package host;

import com.belrovel.belrovel.exceptions.GameEndedException;
import com.belrovel.belrovel.modelComponents.gameComponents.ActionFactory;
import com.belrovel.belrovel.modelComponents.gameComponents.Game;
import com.belrovel.belrovel.modelComponents.gameComponents.Tileset;
import com.belrovel.belrovel.util.WebInterface;

import net.sf.xenqtt.client.MqttClient;
import net.sf.xenqtt.client.MqttClientListener;
import net.sf.xenqtt.client.PublishMessage;
import net.sf.xenqtt.client.Subscription;
import net.sf.xenqtt.client.SyncMqttClient;
import net.sf.xenqtt.message.QoS;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;

/**
 * Test helper: the other player, a device of its own on the in-process stand-in server. It sends
 * what the app would send, and keeps its side of a game with the app's own model classes.
 */
class Opponent implements MqttClientListener {
    /**
     * regId is at once the MQTT client id, the topic it publishes on and the topic it subscribes
     * to.
     */
    final String name, regId = "m-test-" + System.nanoTime() % 1000000;
    final int id;
    Game game;
    GameEndedException ended;
    private final SyncMqttClient client;
    private final LinkedBlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();

    Opponent(String name) throws Exception {
        this.name = name;
        // Makes sure the server is running before the client connects.
        AppSession.server();
        client = new SyncMqttClient(System.getProperty("belrovel.broker"), this, 2);
        // A clean session, so no earlier subscription or queued message carries over.
        client.connect(regId, true);
        client.subscribe(new Subscription[] { new Subscription(regId, QoS.AT_LEAST_ONCE) });
        send("msgType", "createUser", "username", name, "weakPasswordHash", "x", "email", name + "@test.example");
        // The server sends the user id as a string.
        id = Integer.parseInt((String) await("createUser").get("userid"));
    }

    @Override
    public void publishReceived(MqttClient c, PublishMessage message) {
        // Every message is acked, so at-least-once delivery does not send it again.
        message.ack();
        // Its own publishes come back on its subscribed topic with the "JSON" prefix, and are
        // skipped so only the server's messages are queued.
        if (!message.getPayloadString().startsWith("JSON")) received.add((JSONObject) JSONValue.parse(message.getPayloadString()));
    }

    @Override
    public void disconnected(MqttClient c, Throwable cause, boolean reconnecting) {
    }

    /** As the app sends: "JSON" and the message on its own topic. */
    void send(String... pairs) {
        Map<String, String> m = new HashMap<>();
        // Arguments come in key, value pairs. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) m.put(pairs[i], pairs[i + 1]);
        send(m);
    }

    private String send(Map<String, String> m) {
        // The unique id lets move() match the server's ack to this message.
        String messageId = "mc-" + System.nanoTime();
        m.put("messageId", messageId);
        m.put("sender", regId);
        client.publish(new PublishMessage(regId, QoS.AT_LEAST_ONCE, "JSON" + JSONValue.toJSONString(m)));
        return messageId;
    }

    /** The next message of that type; moves that come before it are played on the game. */
    JSONObject await(String msgType) throws Exception {
        while (true) {
            // Each message may take up to 60 seconds to arrive. A timeout fails the test.
            JSONObject m = received.poll(60, TimeUnit.SECONDS);
            assertNotNull("no " + msgType + " for " + name, m);
            // Messages of other types are dropped, except moves.
            if (m.get("msgType").equals(msgType)) return m;
            // Moves are played so the game stays current; this needs game to be set.
            if (m.get("msgType").equals("moves")) apply(m);
        }
    }

    /** Challenges that player by name, as the app does. */
    void challenge(String recipient, String language) {
        send("msgType", "challenge", "challengerId", "" + id, "challengerName", name, "recipientName", recipient, "language", language, "tags", "");
    }

    /** Fetches the games the server has for it, as the app does on a challenge's answer. */
    void update() throws Exception {
        send("msgType", "getUpdate", "userId", "" + id);
        JSONObject m = await("createGameUpdate");
        // Player ids and names are separated by "|". Only the first two ids are used.
        String[] ids = ((String) m.get("playerIds")).split("\\|"), names = ((String) m.get("playerNames")).split("\\|");
        String language = (String) m.get("language");
        // The tileset is read from languages/<language>.txt, relative to the working directory.
        game = new Game(id, Integer.parseInt((String) m.get("gameId")), new Tileset(new FileInputStream("languages/" + language + ".txt"), language),
                new ArrayList<>(Arrays.asList(Integer.parseInt(ids[0]), Integer.parseInt(ids[1]))), new ArrayList<>(Arrays.asList(names)));
    }

    /** Takes the app's challenge and then the new game. */
    void acceptChallenge() throws Exception {
        // The first await gives the app's challenge and its game id. The second "challenge" is the
        // one that follows this response.
        send("msgType", "challengeResponse", "gameId", (String) await("challenge").get("gameId"), "decision", "1", "language", "English");
        await("challenge");
        update();
    }

    /** Applies the moves as MQTTInterface does. */
    void apply(JSONObject m) throws Exception {
        // Splits on "|" not preceded by a backslash, so escaped pipes stay inside a field. Types,
        // data and numbers are parallel and must have the same count.
        String[] types = WebInterface.decodeText((String) m.get("moveTypes")).split("(?<!\\\\)\\|");
        String[] datas = WebInterface.decodeText((String) m.get("moveDatas")).split("(?<!\\\\)\\|");
        String[] numbers = ((String) m.get("moveNumbers")).split("\\|");
        for (int i = 0; i < types.length; i++) {
            try {
                game.downStreamAction(ActionFactory.constructAction(types[i], datas[i], Integer.parseInt(numbers[i])));
            } catch (GameEndedException e) {
                ended = e;
            }
        }
    }

    /** Sends a move its game made, as the app does, and commits it on the server's ack. */
    void move(Map<String, String> move) throws Exception {
        move.put("msgType", "move");
        move.put("gameId", "" + game.getInterface().id());
        move.put("recipientIds", "" + game.getInterface().getOpponentID());
        String messageId = send(move);
        // Each await consumes one message. Acks for other messages are dropped, and moves arriving
        // meanwhile are played.
        while (!messageId.equals(await("ack").get("messageId"))) { }
        try {
            // Committed only after the server's ack.
            game.solidifyPotentialEndedGame();
        } catch (GameEndedException e) {
            ended = e;
        }
    }

    /** Waits for the app's next moves in this game and plays them. */
    void receiveMoves() throws Exception {
        // Requires game, which is set by update.
        apply(await("moves"));
    }
}

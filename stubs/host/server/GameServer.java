// Stand-in for the game's server (not part of the app, and not a rebuild of the real one): it runs
// xenqtt's own MQTT broker and answers the app's messages and HTTP requests from the state it keeps
// in memory (users, their registration ids and settings), so that the app's code can run here.
// Start it with ./start-server; tests start it in-process.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.sf.xenqtt.client.MqttClient;
import net.sf.xenqtt.client.MqttClientListener;
import net.sf.xenqtt.client.PublishMessage;
import net.sf.xenqtt.client.Subscription;
import net.sf.xenqtt.client.SyncMqttClient;
import net.sf.xenqtt.message.QoS;
import net.sf.xenqtt.mockbroker.MockBroker;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GameServer implements MqttClientListener {

    static class User {
        final int id;
        final String name;
        String hash, email;
        boolean passwordChanged, emailChanged;
        final Set<String> regIds = new HashSet<>();

        User(int id, String name, String hash, String email) {
            this.id = id;
            this.name = name;
            this.hash = hash;
            this.email = email == null ? "" : email;
        }
    }

    private final Map<String, User> users = new HashMap<>();
    private final MockBroker broker;
    private final HttpServer http;
    private final SyncMqttClient client;
    private final boolean log;

    /** Port 0 takes a free port for either. */
    public GameServer(int brokerPort, int httpPort, boolean log) throws IOException {
        this.log = log;
        broker = new MockBroker(null, 15, brokerPort, true, true, false, 50);
        broker.init();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::serve);
        http.start();
        client = new SyncMqttClient(brokerUri(), this, 2);
        client.connect("game-server", true);
        // Every client publishes on its own topic, its registration id.
        client.subscribe(new Subscription[] { new Subscription("+", QoS.AT_LEAST_ONCE) });
    }

    public String brokerUri() {
        return "tcp://127.0.0.1:" + broker.getPort();
    }

    public String serverUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        client.close();
        http.stop(0);
        broker.shutdown(2000);
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 1883,
                args.length > 1 ? Integer.parseInt(args[1]) : 8080, true);
        System.out.println("broker " + server.brokerUri() + ", server " + server.serverUrl());
    }

    @Override
    public void publishReceived(MqttClient mqttClient, PublishMessage message) {
        message.ack();
        String payload = message.getPayloadString();
        // The app's messages start with "JSON"; the server's own replies are bare JSON.
        if (payload.startsWith("JSON")) {
            if (log) System.out.println("<- " + payload.substring(4));
            handle((JSONObject) JSONValue.parse(payload.substring(4)));
        }
    }

    @Override
    public void disconnected(MqttClient mqttClient, Throwable cause, boolean reconnecting) {
    }

    private void reply(String topic, String... pairs) {
        JSONObject answer = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) answer.put(pairs[i], pairs[i + 1]);
        if (log) System.out.println("-> " + topic + " " + answer.toJSONString());
        client.publish(new PublishMessage(topic, QoS.AT_LEAST_ONCE, answer.toJSONString()));
    }

    synchronized void handle(JSONObject m) {
        String sender = (String) m.get("sender");
        String type = m.get("msgType") != null ? (String) m.get("msgType") : (String) m.get("msgtype");
        User user = users.get((String) m.get("username"));
        switch (type) {
            case "createUser":
                if (user != null) {
                    reply(sender, "msgType", "createUser", "status", "2");
                } else {
                    user = new User(users.size() + 1, (String) m.get("username"), (String) m.get("weakPasswordHash"), (String) m.get("email"));
                    user.regIds.add(sender);
                    users.put(user.name, user);
                    reply(sender, "msgType", "createUser", "status", "1", "userid", "" + user.id);
                }
                break;
            case "loginRequest":
                String hash = (String) m.get("weakPasswordHash");
                // Without a password hash only a device this user has used before is trusted.
                // After a reset the account has no hash, and the next password becomes it.
                if (user == null || (hash == null ? !user.regIds.contains(sender) : user.hash != null && !user.hash.equals(hash))) {
                    reply(sender, "msgType", "login", "status", "1");
                } else {
                    if (hash != null && user.hash == null) user.hash = hash;
                    user.regIds.add(sender);
                    reply(sender, "msgType", "login", "userId", "" + user.id, "username", user.name, "email", user.email);
                }
                break;
            case "resetRequest":
                String status = user == null ? "2" : !user.email.equalsIgnoreCase((String) m.get("email")) ? "3" : "1";
                if (user != null && status.equals("1")) user.hash = null;
                reply(sender, "msgType", "resetUser", "status", status);
                break;
            case "changePassword":
                user = byId((String) m.get("userId"));
                boolean changed = user != null && user.hash != null && user.hash.equals(m.get("oldPasswordHash"));
                if (changed) {
                    user.hash = (String) m.get("newPasswordHash");
                    user.passwordChanged = true;
                }
                reply(sender, "msgType", "changePassword", "status", changed ? "1" : "0");
                break;
            case "changeEmail":
                user = byId((String) m.get("userId"));
                if (user != null) {
                    user.email = (String) m.get("newEmail");
                    user.emailChanged = true;
                }
                reply(sender, "msgType", "changeEmail", "status", user != null ? "1" : "0");
                break;
            case "getUpdate":
                reply(sender, "msgType", "emptyUpdate");
                break;
            default:
                if (log) System.out.println("   (not answered)");
        }
    }

    private User byId(String id) {
        for (User u : users.values()) if (("" + u.id).equals(id)) return u;
        return null;
    }

    /** HTTP: every answer is JSON with string values; the body is k=v&k2=v2, not URL-encoded. */
    private void serve(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        try (InputStream in = exchange.getRequestBody()) {
            for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) form.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String path = exchange.getRequestURI().getPath();
        JSONArray answer = new JSONArray();
        int code = 200;
        synchronized (this) {
            switch (path) {
                case "/select/isOnline.php":
                case "/select/check_challenged.php":
                    break;
                case "/select/searchforplayer_mqtt.php":
                    String prefix = form.getOrDefault("user", "").replaceAll("%$", "").toLowerCase();
                    for (User u : users.values()) {
                        if (u.name.toLowerCase().startsWith(prefix) && !("" + u.id).equals(form.get("id"))) {
                            answer.add(object("username", u.name));
                        }
                    }
                    break;
                case "/select/checkUpdatedPassword.php":
                case "/select/checkUpdatedEmail.php":
                    User u = byId(form.get("userid"));
                    boolean changed = u != null && (path.contains("Password") ? u.passwordChanged : u.emailChanged);
                    answer.add(object("status", changed ? "1" : "0"));
                    break;
                default:
                    code = 404;
            }
        }
        if (log) System.out.println("http " + path + " " + form + " -> " + code + " " + answer);
        byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject object(String key, String value) {
        JSONObject o = new JSONObject();
        o.put(key, value);
        return o;
    }
}

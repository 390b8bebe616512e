// Stand-in for the game's server (not part of the app, and not a rebuild of the real one): it runs
// xenqtt's own MQTT broker and answers the app's messages and HTTP requests from the state it keeps
// in memory (users, their registration ids and settings, challenges, games and their moves), so
// that the app's code can run here. It relays moves and does not check them: the rules stay in the
// app's model.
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
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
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

    static class Move {
        final int number;
        final String type, data;

        Move(int number, String type, String data) {
            this.number = number;
            this.type = type;
            this.data = data;
        }

        boolean free() {
            return type.equals("%POKE") || type.equals("%POKEACK") || type.equals("%CONCEDE") || type.equals("%ENDED");
        }
    }

    /** A game; a challenge is a game that its recipient has not accepted yet (its id is the game's). */
    static class Game {
        final int id;
        final String language, tags;
        final List<User> players;
        final List<Move> moves = new ArrayList<>();
        boolean accepted, ended;
        /** The %PLAY half of a %SEND|%PLAY, relayed once the words are accepted. */
        String pendingPlay;

        Game(int id, String language, String tags, User... players) {
            this.id = id;
            this.language = language;
            this.tags = tags == null ? "" : tags;
            this.players = Arrays.asList(players);
        }

        /** %START is move 1 on both devices. */
        int latest() {
            return moves.isEmpty() ? 1 : moves.get(moves.size() - 1).number;
        }

        User opponentOf(User u) {
            return players.get(0) == u ? players.get(1) : players.get(0);
        }
    }

    private final Map<String, User> users = new HashMap<>();
    private final Map<Integer, Game> games = new LinkedHashMap<>();
    private int lastGameId;
    /** The developer payload of each user's latest order. */
    private final Map<String, String> payloads = new HashMap<>();
    /** Who waits for a random opponent, per language. */
    private final Map<String, User> waiting = new HashMap<>();
    /** "blockerId:blockeeId" */
    private final Set<String> blocks = new HashSet<>();
    /** "regId:gameId" for each game a device has been given. */
    private final Set<String> delivered = new HashSet<>();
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
        // The server's own pushes, typed as: <username> <message as JSON>, for example
        //   ann {"msgType":"toast","text":"Maintenance at noon"}
        java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] parts = line.trim().split(" ", 2);
            if (parts.length == 2) server.push(parts[0], parts[1]);
        }
    }

    /** Publishes a message of the server's own to every device of the user. */
    public synchronized void push(String username, String json) {
        User u = users.get(username);
        if (u == null || !(JSONValue.parse(json) instanceof JSONObject)) {
            System.out.println("   (no user " + username + ", or not a JSON object)");
            return;
        }
        for (String regId : u.regIds) {
            if (log) System.out.println("-> " + regId + " " + json);
            client.publish(new PublishMessage(regId, QoS.AT_LEAST_ONCE, json));
        }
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

    /** To every device the user has used. */
    private void send(User u, String... pairs) {
        for (String regId : u.regIds) reply(regId, pairs);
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
                update(byId((String) m.get("userId")), sender, (String) m.get("gameIds"), (String) m.get("moveNumbers"));
                break;
            case "challenge":
                challenge(byId((String) m.get("challengerId")), users.get((String) m.get("recipientName")), sender, (String) m.get("language"), (String) m.get("tags"));
                break;
            case "challengeResponse":
                Game game = games.get(Integer.parseInt((String) m.get("gameId")));
                if (game == null || game.accepted) break;
                if ("1".equals(m.get("decision"))) {
                    game.accepted = true;
                    // Both players fetch the new game with getUpdate.
                    for (User p : game.players) send(p, "msgType", "challenge", "type", "answer", "gameId", "" + game.id);
                } else {
                    games.remove(game.id);
                }
                break;
            case "lookingForGame":
                user = byId((String) m.get("userId"));
                String language = (String) m.get("language");
                User other = waiting.get(language);
                if (waiting.containsValue(user)) {
                    reply(sender, "msgType", "error", "errorCode", "6", "language", language);
                } else if (other == null || blocked(user, other)) {
                    waiting.put(language, user);
                } else {
                    waiting.remove(language);
                    game = newGame(language, "", other, user);
                    game.accepted = true;
                    for (User p : game.players) {
                        send(p, "msgType", "matchfound", "id", "" + game.id, "senderName", game.opponentOf(p).name, "language", language, "tags", "");
                    }
                }
                break;
            case "move":
                move(games.get(Integer.parseInt((String) m.get("gameId"))), sender, m);
                break;
            case "getMoves":
                game = games.get(Integer.parseInt((String) m.get("gameIds")));
                if (game != null) sendMoves(sender, "moves", game, moves(game, Integer.parseInt((String) m.get("moveNumbers"))), null);
                break;
            case "blockUser":
                User blocker = byId((String) m.get("blocker")), blockee = byId((String) m.get("blockee"));
                if (blocker == null || blockee == null) break;
                blocks.add(blocker.id + ":" + blockee.id);
                games.values().removeIf(g -> g.players.contains(blocker) && g.players.contains(blockee) && !g.accepted);
                for (Game g : games.values()) {
                    if (g.players.contains(blocker) && g.players.contains(blockee)) g.ended = true;
                }
                send(blockee, "msgType", "blocked", "opponentId", "" + blocker.id);
                break;
            case "appPurchase":
                // The developer payload of the user's order; the verification answers the same.
                payloads.put((String) m.get("userid"), "order-" + m.get("userid") + "-" + (payloads.size() + 1));
                reply(sender, "msgType", "purchase", "data", payloads.get((String) m.get("userid")));
                break;
            case "appPurchaseVerification":
                reply(sender, "msgType", "purchase", "data", payloads.getOrDefault((String) m.get("userid"), ""));
                break;
            case "gameEnded":
                game = games.get(Integer.parseInt((String) m.get("gameId")));
                if (game == null) break;
                game.ended = true;
                user = byId((String) m.get("playerId"));
                // Each '|' in the text is escaped, as the app splits the messages on unescaped ones.
                send(game.opponentOf(user), "msgType", "gameEndedMessages", "gameId", "" + game.id,
                        "messages", ((String) m.get("message")).replace("|", "\\|"), "userIds", "" + user.id);
                break;
            default:
                if (log) System.out.println("   (not answered)");
        }
    }

    private boolean blocked(User a, User b) {
        return blocks.contains(a.id + ":" + b.id) || blocks.contains(b.id + ":" + a.id);
    }

    private Game newGame(String language, String tags, User... players) {
        int id = ++lastGameId;
        Game game = new Game(id, language, tags, players);
        games.put(id, game);
        return game;
    }

    private void challenge(User challenger, User recipient, String sender, String language, String tags) {
        if (challenger == null || recipient == null || recipient == challenger || blocked(challenger, recipient)) return;
        long ongoing = games.values().stream().filter(g -> g.accepted && !g.ended && g.players.contains(recipient)).count();
        for (Game g : games.values()) {
            if (!g.accepted && g.players.get(0) == challenger && g.players.get(1) == recipient) {
                reply(sender, "msgType", "error", "errorCode", "5", "challengerName", recipient.name);
                return;
            }
        }
        if (ongoing >= 30) {
            reply(sender, "msgType", "error", "errorCode", "3", "challengerName", recipient.name);
            return;
        }
        offer(newGame(language, tags, challenger, recipient));
    }

    /** The challenge dialog on the recipient's devices. */
    private void offer(Game challenge) {
        send(challenge.players.get(1), "msgType", "challenge", "type", "challenge", "gameId", "" + challenge.id,
                "senderName", challenge.players.get(0).name, "language", challenge.language, "tags", challenge.tags, "acceptedStatus", "0");
    }

    /**
     * Stores a move and relays it to the opponent (a word's %PLAY only once it is accepted), then
     * acknowledges it to its sender, whose game stays locked until then.
     */
    private void move(Game game, String sender, JSONObject m) {
        String type = (String) m.get("moveType"), data = (String) m.get("moveData");
        int number = Integer.parseInt((String) m.get("moveNumber"));
        if (game != null) {
            User author = null;
            for (User p : game.players) if (p.regIds.contains(sender)) author = p;
            User opponent = game.opponentOf(author);
            Move move;
            if (type.equals("%SEND|%PLAY")) {
                int split = data.length() - 1;
                while (split >= 0 && (data.charAt(split) != '|' || split > 0 && data.charAt(split - 1) == '\\')) split--;
                game.pendingPlay = data.substring(split + 1);
                move = new Move(number, "%SEND", data.substring(0, split));
            } else {
                move = new Move(number, type, data);
                // A free action takes the game's latest number, so the opponent does not drop it.
                if (move.free()) move = new Move(Math.max(number, game.latest()), type, data);
            }
            game.moves.add(move);
            if (type.equals("%CONCEDE")) game.ended = true;
            if (type.equals("%ACCEPT") && game.pendingPlay != null) {
                Move play = new Move(number + 1, "%PLAY", game.pendingPlay);
                game.moves.add(play);
                sendMoves(opponent, "moves", game, Arrays.asList(move, play), null);
            } else {
                sendMoves(opponent, "moves", game, Arrays.asList(move), null);
            }
            if (type.equals("%ACCEPT") || type.equals("%DECLINE")) game.pendingPlay = null;
        }
        reply(sender, "msgType", "ack", "messageId", (String) m.get("messageId"), "gameId", (String) m.get("gameId"));
        if (game != null && type.equals("%ACCEPT") && game.latest() == number + 1) {
            sendMoves(sender, "moves", game, game.moves.subList(game.moves.size() - 1, game.moves.size()), null);
        }
    }

    /** The moves after the given number, and the free actions at it (a poke is not lost). */
    private static List<Move> moves(Game game, int after) {
        List<Move> list = new ArrayList<>();
        for (Move move : game.moves) if (move.number > after || move.number == after && move.free()) list.add(move);
        return list;
    }

    /** Moves go out as '|'-lists; their types and data URL-encoded Base64, as the app decodes them. */
    private void sendMoves(Object to, String type, Game game, List<Move> moves, String total) {
        List<String> pairs = new ArrayList<>(Arrays.asList("msgType", type, "gameId", "" + game.id));
        if (type.startsWith("createGame")) {
            pairs.addAll(Arrays.asList("language", game.language, "tags", game.tags,
                    "playerIds", game.players.get(0).id + "|" + game.players.get(1).id,
                    "playerNames", game.players.get(0).name + "|" + game.players.get(1).name));
        }
        if (!moves.isEmpty()) {
            StringBuilder types = new StringBuilder(), datas = new StringBuilder(), numbers = new StringBuilder();
            for (Move move : moves) {
                String bar = types.length() == 0 ? "" : "|";
                types.append(bar).append(move.type);
                datas.append(bar).append(move.data);
                numbers.append(bar).append(move.number);
            }
            pairs.addAll(Arrays.asList("moveTypes", encode(types), "moveDatas", encode(datas), "moveNumbers", numbers.toString()));
        }
        if (total != null) pairs.addAll(Arrays.asList("total", total));
        String[] message = pairs.toArray(new String[0]);
        if (to instanceof User) send((User) to, message);
        else reply((String) to, message);
    }

    private static String encode(CharSequence text) {
        return URLEncoder.encode(Base64.getEncoder().encodeToString(text.toString().getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    }

    /**
     * The new moves of the games the device lists, and the games it has not been given; the
     * ended ones it does not list are gone from it. Then the challenges that wait for this user.
     */
    private void update(User user, String sender, String gameIds, String moveNumbers) {
        if (user == null) {
            reply(sender, "msgType", "emptyUpdate");
            return;
        }
        Map<Integer, Integer> listed = new HashMap<>();
        if (gameIds != null && !gameIds.isEmpty()) {
            String[] ids = gameIds.split("\\|"), numbers = moveNumbers.split("\\|");
            for (int i = 0; i < ids.length; i++) listed.put(Integer.parseInt(ids[i]), Integer.parseInt(numbers[i]));
        }
        List<Game> created = new ArrayList<>(), changed = new ArrayList<>();
        for (Game g : games.values()) {
            if (!g.accepted || !g.players.contains(user)) continue;
            if (listed.containsKey(g.id)) {
                delivered.add(sender + ":" + g.id);
                if (!moves(g, listed.get(g.id)).isEmpty()) changed.add(g);
            } else if (!g.ended && delivered.add(sender + ":" + g.id)) {
                created.add(g);
            }
        }
        String total = "" + (created.size() + changed.size());
        for (Game g : created) sendMoves(sender, "createGameUpdate", g, g.moves, total);
        for (Game g : changed) sendMoves(sender, "movesUpdate", g, moves(g, listed.get(g.id)), total);
        if (created.isEmpty() && changed.isEmpty()) reply(sender, "msgType", "emptyUpdate");
        for (Game g : games.values()) if (!g.accepted && g.players.get(1) == user) offer(g);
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
                    break;
                case "/select/check_challenged.php":
                    // The app sends no challenger, so any open challenge to this player counts.
                    for (Game g : games.values()) {
                        if (!g.accepted && g.players.get(1).name.equals(form.get("recipient"))) {
                            answer.add(object("challengerName", g.players.get(0).name));
                        }
                    }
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

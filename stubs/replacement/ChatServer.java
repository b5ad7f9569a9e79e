/*
 * Local replacement for the chat service (not part of the app): the online counts on chat.example
 * and the ratings on chat.app.example (through HostServer), and the websocket relay that matches two
 * clients of a level and passes their messages, on the loopback address HostServer listens on.
 * Frames in: {"kind":N,"payload":{...}}; frames out: {"type":N,"message":{...}}.
 */
package replacement;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class ChatServer {
    /** The app version the online endpoint calls the latest; an older one must update. */
    static final int LATEST_VERSION = 3;

    private static Relay relay;
    private static final List<Map<String, String>> ratings = new CopyOnWriteArrayList<>();

    /** One chat client: its session, what it asked for, and whom it is matched with. */
    static final class Session {
        String id = UUID.randomUUID().toString();
        WebSocket socket;
        int level;
        JsonObject profile;
        JsonObject condition;
        Session partner;
    }

    /** Serves both hosts and starts the relay (once). */
    public static synchronized void start() throws IOException {
        HostServer.route("chat.example", ChatServer::online);
        HostServer.route("chat.app.example", ChatServer::rating);
        if (relay != null) return;
        Relay server = new Relay(new InetSocketAddress(HostServer.address(), 0));
        server.setReuseAddr(true);
        server.start();
        try {
            if (!server.started.await(10, TimeUnit.SECONDS)) throw new IOException("chat relay did not start");
            if (server.failure != null) throw new IOException(server.failure);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        relay = server;
    }

    /** The ratings posted so far, each as its form fields. */
    public static List<Map<String, String>> ratings() {
        return ratings;
    }

    /** POST /v2/chat/online: clients waiting or chatting per level, the update state and the relay's URL. */
    static void online(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/v2/chat/online")) {
            HostServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        int version = toInt(form(exchange).get("version"), 0);
        JsonObject data = new JsonObject();
        synchronized (relay) {
            for (int level = 1; level <= 3; level++) {
                int count = 0;
                for (Session s : relay.sessions.values()) if (s.level == level && s.socket.isOpen()) count++;
                data.addProperty("level_" + level, count);
            }
        }
        JsonObject update = new JsonObject();
        update.addProperty("status", version < LATEST_VERSION ? 1 : 0);
        update.addProperty("lasted", LATEST_VERSION);
        data.add("version", update);
        data.addProperty("server", "ws://" + relay.getAddress().getAddress().getHostAddress() + ":" + relay.getPort() + "/chat_v3/chat");
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.add("data", data);
        HostServer.send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** POST /v2/chat/rating: keeps the rating. */
    static void rating(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/v2/chat/rating")) {
            HostServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        ratings.add(form(exchange));
        HostServer.send(exchange, 200, "application/json", "{\"code\":200}".getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        try (InputStream in = exchange.getRequestBody()) {
            for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    /** The websocket relay: sessions, the clients waiting for a partner, and the pairs. */
    static final class Relay extends WebSocketServer {
        private final Map<String, Session> sessions = new HashMap<>();
        private final List<Session> waiting = new ArrayList<>();
        private final CountDownLatch started = new CountDownLatch(1);
        private volatile Exception failure;

        Relay(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public synchronized void onMessage(WebSocket conn, String text) {
            JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
            int kind = frame.get("kind").getAsInt();
            JsonObject payload = frame.has("payload") ? frame.getAsJsonObject("payload") : new JsonObject();
            Session s = conn.getAttachment();
            if (kind == 110) {
                match(conn, payload);
            } else if (kind == 115) {
                resume(conn, payload);
            } else if (s == null) {
                return;
            } else if (kind == 120 && s.partner != null) {
                JsonObject message = new JsonObject();
                message.addProperty("message_content", payload.get("message_content").getAsString());
                message.addProperty("session_id", s.id);
                message.addProperty("date", System.currentTimeMillis());
                send(s, 150, message);
                send(s.partner, 150, message);
            } else if ((kind == 116 || kind == 117) && s.partner != null) {
                send(s.partner, kind, new JsonObject());
            } else if (kind == 125) {
                leave(s);
                sessions.remove(s.id);
                conn.setAttachment(null);
            }
        }

        @Override
        public synchronized void onMessage(WebSocket conn, ByteBuffer data) {
            Session s = conn.getAttachment();
            if (s != null && s.partner != null && s.partner.socket.isOpen()) s.partner.socket.send(data);
        }

        @Override
        public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
            Session s = conn.getAttachment();
            if (s == null) return;
            waiting.remove(s);
            if (s.partner != null) send(s.partner, 170, new JsonObject());
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn != null) return;
            failure = ex;
            started.countDown();
        }

        /** 110: a new session (130), then a partner of the same level whose filter and own fit (140 to both). */
        private void match(WebSocket conn, JsonObject payload) {
            Session s = new Session();
            s.socket = conn;
            s.profile = object(payload.get("profile"));
            s.condition = object(payload.get("condition"));
            s.level = toInt(s.condition.get("condition_level"), 0);
            if (s.level == 0) s.level = toInt(s.profile.get("profile_level"), 1);
            conn.setAttachment(s);
            sessions.put(s.id, s);
            JsonObject session = new JsonObject();
            session.addProperty("session_id", s.id);
            session.addProperty("date", System.currentTimeMillis());
            send(s, 130, session);
            for (Session other : waiting) {
                if (other.level == s.level && other.socket.isOpen() && fits(s, other) && fits(other, s)) {
                    waiting.remove(other);
                    s.partner = other;
                    other.partner = s;
                    send(s, 140, partnerOf(s));
                    send(other, 140, partnerOf(other));
                    return;
                }
            }
            waiting.add(s);
        }

        /** 115: the old session goes on over this socket under a new id (145); the partner hears of it (147). */
        private void resume(WebSocket conn, JsonObject payload) {
            JsonElement old = payload.get("old_session");
            Session s = old == null || old.isJsonNull() ? null : sessions.remove(old.getAsString());
            if (s == null) {
                send(conn, 160, new JsonObject());
                return;
            }
            s.id = UUID.randomUUID().toString();
            s.socket = conn;
            conn.setAttachment(s);
            sessions.put(s.id, s);
            JsonObject message = new JsonObject();
            message.addProperty("new_session", s.id);
            send(s, 145, message);
            if (s.partner != null) {
                JsonObject notice = new JsonObject();
                notice.addProperty("new_partner_session", s.id);
                send(s.partner, 147, notice);
            }
        }

        /** 125: the partner hears that this one left (170). */
        private void leave(Session s) {
            waiting.remove(s);
            if (s.partner != null) {
                send(s.partner, 170, new JsonObject());
                s.partner.partner = null;
                s.partner = null;
            }
        }
    }

    /** Whether other's profile fits the gender and age that s asks for (gender 2 is any). */
    private static boolean fits(Session s, Session other) {
        int gender = toInt(s.condition.get("condition_gender"), 2);
        int age = toInt(other.profile.get("profile_age"), 0);
        return (gender == 2 || gender == toInt(other.profile.get("profile_gender"), 2))
                && age >= toInt(s.condition.get("condition_age_min"), 0)
                && age <= toInt(s.condition.get("condition_age_max"), Integer.MAX_VALUE);
    }

    private static JsonObject partnerOf(Session s) {
        JsonObject message = new JsonObject();
        message.addProperty("op_session", s.partner.id);
        message.addProperty("op_profile", s.partner.profile.toString());
        return message;
    }

    private static void send(Session s, int type, JsonObject message) {
        send(s.socket, type, message);
    }

    private static void send(WebSocket socket, int type, JsonObject message) {
        if (!socket.isOpen()) return;
        JsonObject frame = new JsonObject();
        frame.addProperty("type", type);
        frame.add("message", message);
        socket.send(frame.toString());
    }

    /** A JSON object given as such or as a string holding one. */
    private static JsonObject object(JsonElement e) {
        if (e == null || e.isJsonNull()) return new JsonObject();
        return e.isJsonObject() ? e.getAsJsonObject() : JsonParser.parseString(e.getAsString()).getAsJsonObject();
    }

    private static int toInt(Object value, int fallback) {
        try {
            return value instanceof JsonElement ? ((JsonElement) value).getAsInt() : Integer.parseInt((String) value);
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}

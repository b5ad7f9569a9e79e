/*
 * Local replacement for the app's account server (account.learnapp.example, R.string.account_server): registers
 * users with stable numeric ids, stores avatars and backups, takes coin counts and logouts (form POST -> JSON).
 */
package replacement;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountServer {
    public static final String HOST = "account.learnapp.example";

    /** provider type + ":" + provider id -> user id */
    static final Map<String, Integer> users = new ConcurrentHashMap<>();
    public static final Map<Integer, byte[]> avatars = new ConcurrentHashMap<>();
    public static final Map<Integer, String> backups = new ConcurrentHashMap<>();
    public static final Map<Integer, Integer> coins = new ConcurrentHashMap<>();
    public static final Map<Integer, Boolean> online = new ConcurrentHashMap<>();

    private AccountServer() {
    }

    public static void start() throws IOException {
        HostServer.route(HOST, AccountServer::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/avatar/")) {
            byte[] image = avatars.get(id(path.substring(8).replace(".jpg", "")));
            HostServer.send(exchange, image == null ? 404 : 200, "image/jpeg", image == null ? new byte[0] : image);
            return;
        }
        Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JSONObject data = new JSONObject();
        int userId = id(form.get("user_id"));
        try {
            switch (path) {
                case "/login": {
                    String key = form.get("provider_type") + ":" + form.get("provider_id");
                    if (form.get("provider_id") == null || form.get("provider_id").isEmpty()) {
                        reply(exchange, 400, data);
                        return;
                    }
                    userId = users.computeIfAbsent(key, k -> 1001 + users.size());
                    online.put(userId, true);
                    data.put("user_id", userId).put("coin", coins.getOrDefault(userId, 0));
                    break;
                }
                case "/avatar":
                    avatars.put(userId, Base64.getDecoder().decode(form.get("image")));
                    data.put("link", "https://" + HOST + "/avatar/" + userId + ".jpg");
                    break;
                case "/coin":
                    coins.merge(userId, id(form.get("coin")), Integer::sum);
                    data.put("result", 1);
                    break;
                case "/backup":
                    backups.put(userId, form.get("data"));
                    break;
                case "/logout":
                    online.remove(userId);
                    break;
                default:
                    reply(exchange, 404, data);
                    return;
            }
            reply(exchange, users.containsValue(userId) ? 200 : 401, data);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static int id(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> values = new HashMap<>();
        for (String part : body.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) values.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
        }
        return values;
    }

    private static void reply(HttpExchange exchange, int code, JSONObject data) throws IOException, JSONException {
        byte[] body = new JSONObject().put("code", code).put("data", data).toString().getBytes(StandardCharsets.UTF_8);
        HostServer.send(exchange, 200, "application/json; charset=UTF-8", body);
    }
}

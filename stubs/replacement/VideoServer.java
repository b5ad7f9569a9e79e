/*
 * Local replacement for the video host (video.learnapp.example). Not part of the app: it lists the
 * categories (/v1/category) and the videos of one (/v1/video?categoryId=<id>) from the data file
 * stubs/replacement/data/video.learnapp.example/videos.json, and serves the placeholder video files
 * under /v1/file/; 404 otherwise.
 */
package replacement;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class VideoServer {
    static final String HOST = "video.learnapp.example";

    private VideoServer() {
    }

    public static void start() throws IOException {
        HostServer.route(HOST, VideoServer::handle);
    }

    /** Takes the host down: its connections are dropped with no reply. */
    public static void stop() throws IOException {
        HostServer.route(HOST, AdServer::down);
    }

    static void handle(HttpExchange exchange) throws IOException {
        File root = new File(AdServer.dataDir(), HOST);
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/v1/file/")) {
            AdServer.serveFile(exchange, root);
            return;
        }
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(root, "videos.json").toPath()), StandardCharsets.UTF_8));
            JSONArray items;
            if (path.equals("/v1/category")) {
                items = data.getJSONArray("categories");
            } else if (path.equals("/v1/video")) {
                String categoryId = query(exchange.getRequestURI().getRawQuery(), "categoryId");
                items = new JSONArray();
                JSONArray videos = data.getJSONArray("videos");
                for (int i = 0; i < videos.length(); i++) {
                    JSONObject video = videos.getJSONObject(i);
                    if (video.optString("category_id").equals(categoryId)) {
                        video.put("url", "http://" + HOST + "/v1/file/" + video.getString("file"));
                        video.put("size_file", new File(root, "v1/file/" + video.getString("file")).length());
                        items.put(video);
                    }
                }
            } else {
                HostServer.send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            JSONObject reply = new JSONObject().put("data", new JSONObject().put("items", items));
            HostServer.send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    static String query(String query, String name) {
        if (query == null) return null;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) return pair.substring(eq + 1);
        }
        return null;
    }
}

/*
 * Local replacement for the ad and image hosts (download.learnapp.example, download.example).
 * Not part of the app: it serves the files under stubs/replacement/data/<host>/ (the ad list XML
 * per country at /ad/national/<country>, placeholder icons, banners and thumbnails), 404 otherwise.
 */
package replacement;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class AdServer {
    static final String[] HOSTS = {"download.learnapp.example", "download.example"};

    private AdServer() {
    }

    public static void start() throws IOException {
        for (String host : HOSTS) {
            final File root = new File(dataDir(), host);
            HostServer.route(host, exchange -> serveFile(exchange, root));
        }
    }

    /** Takes both hosts down: their connections are dropped with no reply. */
    public static void stop() throws IOException {
        for (String host : HOSTS) HostServer.route(host, AdServer::down);
    }

    static void down(HttpExchange exchange) throws IOException {
        throw new IOException("host down");
    }

    static File dataDir() {
        return new File(System.getProperty("replacement.data", "stubs/replacement/data"));
    }

    /** Sends the file under root that the request path names, or 404. */
    static void serveFile(HttpExchange exchange, File root) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(root, path);
        boolean inside = file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator);
        if (!"GET".equals(exchange.getRequestMethod()) || !inside || !file.isFile()) {
            HostServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".json") ? "application/json" : "text/xml";
        HostServer.send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }
}

/*
 * Local replacement for the outside hosts that the app names (lessons.example, download.example, ...).
 * Not part of the app: one HTTP server on port 80 and one HTTPS server on port 443 of the loopback
 * address that the JVM's hosts file (-Djdk.net.hosts.file=stubs/hosts) gives those names. Each request
 * goes to the handler registered for its Host header; an unknown host gets 404.
 */
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class HostServer {
    private static final Map<String, HttpHandler> handlers = new ConcurrentHashMap<>();
    private static HttpServer http;
    private static HttpsServer https;

    private HostServer() {
    }

    /** Serves host (its name in the hosts file) with handler, starting the servers on first use. */
    public static synchronized void route(String host, HttpHandler handler) throws IOException {
        handlers.put(host, handler);
        if (http == null) start(InetAddress.getByName(host));
    }

    /** Takes the host off: its requests get 404 from now on, as if it were down. */
    public static void unroute(String host) {
        handlers.remove(host);
    }

    /** The loopback address the servers listen on. */
    public static synchronized InetAddress address() {
        return http == null ? null : http.getAddress().getAddress();
    }

    private static void start(InetAddress address) throws IOException {
        HttpHandler dispatch = HostServer::dispatch;
        http = HttpServer.create(new InetSocketAddress(address, 80), 0);
        http.createContext("/", dispatch);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("replacement.keystore", "stubs/server.p12"))) {
                keys.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", dispatch);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host != null && host.contains(":")) host = host.substring(0, host.indexOf(':'));
        HttpHandler handler = host == null ? null : handlers.get(host);
        try {
            if (handler != null) handler.handle(exchange);
            else send(exchange, 404, "text/plain", new byte[0]);
        } finally {
            exchange.close();
        }
    }

    /** Writes a whole reply. */
    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}

/*
 * Local replacement for the two translation services the app names (clients4.google.com over https,
 * mymemory.translated.net over http): translates word by word from a small word list per target language.
 */
package replacement;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TranslateServer {
    public static final String GOOGLE = "clients4.google.com";
    public static final String MYMEMORY = "mymemory.translated.net";

    /** English word, then its translation for each target language (vi, fr, es, de). */
    private static final String[][] WORDS = {
            {"hello", "xin chào", "bonjour", "hola", "hallo"},
            {"good", "tốt", "bon", "bueno", "gut"},
            {"morning", "buổi sáng", "matin", "mañana", "Morgen"},
            {"book", "sách", "livre", "libro", "Buch"},
            {"cat", "con mèo", "chat", "gato", "Katze"},
            {"dog", "con chó", "chien", "perro", "Hund"},
            {"friend", "bạn", "ami", "amigo", "Freund"},
            {"i", "tôi", "je", "yo", "ich"},
            {"you", "bạn", "tu", "tú", "du"},
            {"love", "yêu", "aime", "amo", "liebe"},
            {"my", "của tôi", "mon", "mi", "mein"},
            {"apple", "quả táo", "pomme", "manzana", "Apfel"},
            {"water", "nước", "eau", "agua", "Wasser"},
            {"house", "ngôi nhà", "maison", "casa", "Haus"},
    };
    private static final String[] LANGUAGES = {"vi", "fr", "es", "de"};

    private TranslateServer() {
    }

    public static void start() throws IOException {
        HostServer.route(GOOGLE, exchange -> {
            Map<String, String> query = query(exchange);
            String text = translate(query.get("q"), query.get("sl"), query.get("tl"));
            try {
                // {"sentences":[{"trans":...,"orig":...}]}, or no sentences when nothing is known
                JSONArray sentences = new JSONArray();
                if (!text.isEmpty()) sentences.put(new JSONObject().put("trans", text).put("orig", query.get("q")));
                reply(exchange, new JSONObject().put("sentences", sentences).put("src", query.get("sl")));
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
        HostServer.route(MYMEMORY, exchange -> {
            Map<String, String> query = query(exchange);
            String[] pair = String.valueOf(query.get("langpair")).split("\\|", 2);
            String text = translate(query.get("q"), pair[0], pair.length > 1 ? pair[1] : "");
            try {
                reply(exchange, new JSONObject().put("responseData", new JSONObject().put("translatedText", text))
                        .put("responseStatus", text.isEmpty() ? 404 : 200));
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
    }

    /** Each known word replaced by its translation, unknown ones kept; "" when no word is known. */
    static String translate(String text, String from, String to) {
        int column = java.util.Arrays.asList(LANGUAGES).indexOf(to) + 1;
        // Only English source text and the four target codes in LANGUAGES give a result, and every
        // other language pair yields "", so the Google route answers with an empty sentences list
        // and the MyMemory route with status 404, whereas the real services translate between many
        // languages.
        if (text == null || !"en".equals(from) || column == 0) return "";
        StringBuilder out = new StringBuilder();
        boolean known = false;
        for (String token : text.split("(?<=\\W)|(?=\\W)")) {
            String translated = null;
            for (String[] row : WORDS) {
                if (row[0].equalsIgnoreCase(token)) translated = row[column];
            }
            known |= translated != null;
            out.append(translated != null ? translated : token);
        }
        return known ? out.toString().trim() : "";
    }

    private static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> values = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return values;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) values.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
        }
        return values;
    }

    private static void reply(HttpExchange exchange, JSONObject body) throws IOException {
        HostServer.send(exchange, 200, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }
}

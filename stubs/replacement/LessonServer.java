/*
 * Local replacement for the lesson download hosts (lessons.example and its mirror audio.example): serves
 * one zip per lesson of the shipped asset DB with the files the lesson screen reads; unknown lessons get 404.
 */
package replacement;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class LessonServer {
    private static final Pattern LESSON_PATH = Pattern.compile("/bibo/v1/en_(\\d+)\\.zip");
    private static final Pattern MIRROR_QUERY = Pattern.compile("(?:^|&)lesson_id=(\\d+)(?:&|$)");
    private static final Map<Integer, byte[]> zips = new ConcurrentHashMap<>();

    private LessonServer() {
    }

    /** Builds the lesson zips from the asset DB and routes both hosts here. */
    public static synchronized void start() throws IOException {
        if (zips.isEmpty()) {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(new File("src/main/assets/databases/en_v8.db").getAbsolutePath(),
                    null, SQLiteDatabase.OPEN_READONLY);
            try (Cursor lessons = db.rawQuery("SELECT id FROM lesson", null)) {
                while (lessons.moveToNext()) {
                    int id = lessons.getInt(0);
                    zips.put(id, buildZip(db, id));
                }
            } finally {
                db.close();
            }
        }
        HostServer.route("lessons.example", LessonServer::serveLesson);
        HostServer.route("audio.example", LessonServer::serveMirror);
    }

    /** Takes both hosts off, as if the lesson server were down. */
    public static void stop() {
        HostServer.unroute("lessons.example");
        HostServer.unroute("audio.example");
    }

    private static void serveLesson(HttpExchange exchange) throws IOException {
        Matcher m = LESSON_PATH.matcher(exchange.getRequestURI().getPath());
        reply(exchange, m.matches() ? m.group(1) : null);
    }

    private static void serveMirror(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        Matcher m = MIRROR_QUERY.matcher(query == null ? "" : query);
        boolean lessonPath = exchange.getRequestURI().getPath().equals("/v1/kids/lesson");
        reply(exchange, lessonPath && m.find() ? m.group(1) : null);
    }

    private static void reply(HttpExchange exchange, String id) throws IOException {
        byte[] zip = id == null ? null : zips.get(Integer.parseInt(id));
        if (zip == null) {
            HostServer.send(exchange, 404, "text/plain", "no such lesson".getBytes("UTF-8"));
        } else {
            HostServer.send(exchange, 200, "application/zip", zip);
        }
    }

    /** The lesson background plus a picture and a sound for every word, named as the app looks them up. */
    private static byte[] buildZip(SQLiteDatabase db, int lessonId) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes);
             Cursor words = db.rawQuery("SELECT name FROM word WHERE lesson_id = ? ORDER BY weight",
                     new String[]{String.valueOf(lessonId)})) {
            put(zip, md5("img" + lessonId + "_bgASSET_SALT"), picture(0xFFE0F2F1, 192, 108));
            while (words.moveToNext()) {
                String name = words.getString(0);
                put(zip, md5("img" + name + "Elvetra2016"), picture(0xFF000000 | (name.hashCode() & 0xFFFFFF), 64, 64));
                put(zip, md5("audio" + name + "Elvetra2016"), tone(440 + Math.abs(name.hashCode() % 440)));
            }
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    /** A solid PNG. */
    private static byte[] picture(int argb, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, argb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A 0.3 s sine tone as 8 kHz 16-bit mono WAV. */
    private static byte[] tone(int hertz) {
        int rate = 8000;
        int samples = rate * 3 / 10;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        wav.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        wav.put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            wav.putShort((short) (Math.sin(2 * Math.PI * hertz * i / rate) * 8000));
        }
        return wav.array();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("ISO-8859-1"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

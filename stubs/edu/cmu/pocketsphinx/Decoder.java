/*
 * Reads a grammar only as one rule of plain alternatives after its first '=', where pocketsphinx
 * parses full JSGF.
 */
package edu.cmu.pocketsphinx;

// Stands in for the pocketsphinx Decoder. What the microphone hears is the system property
// bibo.heard, read when an utterance starts: the first audio block is then speech and the
// hypothesis is that text (when the active JSGF grammar allows it), later blocks are silence.
// Unset: silence and no hypothesis. Processed audio goes to the -rawlogdir folder.

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

public class Decoder {
    public static final String HEARD_PROPERTY = "bibo.heard";

    private final Config config;
    private final HashMap<String, String> grammars = new HashMap<String, String>();
    private String search;
    private String heard;
    private boolean inSpeech;
    private boolean spoken;
    private Hypothesis hyp;
    private FileOutputStream rawLog;
    private int utterances;

    public static Config defaultConfig() {
        Config config = new Config();
        config.setString("-samprate", "16000");
        return config;
    }

    /**
     * Checks only that -hmm is a folder, while pocketsphinx also fails here on a missing
     * dictionary.
     */
    public Decoder(Config config) {
        if (config.getString("-hmm") == null || !new File(config.getString("-hmm")).isDirectory())
            throw new RuntimeException("Decoder_init returned -1: acoustic model not found " + config.getString("-hmm"));
        this.config = config;
    }

    public Config getConfig() {
        return config;
    }

    /** Registers a grammar under a search name. */
    public void setJsgfString(String name, String jsgf) {
        grammars.put(name, jsgf);
    }

    public void setSearch(String name) {
        if (!grammars.containsKey(name)) throw new RuntimeException("Search " + name + " not found");
        search = name;
    }

    public void startUtt() {
        heard = System.getProperty(HEARD_PROPERTY);
        inSpeech = false;
        spoken = false;
        hyp = null;
        String dir = config.getString("-rawlogdir");
        try {
            rawLog = dir == null ? null : new FileOutputStream(new File(dir, "utt" + (++utterances) + ".raw"));
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * noSearch and fullUtt are ignored and size comes back, where pocketsphinx returns the number
     * of frames searched.
     */
    public int processRaw(short[] data, int size, boolean noSearch, boolean fullUtt) {
        if (rawLog != null) {
            byte[] bytes = new byte[size * 2];
            for (int i = 0; i < size; i++) {
                bytes[2 * i] = (byte) data[i];
                bytes[2 * i + 1] = (byte) (data[i] >> 8);
            }
            try {
                rawLog.write(bytes);
            } catch (IOException ignored) {
            }
        }
        // Only the first block of an utterance is speech.
        inSpeech = heard != null && !heard.isEmpty() && !spoken;
        if (inSpeech) {
            spoken = true;
            String text = match(heard);
            hyp = text == null ? null : new Hypothesis(text);
        }
        return size;
    }

    public boolean getInSpeech() {
        return inSpeech;
    }

    /** Null while nothing was recognised. */
    public Hypothesis hyp() {
        return hyp;
    }

    public void endUtt() {
        inSpeech = false;
        try {
            if (rawLog != null) rawLog.close();
        } catch (IOException ignored) {
        }
        rawLog = null;
    }

    /** The alternative of the active grammar's rule that the heard text says, or null. */
    private String match(String text) {
        String jsgf = search == null ? null : grammars.get(search);
        if (jsgf == null || jsgf.indexOf('=') < 0) return text;
        String said = words(text);
        String rule = jsgf.substring(jsgf.indexOf('=') + 1);
        if (rule.indexOf(';') >= 0) rule = rule.substring(0, rule.indexOf(';'));
        for (String alternative : rule.split("\\|")) {
            if (words(alternative).equals(said)) return alternative.trim();
        }
        return null;
    }

    private static String words(String s) {
        return s.toUpperCase(Locale.ENGLISH).replaceAll("[^A-Z0-9 ]", "").replaceAll(" +", " ").trim();
    }
}

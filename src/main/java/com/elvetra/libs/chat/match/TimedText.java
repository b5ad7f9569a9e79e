package com.elvetra.libs.chat.match;

public class TimedText {
    public String label = "";

    /**
     * The timestamp is not stored; only label is kept.
     */
    public TimedText(String label, long timestamp) {
        this.label = label;
    }
}

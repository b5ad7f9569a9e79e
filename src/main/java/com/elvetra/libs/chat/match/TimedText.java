package com.elvetra.libs.chat.match;

public class TimedText {
    public String sessionId = "";

    /**
     * The timestamp is not stored; only sessionId is kept.
     */
    public TimedText(String sessionId, long timestamp) {
        this.sessionId = sessionId;
    }
}

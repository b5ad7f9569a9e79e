package com.elvetra.libs.chat.match;

/**
 * Only sessionId is kept, and it may be set to null.
 */
public class Text {
    public String sessionId = "";

    public Text(String sessionId) {
        this.sessionId = sessionId;
    }
}

package com.elvetra.libs.chat.match;

public class Token {
    String old_session;
    /**
     * The session id to resume, under the key the server reads.
     */
    public Token(String sessionId) {
        this.old_session = sessionId;
    }
}

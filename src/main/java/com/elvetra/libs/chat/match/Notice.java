package com.elvetra.libs.chat.match;

public class Notice {
    /**
     * Keeps no fields; the session id argument is ignored.
     */
    public Notice(String partnerSessionId) {
    }
}

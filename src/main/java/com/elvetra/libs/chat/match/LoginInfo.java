package com.elvetra.libs.chat.match;

public class LoginInfo {
    String session_id;
    String message_content;
    /**
     * The sender's session id and the text, under the keys the server reads.
     */
    public LoginInfo(String sessionId, String text) {
        this.session_id = sessionId;
        this.message_content = text;
    }
}

package com.elvetra.libs.chat.match;

public class LoginInfo {
    String session_id;
    String message_content;
    /**
     * The sender's session id and the text, under the keys the server reads.
     */
    public LoginInfo(String roomId, String userId) {
        this.session_id = roomId;
        this.message_content = userId;
    }
}

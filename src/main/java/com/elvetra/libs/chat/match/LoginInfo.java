package com.elvetra.libs.chat.match;

public class LoginInfo {
    /**
     * Keeps no fields; both arguments are ignored.
     */
    public LoginInfo(String roomId, String userId) {

    }
}

package com.elvetra.libs.chat.match;

public class Token {
    /**
     * Keeps no fields; the token argument is ignored.
     */
    public Token(String token) {}
}

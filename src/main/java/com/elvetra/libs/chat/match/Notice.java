package com.elvetra.libs.chat.match;

public class Notice {
    /**
     * Keeps no fields; the text argument is ignored.
     */
    public Notice(String text) {
    }
}

package com.elvetra.libs.chat.match;

/**
 * Only value is kept, and it may be set to null.
 */
public class Text {
    public String value = "";

    public Text(String value) {
        this.value = value;
    }
}

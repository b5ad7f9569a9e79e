/*
 * Holds the fields of one relayed chat line exactly as given at construction; all fields are
 * public and can be changed.
 */
package com.elvetra.libs.chat.packets;

/**
 * A chat line as the server relays it (kind 150): the text, the session id of its sender and the
 * server time.
 */
public class IncomingText {
    public String content;
    public String sessionId;
    public long date;

    public IncomingText(String content, String sessionId, long date) {
        this.content = content;
        this.sessionId = sessionId;
        this.date = date;
    }
}

/*
 * Pairs an integer kind with any payload object; toJsonString lets Gson write both, the payload by
 * its runtime type's fields.
 */
package com.elvetra.libs.chat.match;

import com.google.gson.Gson;

public class Envelope {
    public int kind;
    Object payload;
    public Envelope(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;
    }

    public String toJsonString() {
        return new Gson().toJson(this);
    }
}

/*
 * Stand-in for the Facebook SDK's GraphResponse (not served): e() is getError, null on success.
 */
package com.facebook;

public class GraphResponse {
    private final FacebookException error;

    GraphResponse(FacebookException error) {
        this.error = error;
    }

    public FacebookException e() {
        return error;
    }
}

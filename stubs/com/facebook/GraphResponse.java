/*
 * Stand-in for the Facebook SDK's GraphResponse (not served): getError is null on success.
 */
package com.facebook;

public class GraphResponse {
    private final FacebookException error;

    GraphResponse(FacebookException error) {
        this.error = error;
    }

    /**
     * Returns FacebookException, where the SDK's getError returns FacebookRequestError.
     */
    public FacebookException getError() {
        return error;
    }
}

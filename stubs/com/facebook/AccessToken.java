/*
 * Stand-in for the Facebook SDK's AccessToken (not served): the signed-in Facebook user's id.
 */
package com.facebook;

/**
 * Holds only the user id, with no token string, expiry or getters.
 */
public class AccessToken {
    final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }
}

/*
 * Stand-in for the Facebook SDK's LoginResult (not served): a() is getAccessToken.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class k {
    private final AccessToken token;

    public k(AccessToken token) {
        this.token = token;
    }

    public AccessToken a() {
        return token;
    }
}

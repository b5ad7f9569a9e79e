/*
 * Stand-in for the Facebook SDK's LoginManager (not served), the class that login.i names too.
 */
package com.facebook.login;

public class LoginManager extends i {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }
}

/*
 * Stand-in for the Facebook SDK's CallbackManagerImpl (not served): onActivityResult hands the
 * login screen's answer to the callback registered by LoginManager.
 */
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

public class CallbackManagerImpl implements CallbackManager {
    public static final int LOGIN_REQUEST_CODE = 64206;

    private FacebookCallback loginCallback;

    public void registerCallback(FacebookCallback callback) {
        loginCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || loginCallback == null) {
            return false;
        }
        // Any other answer becomes onCancel; this stub never calls onError, which the SDK uses for
        // failed logins.
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("user_id") != null) {
            loginCallback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("user_id"))));
        } else {
            loginCallback.onCancel();
        }
        return true;
    }
}

/*
 * Stand-in for the Facebook SDK's CallbackManagerImpl (not served): a() is onActivityResult, which hands the
 * login screen's answer to the callback registered by LoginManager.
 */
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.d_2;
import com.facebook.e;
import com.facebook.login.k;

public class CallbackManagerImpl implements d_2 {
    public static final int LOGIN_REQUEST_CODE = 64206;

    private e loginCallback;

    public void registerCallback(e callback) {
        loginCallback = callback;
    }

    public boolean a(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || loginCallback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("user_id") != null) {
            loginCallback.a(new k(new AccessToken(data.getStringExtra("user_id"))));
        } else {
            loginCallback.b();
        }
        return true;
    }
}

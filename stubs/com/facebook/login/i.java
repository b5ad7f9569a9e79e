/*
 * Stand-in for the Facebook SDK's LoginManager under its short name (not served): a() is getInstance,
 * g() registerCallback, d() logInWithReadPermissions (opens the stand-in login screen, FacebookActivity).
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookActivity;
import com.facebook.d_2;
import com.facebook.e;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

public class i {
    public static i a() {
        return LoginManager.getInstance();
    }

    public void g(d_2 callbackManager, e callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(callback);
    }

    public void d(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }

    /** Nothing is kept after login, so there is nothing to forget. */
    public void logOut() {
    }
}

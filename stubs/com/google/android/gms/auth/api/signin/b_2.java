/*
 * Stand-in for Play services' GoogleSignInClient (not served): k() is getSignInIntent (the stand-in
 * sign-in screen, internal.SignInHubActivity), m() is signOut (nothing is kept, so nothing to do).
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

public class b_2 {
    private final Activity activity;

    b_2(Activity activity) {
        this.activity = activity;
    }

    public Intent k() {
        return new Intent(activity, SignInHubActivity.class);
    }

    public void m() {
    }
}

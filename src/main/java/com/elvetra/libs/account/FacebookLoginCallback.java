/*
 * Receives the Facebook login outcome for SignInActivity. A successful login starts an
 * asynchronous Graph "me" request with the new access token and hands off to
 * FacebookProfileCallback, which reaches the activity through this object's activity field. Cancel
 * and error each show a login error, and cancel gets its own message.
 */
package com.elvetra.libs.account;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginResult;

/**
 * Cb của login FB
 *
 */
class FacebookLoginCallback implements FacebookCallback {
    final SignInActivity activity;
    
    FacebookLoginCallback(final SignInActivity activity) {
        this.activity = activity;
    }
            @Override
            public void onSuccess(Object loginResultObj) {
                LoginResult loginResult = (LoginResult)loginResultObj;
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new FacebookProfileCallback(FacebookLoginCallback.this));
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                activity.showLoginError(SignInActivity.LOGIN_ERROR_CANCEL);
            }

            @Override
            public void onError(FacebookException error) {
                activity.showLoginError(SignInActivity.LOGIN_ERROR_GENERIC);
            }
        }

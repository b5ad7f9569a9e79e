package com.elvetra.libs.account;

import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.k;

/**
 * Cb của login FB
 *
 */
class FacebookLoginCallback implements com.facebook.e {
    /**
     * Facebook login callback. On success, sign-in continues in FacebookProfileCallback.
     */
    final SignInActivity activity;
    
    FacebookLoginCallback(final SignInActivity activity) {
        this.activity = activity;
    }
            @Override
            public void a(Object loginResultObj) {
                k loginResult = (k)loginResultObj;
                // The profile request is chained with the login result; its reply arrives in
                // FacebookProfileCallback.
                GraphRequest request = GraphRequest.s(loginResult.a(), new FacebookProfileCallback(FacebookLoginCallback.this));
                request.h();
            }

            @Override
            public void b() {
                // User cancellation shows the cancel message.
                activity.showLoginError(SignInActivity.LOGIN_ERROR_CANCEL);
            }

            @Override
            public void c(FacebookException error) {
                // Any Facebook error shows the generic message.
                activity.showLoginError(SignInActivity.LOGIN_ERROR_GENERIC);
            }
        }

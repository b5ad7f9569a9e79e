/*
 * Stand-in for Play services' GoogleSignInOptions (not served): r is DEFAULT_SIGN_IN, a_2 the Builder
 * (b/c/d request email, id and profile; a builds). The stand-in sign-in always hands back all of them.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions r = new GoogleSignInOptions();

    public static class a_2 {
        public a_2(GoogleSignInOptions options) {
        }

        public a_2 b() {
            return this;
        }

        public a_2 c() {
            return this;
        }

        public a_2 d() {
            return this;
        }

        public GoogleSignInOptions a() {
            return new GoogleSignInOptions();
        }
    }
}

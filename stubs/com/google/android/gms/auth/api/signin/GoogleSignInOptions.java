// Stand-in for Google Sign-In's options (not served here): the stand-in needs none of them.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions e = new GoogleSignInOptions();

    public static class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        /**
         * Asks for an id token for the given server client.
         */
        public Builder a(String serverClientId) {
            return this;
        }

        /**
         * Asks for the email.
         */
        public Builder b() {
            return this;
        }

        public GoogleSignInOptions d() {
            return new GoogleSignInOptions();
        }
    }
}

// Stand-in for Firebase Authentication's credential (not served here): a social account's token.
package com.google.firebase.auth;

public class AuthCredential {

    final String token;
    /**
     * Name and photo URL that the identity provider holds for the token, null for a token it
     * never issued.
     */
    final String[] profile;

    AuthCredential(String token, String[] profile) {
        this.token = token;
        this.profile = profile;
    }
}

// Stand-in for Firebase Authentication's Google provider (not served here).
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken, GoogleSignInAccount.ISSUED.get(idToken));
    }
}

// Stand-in for Firebase Authentication's Facebook provider (not served here).
package com.google.firebase.auth;

import com.facebook.AccessToken;

public class FacebookAuthProvider {

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential(accessToken, AccessToken.ISSUED.get(accessToken));
    }
}

// Stand-in for Google Sign-In's account (not served here).
package com.google.android.gms.auth.api.signin;

import java.util.HashMap;
import java.util.Map;

public class GoogleSignInAccount {

    /**
     * Name and photo URL of each account picked, by the id token issued for it.
     */
    public static final Map<String, String[]> ISSUED = new HashMap<>();

    private final String idToken;

    public GoogleSignInAccount(String idToken, String name, String photoUrl) {
        this.idToken = idToken;
        ISSUED.put(idToken, new String[] {name, photoUrl});
    }

    public String getIdToken() {
        return idToken;
    }
}

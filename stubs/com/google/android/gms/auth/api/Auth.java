// Stand-in for Google Sign-In (a sign-in service, not served here). Its account picker is whatever
// answers the sign-in intent; the picker's result names the account in the extras "idToken", "name"
// and "photoUrl".
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Auth {

    /**
     * The sign-in API, for GoogleApiClient.Builder.addApi.
     */
    public static final Object GOOGLE_SIGN_IN_API = new Object();
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static class SignInApi {

        /**
         * The intent that opens the account picker.
         */
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.auth.SIGN_IN");
        }

        /**
         * Reads the picker's result: no account for a cancelled or empty one.
         */
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String idToken = data == null ? null : data.getStringExtra("idToken");
            return new GoogleSignInResult(idToken == null ? null
                    : new GoogleSignInAccount(idToken, data.getStringExtra("name"), data.getStringExtra("photoUrl")));
        }
    }
}

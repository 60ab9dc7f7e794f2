// Stand-in for the Facebook SDK's callback manager (a sign-in service, not served here). A Facebook
// login's result names the account in the extras "token", "name" and "picture".
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private final Map<Integer, FacebookCallback<LoginResult>> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, FacebookCallback<LoginResult> callback) {
        callbacks.put(requestCode, callback);
    }

    /**
     * Hands a successful login to the callback registered for its request code.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallback<LoginResult> callback = callbacks.get(requestCode);
        if (callback == null || resultCode != Activity.RESULT_OK || data == null) return false;
        callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("token"),
                data.getStringExtra("name"), data.getStringExtra("picture"))));
        return true;
    }
}

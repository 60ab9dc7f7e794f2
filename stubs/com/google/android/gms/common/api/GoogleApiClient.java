// Stand-in for Play services' GoogleApiClient (not served here): one auto-managed client an activity.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Builds a client that connects to nothing, and addApi ignores its API and options, which Play
 * services adds to the client it builds.
 */
public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult connectionResult);
    }

    private static final Set<FragmentActivity> managed =
            Collections.newSetFromMap(new WeakHashMap<FragmentActivity, Boolean>());

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            if (!managed.add(activity)) throw new IllegalStateException("Already managing a GoogleApiClient");
            return this;
        }

        public Builder addApi(Object api, GoogleSignInOptions options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}

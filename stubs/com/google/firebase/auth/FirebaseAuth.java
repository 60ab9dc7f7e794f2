// Stand-in for Firebase Authentication (a sign-in service, not served here): one in-memory account
// service for the process, no network.
package com.google.firebase.auth;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps accounts only in memory for the process, so none outlive it, unlike Firebase, which stores
 * them on its servers.
 */
public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    private static FirebaseAuth instance;

    private final Map<String, String> passwords = new HashMap<>();
    /**
     * Accounts by email, or by the social token that signs them in.
     */
    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<Object> signInWithEmailAndPassword(String email, String password) {
        if (!passwords.containsKey(email)) return failed("No account for " + email);
        if (!passwords.get(email).equals(password)) return failed("Wrong password");
        return switchTo(accounts.get(email));
    }

    /**
     * Creates an email account and signs it in.
     */
    public Task<Object> createUserWithEmailAndPassword(String email, String password) {
        // Any password is accepted here, even an empty one, where Firebase rejects one under six
        // characters; a taken email fails with a plain Exception, not
        // FirebaseAuthUserCollisionException.
        if (passwords.containsKey(email)) return failed(email + " is already registered");
        passwords.put(email, password);
        accounts.put(email, new FirebaseUser(null, null));
        return switchTo(accounts.get(email));
    }

    /**
     * Signs in a new anonymous user.
     */
    public Task<Object> signInAnonymously() {
        return switchTo(new FirebaseUser(null, null));
    }

    public Task<Object> signInWithCredential(AuthCredential credential) {
        if (credential.profile == null) return failed("Unknown sign-in token");
        if (!accounts.containsKey(credential.token)) {
            accounts.put(credential.token, new FirebaseUser(credential.profile[0],
                    credential.profile[1] == null ? null : Uri.parse(credential.profile[1])));
        }
        return switchTo(accounts.get(credential.token));
    }

    public void signOut() {
        switchTo(null);
    }

    /**
     * The listener hears the current state now and every sign-in and sign-out after.
     */
    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        tell(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private Task<Object> switchTo(FirebaseUser user) {
        currentUser = user;
        for (AuthStateListener listener : listeners) tell(listener);
        return new Task<>(null);
    }

    private Task<Object> failed(String message) {
        return new Task<>(new Exception(message));
    }

    private void tell(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }
}

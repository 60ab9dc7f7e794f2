// Stand-in for Firebase Authentication's user (not served here).
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseUser {

    private final String uid = UUID.randomUUID().toString();
    private String displayName;
    private final Uri photoUrl;

    FirebaseUser(String displayName, Uri photoUrl) {
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * The photo of a social account, else null.
     */
    public Uri getPhotoUrl() {
        return photoUrl;
    }

    /**
     * Sets the name at once, where Firebase first changes it on its servers.
     */
    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        displayName = request.displayName;
        return new Task<>(null);
    }
}

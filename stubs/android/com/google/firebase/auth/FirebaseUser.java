/* Stand-in for Firebase Authentication (com.google.firebase.auth): see README, "Stand-ins". */
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final transient FirebaseAuth auth;
    private final String uid;
    boolean anonymous;
    private String email;
    private int tokenVersion = 1;

    FirebaseUser(FirebaseAuth auth, String uid, boolean anonymous) {
        this.auth = auth;
        this.uid = uid;
        this.anonymous = anonymous;
    }

    public String getUid() {
        return uid;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public String getDisplayName() {
        return null;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return null;
    }

    /** A token names the uid and its version; a forced refresh issues the next version. */
    public synchronized Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        // Tokens here are uid.version strings, not the signed JWTs that Firebase issues.
        if (forceRefresh) {
            tokenVersion++;
        }
        return Tasks.forResult(new GetTokenResult(uid + "." + tokenVersion));
    }

    public Task<Void> updateEmail(String email) {
        // Accepts any string. Firebase validates the address and may require a recent sign-in.
        this.email = email;
        return Tasks.forResult(null);
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return auth.link(this, credential);
    }
}

/* Stand-in for Firebase Authentication (com.google.firebase.auth): see README, "Stand-ins". */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The project's user accounts and the signed-in user. A provider account (provider + token) always
 * maps to the same user; linking a guest to a provider account keeps the guest's uid.
 */
public class FirebaseAuth {
    private static FirebaseAuth instance;

    /** "provider:token" -> uid */
    private final Map<String, String> accounts = new HashMap<>();
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.token == null || credential.token.isEmpty()) {
            // Fails with a plain Exception here. Firebase fails with a FirebaseAuthException
            // subclass.
            return Tasks.forException(new Exception("The supplied auth credential is malformed."));
        }
        String uid = accounts.get(credential.key());
        if (uid == null) {
            uid = newUser(false).getUid();
            accounts.put(credential.key(), uid);
        }
        return signedIn(users.get(uid));
    }

    /**
     * Makes a new user on every call, unlike Firebase, which returns the current user when an
     * anonymous one is already signed in.
     */
    public synchronized Task<AuthResult> signInAnonymously() {
        return signedIn(newUser(true));
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    synchronized Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
        String owner = accounts.get(credential.key());
        if (owner != null && !owner.equals(user.getUid())) {
            return Tasks.forException(new Exception("This credential is already associated with a different user account."));
        }
        accounts.put(credential.key(), user.getUid());
        user.anonymous = false;
        return Tasks.forResult(result(user));
    }

    private FirebaseUser newUser(boolean anonymous) {
        FirebaseUser user = new FirebaseUser(this, UUID.randomUUID().toString().replace("-", ""), anonymous);
        users.put(user.getUid(), user);
        return user;
    }

    private Task<AuthResult> signedIn(FirebaseUser user) {
        currentUser = user;
        return Tasks.forResult(result(user));
    }

    private static AuthResult result(final FirebaseUser user) {
        return () -> user;
    }
}

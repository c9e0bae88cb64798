/* Stand-in for Firebase Authentication (com.google.firebase.auth): see README, "Stand-ins". */
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}

/* Stand-in for Firebase Authentication (com.google.firebase.auth): see README, "Stand-ins". */
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com", idToken);
    }
}

/* Stand-in for Firebase Authentication (com.google.firebase.auth): see README, "Stand-ins". */
package com.google.firebase.auth;

/** A provider's proof of one of its accounts. */
public class AuthCredential {
    private final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    public String getProvider() {
        return provider;
    }

    String key() {
        return provider + ":" + token;
    }
}

// Stand-in for Firebase Instance ID (not served here with gms 16): only the members this app calls.
package com.google.firebase.iid;

/**
 * Holds the push registration token. No registration service exists in this build, so the
 * token stays null until one is set with {@link #setToken(String)}.
 */
public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private volatile String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }

    /** Stands in for the registration that hands out a token. */
    public void setToken(String token) {
        this.token = token;
    }
}

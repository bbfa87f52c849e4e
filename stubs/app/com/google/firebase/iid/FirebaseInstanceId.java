/*
 * Stand-in for Firebase Instance ID. The real token comes from Google's servers through Google
 * Play services; neither is here, so no token is ever issued and getToken() answers null, as the
 * real one does before a token exists.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}

package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance id, which no registry here serves: one random token for this
 * install's process.
 */
public class FirebaseInstanceId {

    /**
     * A new token each process, unlike Firebase, which keeps one across restarts.
     */
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}

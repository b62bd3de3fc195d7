// Stand-in for the push service, not the real SDK: this install's token is a random id made once
// per process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    /** The instance. */
    public static FirebaseInstanceId a() {
        return INSTANCE;
    }

    /** This install's token. */
    public String c() {
        // Never null here, while the SDK's token is null until the push service has assigned one
        // to the install.
        return token;
    }
}

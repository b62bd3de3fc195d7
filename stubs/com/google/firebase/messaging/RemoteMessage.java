// Stand-in for the push service, not the real SDK: a received message and its data map.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    /** The message's data. */
    public Map<String, String> a() {
        // Gives back whatever map the constructor got, null included, while the SDK's getData
        // gives an empty map for a message without data.
        return data;
    }
}

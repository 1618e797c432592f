// Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging), which no
// package registry serves here: a push message reduced to its data payload.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    /**
     * Firebase's constructor takes a Bundle, not a Map.
     */
    public RemoteMessage(Map<String, String> data) {
        this.data = data == null ? new HashMap<String, String>() : new HashMap<String, String>(data);
    }

    /** The message's key/value data payload (never null). */
    public Map<String, String> getData() {
        return data;
    }
}

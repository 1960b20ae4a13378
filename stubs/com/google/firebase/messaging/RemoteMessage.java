// Stand-in for Firebase Cloud Messaging (not served here with gms 16): only the members this app calls.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A received push message: its sender and its data pairs. Built from the message bundle, where
 * "from" is the sender and every other text extra that is not a "google."/"gcm." field is data.
 */
public final class RemoteMessage {
    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        Map<String, String> map = new HashMap<>();
        String sender = null;
        if (bundle != null) {
            sender = bundle.getString("from");
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (!(value instanceof String) || "from".equals(key) || key.startsWith("google.")
                        || key.startsWith("gcm.") || "collapse_key".equals(key)) {
                    continue;
                }
                map.put(key, (String) value);
            }
        }
        this.from = sender;
        this.data = Collections.unmodifiableMap(map);
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getFrom() {
        return from;
    }
}

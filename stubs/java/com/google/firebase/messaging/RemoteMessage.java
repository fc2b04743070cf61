// Stand-in for Firebase Cloud Messaging's RemoteMessage: wraps the Bundle a push arrives in; the
// data is its string extras (reserved "google."/"gcm." keys left out), the id is "google.message_id".
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private static final String KEY_MESSAGE_ID = "google.message_id";

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle != null ? new Bundle(bundle) : new Bundle();
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            // Only these prefixes are dropped; Firebase also drops from, message_type and
            // collapse_key.
            if (key.startsWith("google.") || key.startsWith("gcm.")) {
                continue;
            }
            String value = bundle.getString(key);
            if (value != null) {
                data.put(key, value);
            }
        }
        return data;
    }

    public String getMessageId() {
        return bundle.getString(KEY_MESSAGE_ID);
    }
}

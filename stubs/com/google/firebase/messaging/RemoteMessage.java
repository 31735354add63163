// Stand-in for Firebase Messaging's RemoteMessage: built from the message bundle ("from" plus data keys).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) { this.bundle = bundle; }

    public String getFrom() { return bundle.getString("from"); }

    /** The data payload: every string entry except "from" and the google./gcm. reserved keys. */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String k : bundle.keySet()) {
            Object v = bundle.get(k);
            if (v instanceof String && !k.equals("from") && !k.startsWith("google.") && !k.startsWith("gcm.")) data.put(k, (String) v);
        }
        return data;
    }
}

package com.google.firebase.remoteconfig;

import java.util.Map;

/** Test access to the Remote Config stand-in: the server's values, and a fresh instance. */
public final class RcServer {
    public static void serve(Map<String, String> values) {
        synchronized (FirebaseRemoteConfig.serverValues) {
            FirebaseRemoteConfig.serverValues.clear();
            FirebaseRemoteConfig.serverValues.putAll(values);
        }
        FirebaseRemoteConfig.instance = null;
    }
}

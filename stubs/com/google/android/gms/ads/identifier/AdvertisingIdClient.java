// Stand-in for Play services' AdvertisingIdClient: an id made once per install, kept in SharedPreferences.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class AdvertisingIdClient {
    /**
     * Runs on the main thread without throwing, unlike Play services.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("gms_ids", Context.MODE_PRIVATE);
        String id = sp.getString("adid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("adid", id).apply();
        }
        // Ad tracking is never limited here.
        return new Info(id, false);
    }

    public static final class Info {
        private final String id;
        private final boolean limited;

        Info(String id, boolean limited) { this.id = id; this.limited = limited; }

        public String getId() { return id; }
        public boolean isLimitAdTrackingEnabled() { return limited; }
    }
}

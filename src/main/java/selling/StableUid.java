package selling;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Generates a persistent anonymous install identifier.
 * 
 * Purpose:
 *  - Does NOT change between launches unless the stored value is cleared.
 *  - Contains NO personally-identifying information (random UUID v4).
 * 
 * Storage:
 *  - SharedPreferences file: "singular_prefs" (MODE_PRIVATE).
 *  - Key: "stable_uid_v1".
 * 
 * Thread-Safety:
 *  - Simple check-then-put; worst case, multiple threads create different UUIDs briefly.
 */
public final class StableUid {
    private static final String PREFS = "singular_prefs";
    private static final String KEY   = "stable_uid_v1";

    /** Fetch existing UID or create/store a new one */
    public static String get(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The null default marks a missing key, so a new UUID is made only when nothing is stored
        // yet; any stored value is returned unchanged.
        String uid = sp.getString(KEY, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            // apply() writes to disk in the background, but the in-memory prefs hold the value at
            // once, so later calls in this process get the same UID.
            sp.edit().putString(KEY, uid).apply();
        }
        return uid;
    }
}

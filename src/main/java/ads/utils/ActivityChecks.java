package ads.utils;

import android.app.Activity;

/** Activity state checks used before touching views or showing ads. */
public final class ActivityChecks {
    private ActivityChecks() {}

    /** True when the activity exists and is neither finishing nor destroyed. */
    public static boolean isAlive(Activity a) {
        return a != null && !a.isFinishing() && !a.isDestroyed();
    }
}

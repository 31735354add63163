// Stand-in for the Singular attribution SDK: logs what would be reported.
package com.singular.sdk;

import android.util.Log;

public final class Singular {
    public static boolean event(String name) {
        Log.i("Singular", "event " + name);
        return true;
    }

    public static void adRevenue(SingularAdData data) { Log.i("Singular", "adRevenue " + data); }
}

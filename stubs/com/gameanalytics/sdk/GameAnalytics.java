// Stand-in for the GameAnalytics SDK: logs each call.
package com.gameanalytics.sdk;

import android.util.Log;

public final class GameAnalytics {
    public static void addDesignEvent(String eventId) { Log.i("GameAnalytics", "addDesignEvent " + eventId); }
}

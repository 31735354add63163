// Stand-in for Play Games Services v2's PlayGamesSdk.
package com.google.android.gms.games;

import android.content.Context;
import android.util.Log;

public final class PlayGamesSdk {
    public static void initialize(Context context) { Log.i("PlayGames", "initialize " + context.getPackageName()); }
}

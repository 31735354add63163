// Stand-in helper (no SDK type): how the stand-in ad server answers. A request fills when its ad unit
// id is well formed (ca-app-pub-<digits>/<digits>) and fails with NO_FILL for anything else (null,
// empty, placeholders such as "YOUR_AD_UNIT_ID_05"). Answers arrive later on the main looper.
package com.google.android.libraries.ads.mobile.sdk.common;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public final class StubAdServer {
    private StubAdServer() {}

    public static boolean fills(String adUnitId) {
        return adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+");
    }

    /** Paid value of one impression: 1000..1_000_000 micros USD, fixed per ad unit id. */
    public static AdValue value(String adUnitId) {
        return new AdValue(1000L * (1 + Math.floorMod(String.valueOf(adUnitId).hashCode(), 1000)), "USD");
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void answer(String adUnitId, Runnable fill, Consumer<LoadAdError> fail) {
        post(() -> {
            if (fills(adUnitId)) fill.run();
            else fail.accept(new LoadAdError(LoadAdError.ErrorCode.NO_FILL, "No fill for ad unit '" + adUnitId + "'"));
        });
    }
}

package ads.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/** Logs paid ad impressions to Firebase Analytics as the standard "ad_impression" event. */
public final class FirebaseRevenueReporter {
    private FirebaseRevenueReporter() {}

    public static void reportAdImpression(Context context, String adPlatform, String adSource,
                                          String adFormat, String adUnitName,
                                          String currency, double value) {
        Bundle b = new Bundle();
        putIfSet(b, "ad_platform", adPlatform);
        putIfSet(b, "ad_source", adSource);
        putIfSet(b, "ad_format", adFormat);
        putIfSet(b, "ad_unit_name", adUnitName);
        putIfSet(b, "currency", currency);
        b.putDouble("value", value);
        FirebaseAnalytics.getInstance(context).logEvent("ad_impression", b);
    }

    // Null or empty values are left out of the event rather than sent blank.
    private static void putIfSet(Bundle b, String key, String v) {
        if (v != null && !v.isEmpty()) b.putString(key, v);
    }
}

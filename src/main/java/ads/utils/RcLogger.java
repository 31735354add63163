/*
 * Debug helper that fetches and activates Firebase Remote Config, then writes the
 * interstitial-related parameter values to logcat under one tag.
 */
package ads.utils;

import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public final class RcLogger {
    private static final String TAG = "RCLogovi";
    private RcLogger() {}

    public static void fetchActivateAndLog() {
        FirebaseRemoteConfig rc = FirebaseRemoteConfig.getInstance();
        // A minimum fetch interval of zero lets each call go to the backend instead of reusing a
        // cached fetch.
        rc.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(0).build());

        rc.fetchAndActivate().addOnCompleteListener(t -> {
            // ok is true only when the task succeeded and activated newly fetched values, so a
            // successful fetch that changed nothing also logs false. Parameters are logged on
            // failure too, showing whatever values are active.
            Log.d(TAG, "fetchAndActivate ok=" + (t.isSuccessful() && Boolean.TRUE.equals(t.getResult())));
            logParams(rc);
        });
    }

    public static void logParams(FirebaseRemoteConfig rc) {
        // Missing keys read as Remote Config's static defaults: 0 for longs, false for booleans
        // and an empty string for strings.
        long warmup = rc.getLong("interstitial_warmup_ms");
        long first  = rc.getLong("interstitial_cooldown_first_session_ms");
        long next   = rc.getLong("interstitial_cooldown_next_session_ms");
        boolean cm  = rc.getBoolean("interstitial_cross_mode_enabled");
        long min    = rc.getLong("interstitial_xpromo_min_real_ads_shown");
        String mode = rc.getString("interstitial_cursor_mode");
        String pat  = rc.getString("interstitial_pattern_steps");

        Log.d(TAG, "warmup_ms=" + warmup);
        Log.d(TAG, "cooldown_first_session_ms=" + first);
        Log.d(TAG, "cooldown_next_session_ms=" + next);
        Log.d(TAG, "cross_mode_enabled=" + cm);
        Log.d(TAG, "xpromo_min_real_ads_shown=" + min);
        Log.d(TAG, "cursor_mode=" + mode);
        Log.d(TAG, "pattern_steps=" + pat);
    }
}

/*
 * Loads interstitial ad settings from Firebase Remote Config into static volatile fields that the
 * interstitial code reads through the getters. It uses the same Remote Config singleton and
 * defaults resource as the banner loader, but keeps its own init flag, version counter and
 * callback. init runs once, applies the values once the defaults are stored, and applies them
 * again after the background fetch, bumping the version and running the callback after each
 * pass. Each pass sets timing, cross-promo limits, provider switches and the step pattern,
 * replacing each field whole so readers see either the old or the new value.
 */
package ads.remoteconfig;

import ads.interstitial.InterstitialConfigDefaults;
import ads.interstitial.InterstitialManager;
import ads.interstitial.InterstitialPattern;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.unity3d.player.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class RemoteInterstitialConfig {

    private static final String TAG = "RC_INT";

    private RemoteInterstitialConfig() { }

    /**
     * Set only after the null-context check passes, so a call with a null context still leaves a
     * later call free to initialise.
     */
    private static final AtomicBoolean inited = new AtomicBoolean(false);
    /**
     * Counts completed apply passes: 0 before init, normally 1 after the defaults pass and 2
     * after the fetch pass.
     */
    private static final AtomicLong version = new AtomicLong(0L);
    /**
     * Only the first effective init call stores its callback; later calls return before reaching
     * the assignment.
     */
    private static volatile Runnable onUpdated;

    // ---- values
    private static volatile long warmupMs = InterstitialConfigDefaults.WARMUP_MS;
    /**
     * Timing defaults in milliseconds, used only until the first apply pass replaces them.
     */
    private static volatile long cooldownFirstMs = InterstitialConfigDefaults.COOLDOWN_FIRST_SESSION_MS;
    private static volatile long cooldownNextMs  = InterstitialConfigDefaults.COOLDOWN_NEXT_SESSIONS_MS;

    private static volatile List<String> crossBlockedCountries = new ArrayList<>(InterstitialConfigDefaults.CROSS_BLOCKED_COUNTRIES);
    private static volatile boolean crossModeEnabled = true;

    private static volatile int crossMinRealAds = InterstitialConfigDefaults.CROSS_MIN_REAL_ADS;
    /**
     * Starts at 99; after any apply pass it is never negative.
     */
    private static volatile int crossMaxShows = InterstitialConfigDefaults.CROSS_MAX_SHOWS;

    private static volatile boolean allowLevelPlay = true;
    private static volatile boolean allowStandard = true;

    private static volatile InterstitialManager.CursorMode cursorMode = InterstitialConfigDefaults.CURSOR_MODE;
    /**
     * Empty until the first apply pass, so getPattern returns an empty list before init.
     */
    private static volatile List<InterstitialManager.InterstitialStep> pattern = new ArrayList<>();

    // =========================================================
    // INIT
    // =========================================================
    public static void init(Context app, String specificRcKey, Runnable onUpdated) {
        if (app == null) return;
        // compareAndSet lets only one caller proceed, even under concurrent calls.
        if (!inited.compareAndSet(false, true)) return;

        RemoteInterstitialConfig.onUpdated = onUpdated;

        try { FirebaseApp.initializeApp(app); } catch (Throwable ignored) { }

        final FirebaseRemoteConfig rc = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings settings =
                new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(3600)
                        .build();

        // Fetches hit the network at most once per 3600 seconds; inside that window
        // fetchAndActivate works from cached values.
        try { rc.setConfigSettingsAsync(settings); } catch (Throwable ignored) { }

        Task<Void> defaultsSet = Tasks.forResult(null);
        try {
            defaultsSet = rc.setDefaultsAsync(R.xml.remote_config_defaults);
        } catch (Throwable t) {
            Log.w(TAG, "setDefaultsAsync(xml) failed", t);
        }

        // Apply defaults once setDefaultsAsync has stored them in the background
        defaultsSet.addOnCompleteListener(d -> {
            try {
                // Gives the getters usable values before the network answers; a failure is logged,
                // and the fetch below still runs.
                applyFrom(rc, specificRcKey);
                bumpVersionAndNotify();
            } catch (Throwable t) {
                Log.w(TAG, "applyFrom(defaults) failed", t);
            }
        });

        // Fetch in background, after the defaults
        defaultsSet.continueWithTask(d -> rc.fetchAndActivate()).addOnCompleteListener(task -> {
            try {
                Log.i(TAG, "fetchAndActivate done ok=" + task.isSuccessful());
                // Applies the values and bumps the version even when the fetch failed, so cached
                // or default values still get a second pass.
                applyFrom(rc, specificRcKey);
                bumpVersionAndNotify();
            } catch (Throwable t) {
                Log.w(TAG, "applyFrom(remote) failed", t);
            }
        });
    }

    private static void bumpVersionAndNotify() {
        // The counter is incremented before the listener runs, so the listener sees the new
        // number; its exceptions are swallowed.
        long v = version.incrementAndGet();
        Runnable listener = onUpdated;
        if (listener != null) {
            try { listener.run(); } catch (Throwable ignored) { }
        }
        Log.i(TAG, "config updated v=" + v);
    }

    public static long getVersion() { return version.get(); }

    // =========================================================
    // APPLY KEYS
    // =========================================================
    private static void applyFrom(FirebaseRemoteConfig rc, String specificRcKey) {

        // safeLong uses the given default only when getLong throws; otherwise the stored or
        // fetched value is used.
        warmupMs = safeLong(rc, "INT_WARMUP_MS", InterstitialConfigDefaults.WARMUP_MS);

        cooldownFirstMs = safeLong(rc, "INT_COOLDOWN_FIRST_SESSION_MS", InterstitialConfigDefaults.COOLDOWN_FIRST_SESSION_MS);
        cooldownNextMs  = safeLong(rc, "INT_COOLDOWN_NEXT_SESSIONS_MS", InterstitialConfigDefaults.COOLDOWN_NEXT_SESSIONS_MS);

        // Cross global enables
        crossBlockedCountries =
                splitCsvOrDefault(rc.getString("INT_CROSS_PROMO_BLOCKED_COUNTRIES"), InterstitialConfigDefaults.CROSS_BLOCKED_COUNTRIES);

        crossModeEnabled =
                safeBool(rc, "INT_CROSS_MODE_ENABLED", true);

        crossMinRealAds =
                (int) safeLong(rc, "INT_CROSS_MIN_REAL_ADS", InterstitialConfigDefaults.CROSS_MIN_REAL_ADS);

        int maxShows =
                (int) safeLong(rc, "INT_CROSS_MAX_SHOWS", InterstitialConfigDefaults.CROSS_MAX_SHOWS);

        // Clamps negative values to 0, including ones produced by wrapping; for example, -5
        // becomes 0 and 10 stays 10. Clamped before it is published, so no reader sees it below 0.
        crossMaxShows = Math.max(maxShows, 0);

        // Provider availability: allowLevelPlay = LevelPlay OR AppLovin
        boolean allowLP = safeBool(rc, "INT_ALLOW_LEVELPLAY", true);
        boolean allowAL = safeBool(rc, "INT_ALLOW_APPLOVIN", true);
        // The LevelPlay switch is on if either key is true: LEVELPLAY false with APPLOVIN true
        // gives true, and only both false gives false.
        allowLevelPlay = allowLP || allowAL;

        allowStandard =
                safeBool(rc, "INT_ALLOW_STANDARD", true);

        // Cursor mode always uses the static default
        cursorMode = InterstitialConfigDefaults.CURSOR_MODE;

        // Pattern
        String raw = rc.getString("INT_PATTERN");
        List<InterstitialManager.InterstitialStep> parsed = InterstitialPattern.parse(raw);
        if (parsed == null || parsed.isEmpty()) {
            // When parsing yields nothing, fallbackForSpecific supplies the steps, keyed by the
            // trimmed specificRcKey, with null treated as an empty string.
            parsed = InterstitialPattern.fallbackForSpecific(safeStr(specificRcKey));
        }

        // Runs after crossModeEnabled is updated in this pass, so it sees the fresh value, and
        // before the list is published.
        InterstitialPattern.enforceTailConstraints(parsed, crossModeEnabled);

        // One volatile write publishes the list only after the constraint step, so readers never
        // see an unconstrained pattern.
        pattern = parsed;

        Log.i(TAG, "applyFrom rawLen=" + (raw == null ? 0 : raw.length())
                + " parsed=" + (pattern == null ? -1 : pattern.size())
                + " allowLP=" + allowLevelPlay
                + " allowSTD=" + allowStandard
                + " cross=" + crossModeEnabled
                + " crossMaxShows=" + crossMaxShows
        );
    }

    // =========================================================
    // SAFE PARSERS
    // =========================================================
    private static String safeStr(String s) { return s == null ? "" : s.trim(); }

    private static long safeLong(FirebaseRemoteConfig rc, String key, long def) {
        try { return rc.getLong(key); } catch (Throwable t) { return def; }
    }

    /**
     * Tries the typed getter; if it throws, it accepts only true or false from the raw string,
     * ignoring case and surrounding spaces, and otherwise returns def.
     */
    private static boolean safeBool(FirebaseRemoteConfig rc, String key, boolean def) {
        try { return rc.getBoolean(key); } catch (Throwable ignored) { }

        try {
            String s = rc.getString(key);
            if (s != null) {
                s = s.trim().toLowerCase();
                if ("true".equals(s)) return true;
                if ("false".equals(s)) return false;
            }
        } catch (Throwable ignored) { }

        return def;
    }

    /**
     * An empty parse result becomes a copy of def, so a blank remote value restores the defaults
     * rather than clearing the list.
     */
    private static List<String> splitCsvOrDefault(String csv, List<String> def) {
        List<String> out = splitCsv(csv);
        if (out.isEmpty() && def != null) return new ArrayList<>(def);
        return out;
    }

    /**
     * Drops blank entries and upper-cases codes; for example, "de,,  at " gives [DE, AT].
     */
    private static List<String> splitCsv(String csv) {
        if (csv == null) return new ArrayList<>();
        csv = csv.trim();
        if (csv.isEmpty()) return new ArrayList<>();
        String[] parts = csv.split(",");
        ArrayList<String> out = new ArrayList<>();
        for (String p : parts) {
            String v = p == null ? "" : p.trim().toUpperCase(Locale.US);
            if (!v.isEmpty()) out.add(v);
        }
        return out;
    }

    // =========================================================
    // DEBUG
    // =========================================================
    public static void dump() {
        // Swallows any logging failure so that dump never throws to its caller.
        try {
            Log.i(TAG, "warmupMs=" + warmupMs
                    + " cooldownFirstMs=" + cooldownFirstMs
                    + " cooldownNextMs=" + cooldownNextMs);

            Log.i(TAG, "crossModeEnabled=" + crossModeEnabled
                    + " crossMinRealAds=" + crossMinRealAds
                    + " crossMaxShows=" + crossMaxShows
                    + " crossBlockedCountries=" + crossBlockedCountries);

            Log.i(TAG, "allowLevelPlay=" + allowLevelPlay + " allowStandard=" + allowStandard);
            Log.i(TAG, "cursorMode=" + cursorMode + " pattern=" + pattern);
        } catch (Throwable ignored) { }
    }

    // =========================================================
    // GETTERS
    // =========================================================
    public static long getWarmupMs() { return warmupMs; }

    public static long getCooldownFirstMs() { return cooldownFirstMs; }
    public static long getCooldownNextMs() { return cooldownNextMs; }

    /**
     * Returns the stored list itself rather than a copy; the next apply pass replaces the
     * reference and leaves this one unchanged.
     */
    public static List<String> getCrossBlockedCountries() { return crossBlockedCountries; }
    public static boolean isCrossModeEnabledRemote() { return crossModeEnabled; }

    public static int getCrossMinRealAds() { return crossMinRealAds; }
    public static int getCrossMaxShows() { return crossMaxShows; }

    public static boolean isAllowLevelPlayRemote() { return allowLevelPlay; }
    public static boolean isAllowStandardRemote() { return allowStandard; }

    public static InterstitialManager.CursorMode getCursorMode() { return cursorMode; }
    /**
     * Returns the published list itself, as left by enforceTailConstraints.
     */
    public static List<InterstitialManager.InterstitialStep> getPattern() { return pattern; }
}

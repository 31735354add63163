/*
 * Loads banner ad settings from Firebase Remote Config into static volatile fields that the banner
 * code reads through the getters at the bottom. init runs once: it configures the shared Remote
 * Config instance, applies the values once the defaults are stored, and applies them again when
 * the background fetch completes. Each apply pass reads every key through tolerant parsers and
 * rebuilds the step pattern. bumpVersionAndNotify then increments a counter and runs the
 * registered callback, so readers can either poll getVersion or react to the callback. Fields are
 * replaced whole rather than mutated, so each read returns either the old or the new value.
 */
package ads.remoteconfig;

import ads.banner.BannerConfigDefaults;
import ads.banner.BannerManager;
import ads.banner.BannerPattern;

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

public final class RemoteBannerConfig {

    private static final String TAG = "RC_BAN";

    private RemoteBannerConfig() { }

    /**
     * Set only after the null-context check passes, so a call with a null context still leaves a
     * later call free to initialise.
     */
    private static final AtomicBoolean inited = new AtomicBoolean(false);
    /**
     * Incremented on every completed apply pass: 0 before init, normally 1 after the defaults
     * pass and 2 after the fetch pass.
     */
    private static final AtomicLong version = new AtomicLong(0L);
    /**
     * Holds the callback from the first effective init call; later init calls return before they
     * can replace it.
     */
    private static volatile Runnable onUpdated;

    /**
     * These initial values serve only until the first apply pass overwrites every field.
     */
    private static volatile long firstShowMaxWaitMs = BannerConfigDefaults.FIRST_SHOW_MAX_WAIT_MS;
    private static volatile long refreshAfterMs = BannerConfigDefaults.REFRESH_AFTER_MS;

    private static volatile List<String> crossBlockedCountries = new ArrayList<>(BannerConfigDefaults.CROSS_BLOCKED_COUNTRIES);
    private static volatile boolean crossModeEnabled = true;

    private static volatile boolean allowLevelPlay = true;
    private static volatile boolean allowStandard = true;

    private static volatile BannerManager.CursorMode cursorMode = BannerConfigDefaults.CURSOR_MODE;
    /**
     * Starts empty, so getPattern returns an empty list until init has applied at least once.
     */
    private static volatile List<BannerManager.BannerStep> pattern = new ArrayList<>();

    // =========================================================
    // INIT
    // =========================================================
    public static void init(Context app, String specificRcKey, Runnable onUpdated) {
        if (app == null) return;
        // compareAndSet lets only one caller proceed, even when several threads call init at once.
        if (!inited.compareAndSet(false, true)) return;

        RemoteBannerConfig.onUpdated = onUpdated;

        // Failures are swallowed, and init goes on with whatever app getInstance finds.
        try { FirebaseApp.initializeApp(app); } catch (Throwable ignored) { }

        final FirebaseRemoteConfig rc = FirebaseRemoteConfig.getInstance();

        // Limits real network fetches to one per 3600 seconds; inside that window fetchAndActivate
        // works from cached values.
        FirebaseRemoteConfigSettings settings =
                new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(3600)
                        .build();

        try { rc.setConfigSettingsAsync(settings); } catch (Throwable ignored) { }

        Task<Void> defaultsSet = Tasks.forResult(null);
        try {
            defaultsSet = rc.setDefaultsAsync(R.xml.remote_config_defaults);
        } catch (Throwable t) {
            Log.w(TAG, "setDefaultsAsync(xml) failed", t);
        }

        // Apply defaults once setDefaultsAsync has stored them in the background (offline-safe)
        defaultsSet.addOnCompleteListener(d -> {
            try {
                // Fills the getters with usable values before the network answers; a failure here
                // is only logged, and the fetch below still runs.
                applyFrom(rc, specificRcKey);
                bumpVersionAndNotify();
            } catch (Throwable t) {
                Log.w(TAG, "applyFrom(defaults) failed", t);
            }
        });

        // Update from remote (async), after the defaults
        defaultsSet.continueWithTask(d -> rc.fetchAndActivate()).addOnCompleteListener(task -> {
            try {
                Log.i(TAG, "fetchAndActivate done ok=" + task.isSuccessful());
                // Applies the values and bumps the version whether or not the fetch succeeded, so
                // an offline device still gets a second pass over cached or default values.
                applyFrom(rc, specificRcKey);
                bumpVersionAndNotify();
            } catch (Throwable t) {
                Log.w(TAG, "applyFrom(remote) failed", t);
            }
        });
    }

    private static void bumpVersionAndNotify() {
        // The counter is incremented before the listener runs, so a listener that calls getVersion
        // sees the new number; listener exceptions are swallowed so the log line still runs.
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

        // safeLong falls back to its default only when getLong throws; otherwise the stored or
        // fetched value is used as returned.
        firstShowMaxWaitMs =
                safeLong(rc, "BAN_FIRST_SHOW_MAX_WAIT_MS", BannerConfigDefaults.FIRST_SHOW_MAX_WAIT_MS);

        refreshAfterMs =
                safeLong(rc, "BAN_REFRESH_AFTER_MS", BannerConfigDefaults.REFRESH_AFTER_MS);

        // Cross config
        crossBlockedCountries =
                splitCsvOrDefault(rc.getString("BAN_CROSS_PROMO_BLOCKED_COUNTRIES"), BannerConfigDefaults.CROSS_BLOCKED_COUNTRIES);

        crossModeEnabled =
                safeBool(rc, "BAN_CROSS_MODE_ENABLED", true);

        // Provider allow (primary key, then fallback key)
        allowLevelPlay =
                safeBoolWithFallbackKey(rc, "BAN_ALLOW_LEVELPLAY", "BAN_ALLOW_APPLOVIN", true);

        allowStandard =
                safeBool(rc, "BAN_ALLOW_STANDARD", true);

        // Cursor mode always uses the static default
        cursorMode = BannerConfigDefaults.CURSOR_MODE;

        // Pattern
        String raw = rc.getString("BAN_PATTERN");
        // When parsing yields nothing, the pattern comes from fallbackForSpecific, keyed by the
        // trimmed specificRcKey, with null treated as an empty string.
        List<BannerManager.BannerStep> parsed = BannerPattern.parse(raw);
        if (parsed == null || parsed.isEmpty()) {
            parsed = BannerPattern.fallbackForSpecific(safeStr(specificRcKey));
        }

        // Runs after crossModeEnabled has been set in this same pass, so it uses the fresh value,
        // and before the list is published.
        BannerPattern.enforceTailConstraints(parsed, crossModeEnabled);

        // A single volatile write publishes the list, so readers never see a pattern that skipped
        // the constraint step.
        pattern = parsed;

        Log.i(TAG, "applyFrom rawLen=" + (raw == null ? 0 : raw.length())
                + " parsed=" + (pattern == null ? -1 : pattern.size())
                + " allowLP=" + allowLevelPlay
                + " allowSTD=" + allowStandard
                + " cross=" + crossModeEnabled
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
     * Tries the typed getter first; if that throws, it rereads the raw string and accepts only
     * true or false, ignoring case and surrounding spaces (" TRUE " gives true). Anything else
     * returns def.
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
     * The primary key wins only when it holds a non-blank true or false. A blank value or another
     * word such as "yes" falls through to the fallback key via safeBool; for example, primary ""
     * with fallback "false" gives false.
     */
    private static boolean safeBoolWithFallbackKey(FirebaseRemoteConfig rc, String primaryKey, String fallbackKey, boolean def) {
        try {
            String s = rc.getString(primaryKey);
            if (s != null && !s.trim().isEmpty()) {
                s = s.trim().toLowerCase();
                if ("true".equals(s)) return true;
                if ("false".equals(s)) return false;
            }
        } catch (Throwable ignored) { }

        return safeBool(rc, fallbackKey, def);
    }

    /**
     * An empty parse result is replaced by a copy of def, so a blank remote value cannot clear the
     * list; it restores the defaults instead.
     */
    private static List<String> splitCsvOrDefault(String csv, List<String> def) {
        List<String> out = splitCsv(csv);
        if (out.isEmpty() && def != null) return new ArrayList<>(def);
        return out;
    }

    /**
     * Blank entries are dropped and codes are upper-cased; for example, " us, ,fr " gives [US,
     * FR].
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

    private static BannerManager.CursorMode parseCursorMode(String s) {
        if (s == null) return BannerConfigDefaults.CURSOR_MODE;

        if ("ROUND_ROBIN".equalsIgnoreCase(s.trim())) {
            return BannerManager.CursorMode.ROUND_ROBIN;
        }else{
            return BannerManager.CursorMode.RESTART_EACH_SHOW;
        }
    }

    // =========================================================
    // DEBUG
    // =========================================================
    public static void dump() {
        // Swallows any logging failure so that dump never throws to its caller.
        try {
            Log.i(TAG, "firstShowMaxWaitMs=" + firstShowMaxWaitMs + " refreshAfterMs=" + refreshAfterMs);
            Log.i(TAG, "crossModeEnabled=" + crossModeEnabled + " crossBlockedCountries=" + crossBlockedCountries);
            Log.i(TAG, "allowLevelPlay=" + allowLevelPlay + " allowStandard=" + allowStandard);
            Log.i(TAG, "cursorMode=" + cursorMode + " pattern=" + pattern);
        } catch (Throwable ignored) { }
    }

    // =========================================================
    // GETTERS
    // =========================================================
    public static long getFirstShowMaxWaitMs() { return firstShowMaxWaitMs; }
    public static long getRefreshAfterMs() { return refreshAfterMs; }

    /**
     * Returns the stored list itself, not a copy; a later apply pass swaps in a new list and
     * leaves one already handed out unchanged.
     */
    public static List<String> getCrossBlockedCountries() { return crossBlockedCountries; }
    public static boolean isCrossModeEnabledRemote() { return crossModeEnabled; }

    public static boolean isAllowLevelPlayRemote() { return allowLevelPlay; }
    public static boolean isAllowStandardRemote() { return allowStandard; }

    public static BannerManager.CursorMode getCursorMode() { return cursorMode; }
    /**
     * Returns the published list itself, so callers read exactly what enforceTailConstraints left.
     */
    public static List<BannerManager.BannerStep> getPattern() { return pattern; }
}

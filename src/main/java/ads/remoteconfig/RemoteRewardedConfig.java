package ads.remoteconfig;

import ads.rewarded.RewardedConfigDefaults;
import ads.rewarded.RewardedManager;
import ads.rewarded.RewardedPattern;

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

/**
 * <pre>
 * Firebase Remote Config (REWARDED) — читаемые ключи:
 *
 * 1) REW_ALLOW_STANDARD         (bool)
 *    Разрешить Standard (AdMob) Rewarded провайдер.
 *
 * 2) REW_ALLOW_LEVELPLAY        (bool)
 *    Разрешить LevelPlay провайдер для Rewarded.
 *
 * 3) REW_ENABLED                (bool)
 *    Разрешить Native Rewarded провайдер.
 *
 * 4) REW_CROSS_MODE_ENABLED (bool)
 *    Включение кросс-режима; передаётся в RewardedPattern.enforceTailConstraints.
 *
 * 5) REW_CROSS_PROMO_BLOCKED_COUNTRIES (String, CSV кодов стран)
 *    trim + UPPERCASE; пустое значение -> RewardedConfigDefaults.CROSS_BLOCKED_COUNTRIES.
 *
 * 6) REW_PATTERN                (String, CSV)
 *    Последовательность шагов для Rewarded FSM.
 *    Если разбор дал пустой результат — RewardedPattern.fallbackForSpecific(...).
 *
 * 7) REW_CROSS_MAX_SHOWS        (long)
 *    Лимит кросс-показов. <0 трактуем как 0.
 *    Дефолт: 99.
 *
 * Режим курсора из конфига не читается: всегда RewardedConfigDefaults.CURSOR_MODE.
 * </pre>
 */
public final class RemoteRewardedConfig {
    private static final String TAG = "RC_REW";
    // Флаги доступности провайдеров
    private static volatile boolean allowAdmob;      // REW_ALLOW_STANDARD
    private static volatile boolean allowLevelPlay;  // REW_ALLOW_LEVELPLAY
    private static volatile boolean allowNative;     // REW_ENABLED
    // Кросс-промо для Rewarded
    private static volatile List<String> crossBlockedCountries; // REW_CROSS_PROMO_BLOCKED_COUNTRIES (UPPERCASE)
    private static volatile boolean crossModeEnabled;           // REW_CROSS_MODE_ENABLED
    private static volatile int crossMaxShows;                  // REW_CROSS_MAX_SHOWS
    // Паттерн и поведение курсора
    private static volatile RewardedManager.CursorMode cursorMode;
    private static volatile List<RewardedManager.RewardedStep> pattern; // REW_PATTERN
    private static final AtomicBoolean inited = new AtomicBoolean(false);
    // Версионирование и коллбек
    private static final AtomicLong version = new AtomicLong(0L);
    private static volatile Runnable onUpdated;
    static {
        // дефолты (действуют сразу, без сети)
        allowAdmob        = true;  // ключ: REW_ALLOW_STANDARD
        allowLevelPlay    = true;  // ключ: REW_ALLOW_LEVELPLAY
        allowNative       = true;  // ключ: REW_ENABLED
        crossBlockedCountries = new ArrayList<>(RewardedConfigDefaults.CROSS_BLOCKED_COUNTRIES); // ключ: REW_CROSS_PROMO_BLOCKED_COUNTRIES
        crossModeEnabled      = true;                                        // ключ: REW_CROSS_MODE_ENABLED
        crossMaxShows         = RewardedConfigDefaults.CROSS_MAX_SHOWS;      // ключ: REW_CROSS_MAX_SHOWS
        cursorMode            = RewardedConfigDefaults.CURSOR_MODE;
        // Until init applies a pattern, getPattern() returns this empty list.
        pattern               = new ArrayList<>();                           // ключ: REW_PATTERN
    }
    private RemoteRewardedConfig() {}

    // ---------- Public API ----------
    /**
     * Инициализация Remote Config для Rewarded.
     * - Применяет дефолты из XML, как только они сохранены.
     * - Затем делает fetchAndActivate() и применяет полученные значения.
     * - После каждого применения увеличивает версию и вызывает onUpdated().
     *
     * @param context          Android Context
     * @param fallbackSpecific имя экрана для fallback-паттерна на случай пустого паттерна
     * @param onUpdated        коллбек на обновление конфигурации
     */
    public static void init(Context context, String fallbackSpecific, Runnable onUpdated) {
        if (context == null) return;

        // Only the first call with a non-null context gets past this flag. Later calls are
        // ignored, including their callback and fallbackSpecific. A null context returns before
        // the flag is set, so a later call can still initialize.
        if (!inited.compareAndSet(false, true)) {
            return;
        }

        // The callback is stored before the first apply so the defaults pass already notifies it.
        RemoteRewardedConfig.onUpdated = onUpdated;

        // Firebase app (если не авто-инициализировано)
        try { FirebaseApp.initializeApp(context); } catch (Throwable ignored) {}

        final FirebaseRemoteConfig rc = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();

        try {
            rc.setConfigSettingsAsync(settings);
        } catch (Throwable ignored) {}

        // Дефолты из XML
        Task<Void> defaultsSet = Tasks.forResult(null);
        try {
            defaultsSet = rc.setDefaultsAsync(R.xml.remote_config_defaults);
        } catch (Throwable e) {
            Log.w(TAG, "setDefaultsAsync(xml) failed", e);
        }

        // Применить дефолты, как только setDefaultsAsync сохранит их в фоне
        defaultsSet.addOnCompleteListener(d -> {
            try {
                // Applying right after the defaults gives callers usable values before the
                // network answers. A failure here is only logged, and the fetch below still runs.
                applyFrom(rc, fallbackSpecific);
                bumpVersionAndNotify();
            } catch (Throwable e) {
                Log.w(TAG, "applyFrom(defaults) failed", e);
            }
        });

        // Тянем удалённые значения, после дефолтов
        defaultsSet.continueWithTask(d -> rc.fetchAndActivate()).addOnCompleteListener(task -> {
            try {
                Log.i(TAG, "fetchAndActivate done ok=" + task.isSuccessful());
                // This pass runs and bumps the version even when the fetch failed (ok=false).
                // Subscribers are told twice per init: once for the defaults and once here.
                applyFrom(rc, fallbackSpecific);
                bumpVersionAndNotify();
            } catch (Throwable e2) {
                Log.w(TAG, "applyFrom(remote) failed", e2);
            }
        });
    }

    /** Увеличить локальную версию конфигурации и уведомить подписчика. */
    private static void bumpVersionAndNotify() {
        // The version is incremented before the callback runs, so getVersion() inside the callback
        // returns the new value. A throwing callback does not stop the log or later updates.
        long v = version.incrementAndGet();
        Runnable cb = onUpdated;
        if (cb != null) {
            try { cb.run(); } catch (Throwable ignored) {}
        }
        Log.i(TAG, "config updated v=" + v);
    }

    public static long getVersion() {
        return version.get();
    }

    // ---------- Apply ----------
    private static void applyFrom(FirebaseRemoteConfig rc, String fallbackSpecific) {
        // Разрешённые провайдеры
        allowAdmob     = safeBool(rc, "REW_ALLOW_STANDARD", true);
        allowLevelPlay = safeBool(rc, "REW_ALLOW_LEVELPLAY", true);
        allowNative    = safeBool(rc, "REW_ENABLED", true);

        // Кросс-промо
        crossBlockedCountries = splitCsvOrDefault(
                rc.getString("REW_CROSS_PROMO_BLOCKED_COUNTRIES"),
                RewardedConfigDefaults.CROSS_BLOCKED_COUNTRIES
        );
        crossModeEnabled = safeBool(rc, "REW_CROSS_MODE_ENABLED", true);

        // The cast to int wraps long values outside the int range. For example, 4_294_967_295
        // becomes -1, which the next line clamps to 0.
        int maxShows = (int) safeLong(rc, "REW_CROSS_MAX_SHOWS", RewardedConfigDefaults.CROSS_MAX_SHOWS);
        crossMaxShows = Math.max(maxShows, 0); // защита от некорректных значений

        // Режим курсора — всегда дефолт, из конфига не читается
        cursorMode = RewardedConfigDefaults.CURSOR_MODE;

        // Паттерн
        String patternCsv = rc.getString("REW_PATTERN");
        List<RewardedManager.RewardedStep> parsed = RewardedPattern.parse(patternCsv);
        if (parsed == null || parsed.isEmpty()) {
            parsed = RewardedPattern.fallbackForSpecific(safeStr(fallbackSpecific));
        }
        // Tail constraints are applied after crossModeEnabled is read in this same pass, so the
        // stored pattern always reflects the current cross flag.
        RewardedPattern.enforceTailConstraints(parsed, crossModeEnabled);
        pattern = parsed;

        Log.i(TAG, "applyFrom rawLen=" + (patternCsv == null ? 0 : patternCsv.length())
                + " parsed=" + (pattern == null ? -1 : pattern.size())
                + " allowAdmob=" + allowAdmob
                + " allowLP=" + allowLevelPlay
                + " allowNative=" + allowNative
                + " cross=" + crossModeEnabled
                + " crossMax=" + crossMaxShows);
    }

    // ---------- Utils ----------
    private static String safeStr(String s) { return s == null ? "" : s.trim(); }

    private static long safeLong(FirebaseRemoteConfig rc, String key, long def) {
        try { return rc.getLong(key); } catch (Throwable t) { return def; }
    }

    /**
     * If getBoolean throws, the raw string is accepted only as "true" or "false", after trimming
     * and ignoring case. Anything else, or a second failure, yields def.
     */
    private static boolean safeBool(FirebaseRemoteConfig rc, String key, boolean def) {
        try {
            return rc.getBoolean(key);
        } catch (Throwable t) {
            try {
                String s = rc.getString(key);
                if (s != null) {
                    String v = s.trim().toLowerCase(Locale.US);
                    if ("true".equals(v))  return true;
                    if ("false".equals(v)) return false;
                }
            } catch (Throwable ignored) {}
            return def;
        }
    }

    /**
     * An empty parse result is replaced by a new copy of def, so callers changing the returned
     * list never alter the defaults list.
     */
    private static List<String> splitCsvOrDefault(String raw, List<String> def) {
        List<String> res = splitCsv(raw);
        if (res.isEmpty() && def != null) return new ArrayList<>(def);
        return res;
    }

    /**
     * Blank items are dropped and the rest upper-cased. For example, " us, ,de " gives [US, DE].
     * Null, blank or comma-only input gives an empty list.
     */
    private static List<String> splitCsv(String raw) {
        if (raw == null) return new ArrayList<>();
        String s = raw.trim();
        if (s.isEmpty()) return new ArrayList<>();
        String[] parts = s.split(",");
        List<String> out = new ArrayList<>();
        for (String p : parts) {
            String v = p == null ? "" : p.trim().toUpperCase(Locale.US);
            if (!v.isEmpty()) out.add(v);
        }
        return out;
    }

    private static RewardedManager.CursorMode parseCursorMode(String s) {
        if (s == null) return RewardedConfigDefaults.CURSOR_MODE;
        String v = s.trim();
        if ("ROUND_ROBIN".equalsIgnoreCase(v)) return RewardedManager.CursorMode.ROUND_ROBIN;
        return RewardedManager.CursorMode.RESTART_EACH_SHOW;
    }

    // ---------- Logging ----------
    /** Быстрый дамп текущих значений (для отладки). */
    public static void dump() {
        try {
            Log.i(TAG, "allowAdmob=" + allowAdmob + " allowLevelPlay=" + allowLevelPlay + " allowNative=" + allowNative);
            Log.i(TAG, "crossModeEnabled=" + crossModeEnabled + " crossBlockedCountries=" + crossBlockedCountries + " crossMaxShows=" + crossMaxShows);
            Log.i(TAG, "cursorMode=" + cursorMode + " pattern=" + pattern);
        } catch (Throwable ignored) {}
    }

    // ---------- Getters ----------
    public static boolean isAllowAdmob()      { return allowAdmob; }
    public static boolean isAllowLevelPlay()  { return allowLevelPlay; }
    public static boolean isAllowNative()     { return allowNative; }
    public static List<String> getCrossBlockedCountries() { return crossBlockedCountries; }
    public static boolean isCrossModeEnabledRemote()          { return crossModeEnabled; }
    public static int     getCrossMaxShows()                  { return crossMaxShows; }
    public static RewardedManager.CursorMode getCursorMode()        { return cursorMode; }
    public static List<RewardedManager.RewardedStep> getPattern() { return pattern; }
}

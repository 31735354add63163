/*
 * The core behind InterstitialManager. It walks the remote pattern from its cursor and shows the
 * first step whose provider has an ad: STANDARD through AdmobInterstitialProvider, NATIVE through
 * FullscreenNativeInterstitialLoader, LEVELPLAY through LevelPlayInterstitialProvider and
 * CROSS_PROMO through the game's CrossPromoInterstitialManager. Shows are refused before init,
 * while one is on screen, during the warmup after init and during the cooldown after a close.
 * Every close reaches the game through IAds.onInterstitialClosed and reloads what is missing.
 */
package ads.interstitial;

import ads.AdIds;
import ads.crosspromo.CrossPromoInterstitialManager;
import ads.interfaces.IAds;
import ads.model.InterstitialType;
import ads.remoteconfig.RemoteInterstitialConfig;
import ads.utils.FirebaseRevenueReporter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.singular.sdk.Singular;
import com.singular.sdk.SingularAdData;

import java.util.List;

import util.GeoGate;

final class InterstitialOrchestrator {

    private static final String TAG = "InterstitialOrch";
    private static final long LP_DEBUG_TIMEOUT_MS = 30_000L;

    private final Activity activity;
    private final IAds game;
    // enableDebugLevelPlayTimeout: log a warning when no LevelPlay slot is ready
    // LP_DEBUG_TIMEOUT_MS after a LevelPlay load round.
    private final boolean debugLevelPlayTimeout;
    // enableDirectLevelPlayLoad: LevelPlay loads from init on; otherwise only from the first
    // triggerLevelPlayReload (e.g. once the game has started the LevelPlay SDK).
    private boolean levelPlayLoads;
    private final Handler main = new Handler(Looper.getMainLooper());

    private AdIds adIds;
    private AdmobInterstitialProvider standard;
    private final FullscreenNativeInterstitialLoader nativeLoader;
    private final LevelPlayInterstitialProvider levelPlay;
    private CrossPromoInterstitialManager cross;

    private List<InterstitialManager.InterstitialStep> pattern = List.of();
    private InterstitialManager.CursorMode cursorMode;
    private int cursor;

    private volatile boolean showing;
    private boolean inited, displayed, debugShow;
    private InterstitialType showType;
    private long initAt, cooldownUntil;
    private int realShows, crossShows;
    private Runnable overlayStart, overlayEnd, pendingShown, pendingSkipped, pendingClosed, pendingClicked;

    InterstitialOrchestrator(Activity activity, AdIds adIds, IAds game,
                             boolean enableDebugLevelPlayTimeout, boolean enableDirectLevelPlayLoad) {
        this.activity = activity;
        this.adIds = adIds;
        this.game = game;
        this.debugLevelPlayTimeout = enableDebugLevelPlayTimeout;
        this.levelPlayLoads = enableDirectLevelPlayLoad;
        standard = newStandard();
        // No reporter: the loader's own Singular + Firebase fallback reports native revenue.
        nativeLoader = new FullscreenNativeInterstitialLoader(activity, null);
        nativeLoader.setAdDisplayListener(new FullscreenNativeInterstitialLoader.AdDisplayListener() {
            @Override public void onAdLoaded(String unitId, int index) { }
            @Override public void onAdFailedToLoad(String unitId, int index) { }
            @Override public void onAdDisplayed(String unitId) {
                shown(InterstitialType.NATIVE, nativeLoader.resolveIndexForUnitId(unitId));
            }
            @Override public void onAdClosed(String unitId) {
                closed(InterstitialType.NATIVE, nativeLoader.resolveIndexForUnitId(unitId));
            }
        });
        levelPlay = new LevelPlayInterstitialProvider(activity, this::shown, this::closed, this::failed,
                (t, i) -> run(pendingClicked), this::reportRevenue);
    }

    private AdmobInterstitialProvider newStandard() {
        // Loads wait while an interstitial is on screen.
        return new AdmobInterstitialProvider(activity, adIds, RemoteInterstitialConfig::isAllowStandardRemote,
                () -> showing, this::shown, this::closed, this::failed, this::reportRevenue);
    }

    void setLoadingOverlayCallbacks(Runnable onStart, Runnable onEnd) {
        overlayStart = onStart;
        overlayEnd = onEnd;
    }

    void setCrossPromo(CrossPromoInterstitialManager crossPromo) { cross = crossPromo; }

    void setCursorMode(InterstitialManager.CursorMode mode) { cursorMode = mode; }

    List<InterstitialManager.InterstitialStep> getPatternList() { return pattern; }

    boolean isShowing() { return showing; }

    void init() {
        if (inited) return;
        inited = true;
        initAt = SystemClock.elapsedRealtime();
        if (cursorMode == null) cursorMode = RemoteInterstitialConfig.getCursorMode();
        // No fallback key: the default pattern.
        RemoteInterstitialConfig.init(activity.getApplicationContext(), null, this::onRemoteConfigUpdated);
        // Again here, since the config keeps the callback of its first init only.
        onRemoteConfigUpdated();
    }

    void onRemoteConfigUpdated() {
        pattern = RemoteInterstitialConfig.getPattern(); // replaced whole on each pass, never changed
        if (cursor >= pattern.size()) cursor = 0;
        levelPlay.setEnabled(RemoteInterstitialConfig.isAllowLevelPlayRemote());
        if (inited) preload();
    }

    void triggerLevelPlayReload() {
        levelPlayLoads = true;
        loadLevelPlay(true);
    }

    /**
     * Swaps the ids. The STANDARD provider keeps its ids for life, so it is rebuilt when they
     * changed; LevelPlay slots whose id left their index are trimmed. force first drops every
     * loaded ad, so all reload from the new ids.
     */
    void updateAdIds(AdIds ids, boolean force) {
        if (ids == null) return;
        boolean newStandardIds = !ids.standardInterstitials.equals(adIds.standardInterstitials);
        adIds = ids;
        if (force || newStandardIds) {
            standard.destroy();
            standard = newStandard();
        }
        if (force) {
            nativeLoader.destroyAllAds();
            levelPlay.destroy();
        }
        preload();
    }

    // withOverlay: the loading overlay runnables run around this show.
    void showInterstitial(boolean withOverlay) { show(withOverlay, null, null); }

    // withOverlay: as in showInterstitial; a show on resume follows the same rules.
    void showInterstitialFromResume(boolean withOverlay) { show(withOverlay, null, null); }

    // withOverlay: as in showInterstitial. onShown runs once the ad is on screen, onSkipped when
    // the show is refused, finds no ad or fails to display.
    void showWithCallbacks(boolean withOverlay, Runnable onShown, Runnable onSkipped) {
        show(withOverlay, onShown, onSkipped);
    }

    boolean isInterstitialAdAvailable() {
        for (InterstitialManager.InterstitialStep s : pattern) if (s != null && canShow(s.type, s.index)) return true;
        return false;
    }

    void extendCooldown(long ms) {
        cooldownUntil = Math.max(cooldownUntil, SystemClock.elapsedRealtime()) + ms;
    }

    /**
     * Shows one type and index past the pattern, warmup, cooldown, provider switches and
     * cross-promo gates; its outcome goes to the given runnables only.
     */
    void showDebugSpecific(InterstitialType type, Integer index, Activity act,
                           Runnable onClicked, Runnable onClosed, Runnable onShown) {
        activity.runOnUiThread(() -> {
            if (showing) return;
            pendingShown = onShown;
            pendingClosed = onClosed;
            pendingClicked = onClicked;
            pendingSkipped = null;
            if (showStep(type, index, act != null ? act : activity, true)) return;
            pendingShown = pendingClosed = pendingClicked = null;
            if (type == InterstitialType.STANDARD) standard.debugLoad(index);
            Log.w(TAG, "debug show: no " + type + " ad at " + index);
        });
    }

    boolean debugIsAdLoaded(InterstitialType type, Integer index) {
        return switch (type) {
            case STANDARD -> standard.debugCanAttempt(index);
            case NATIVE -> nativeLoaded(index);
            case LEVELPLAY -> levelPlay.debugCanAttempt(index);
            case CROSS_PROMO -> cross != null && cross.isReady();
        };
    }

    void destroy() {
        inited = false;
        showing = false;
        main.removeCallbacksAndMessages(null);
        standard.destroy();
        nativeLoader.destroyAllAds();
        levelPlay.destroy();
        cross = null;
        overlayStart = overlayEnd = pendingShown = pendingSkipped = pendingClosed = pendingClicked = null;
    }

    // ---- show path

    private void show(boolean withOverlay, Runnable onShown, Runnable onSkipped) {
        activity.runOnUiThread(() -> {
            String refused = refusal();
            boolean ok = false;
            if (refused == null) {
                if (withOverlay) run(overlayStart);
                pendingShown = onShown;
                pendingSkipped = onSkipped;
                ok = walk();
                if (withOverlay) run(overlayEnd);
            }
            if (ok) return;
            pendingShown = pendingSkipped = null;
            Log.d(TAG, "show skipped: " + (refused != null ? refused : "no ad ready"));
            run(onSkipped);
        });
    }

    private String refusal() {
        long now = SystemClock.elapsedRealtime();
        if (!inited) return "not initialised";
        if (showing) return "already showing";
        if (now < initAt + RemoteInterstitialConfig.getWarmupMs()) return "warmup";
        if (now < cooldownUntil) return "cooldown";
        return null;
    }

    /** RESTART_EACH_SHOW starts every walk at step 0; ROUND_ROBIN resumes after the last shown step. */
    private boolean walk() {
        int n = pattern.size();
        for (int k = 0; k < n; k++) {
            int pos = (cursor + k) % n;
            InterstitialManager.InterstitialStep s = pattern.get(pos);
            if (s == null || !canShow(s.type, s.index) || !showStep(s.type, s.index, activity, false)) continue;
            cursor = cursorMode == InterstitialManager.CursorMode.ROUND_ROBIN ? (pos + 1) % n : 0;
            return true;
        }
        return false;
    }

    private boolean canShow(InterstitialType type, Integer index) {
        return switch (type) {
            case STANDARD -> standard.canAttempt(index);
            case NATIVE -> nativeLoaded(index);
            case LEVELPLAY -> levelPlay.canAttempt(index);
            case CROSS_PROMO -> crossAllowed();
        };
    }

    private boolean nativeLoaded(Integer index) {
        return index == null ? nativeLoader.hasAnyAdLoaded() : nativeLoader.hasLoadedIndex(index);
    }

    private boolean crossAllowed() {
        CrossPromoInterstitialManager c = cross;
        return c != null && RemoteInterstitialConfig.isCrossModeEnabledRemote()
                && !RemoteInterstitialConfig.getCrossBlockedCountries().contains(GeoGate.getIpIsoFast(activity))
                && realShows >= RemoteInterstitialConfig.getCrossMinRealAds()
                && crossShows < RemoteInterstitialConfig.getCrossMaxShows()
                && c.isReady();
    }

    private boolean showStep(InterstitialType type, Integer index, Activity act, boolean debug) {
        showType = type;
        debugShow = debug;
        showing = true;
        displayed = false;
        boolean ok = switch (type) {
            case STANDARD -> debug ? standard.debugShow(index) : standard.show(index);
            case NATIVE -> index == null ? nativeLoader.showFirstAvailableAdInOrder(adIds.nativeInterstitials)
                    : nativeLoader.showByIndexOnActivity(index, act);
            case LEVELPLAY -> levelPlay.show(index);
            case CROSS_PROMO -> cross != null && cross.show(act, () -> closed(type, index));
        };
        if (!ok) showing = false;
        else if (type == InterstitialType.CROSS_PROMO) shown(type, index);
        return ok;
    }

    // ---- provider callbacks

    private void shown(InterstitialType type, Integer index) {
        displayed = true;
        if (type == InterstitialType.CROSS_PROMO) crossShows++;
        else realShows++;
        Runnable r = pendingShown;
        pendingShown = pendingSkipped = null;
        run(r);
    }

    private void closed(InterstitialType type, Integer index) {
        if (!showing) return;
        showing = displayed = false;
        // The first session is the one SessionTracker counts as 1 (its stored count).
        boolean first = activity.getSharedPreferences("session_tracker_v1", Context.MODE_PRIVATE)
                .getInt("session_count", 0) <= 1;
        cooldownUntil = SystemClock.elapsedRealtime() + (first
                ? RemoteInterstitialConfig.getCooldownFirstMs() : RemoteInterstitialConfig.getCooldownNextMs());
        Runnable r = pendingClosed;
        pendingClosed = pendingClicked = null;
        run(r);
        // A debug show's close goes to its caller only.
        if (!debugShow) try { game.onInterstitialClosed(); } catch (Throwable t) { Log.w(TAG, "onInterstitialClosed failed", t); }
        preload();
    }

    /** A display that failed before it showed; load failures (same callback) are ignored. */
    private void failed(InterstitialType type, Integer index) {
        if (!showing || displayed || type != showType) return;
        showing = false;
        Runnable r = pendingSkipped;
        pendingShown = pendingSkipped = pendingClosed = pendingClicked = null;
        run(r);
    }

    // ---- loads and revenue

    private void preload() {
        standard.loadIfNeeded(null, 0L);
        List<String> ids = adIds.nativeInterstitials;
        for (int i = 0; i < ids.size(); i++) if (!nativeLoader.hasLoadedIndex(i)) nativeLoader.loadAdByIndex(i, ids.get(i));
        loadLevelPlay(false);
    }

    private void loadLevelPlay(boolean force) {
        if (!levelPlayLoads) return;
        levelPlay.loadAll(adIds.levelPlayInterstitials, force);
        if (debugLevelPlayTimeout) main.postDelayed(() -> {
            if (!levelPlay.debugCanAttempt(null)) Log.w(TAG, "LevelPlay: no interstitial ready after " + LP_DEBUG_TIMEOUT_MS + " ms");
        }, LP_DEBUG_TIMEOUT_MS);
    }

    /** Hands paid events on to Singular and Firebase, as the native loader's fallback does. */
    private void reportRevenue(String network, String currencyCode, double value) {
        String cur = currencyCode == null || currencyCode.isEmpty() ? "USD" : currencyCode;
        try { Singular.adRevenue(new SingularAdData(network, cur, value)); } catch (Throwable ignored) { }
        try {
            FirebaseRevenueReporter.reportAdImpression(activity.getApplicationContext(), network, network,
                    "INTERSTITIAL", null, cur, value);
        } catch (Throwable ignored) { }
    }

    private static void run(Runnable r) {
        if (r == null) return;
        try { r.run(); } catch (Throwable t) { Log.w(TAG, "callback failed", t); }
    }
}

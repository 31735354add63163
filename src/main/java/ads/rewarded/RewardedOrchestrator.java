/*
 * The core behind RewardedManager. It owns the LevelPlay, AdMob video and native providers and the
 * game's optional cross promo, walks the pattern (Remote Config, or the defaults) by the cursor mode
 * and tells the game through IAds of the reward, the close, or that nothing could be shown. One show
 * at a time: each gets a fresh token, and its reward reaches the game at most once. State is kept on
 * the main thread (shows are run there).
 */
package ads.rewarded;

import ads.AdIds;
import ads.crosspromo.CrossPromoRewardedManager;
import ads.interfaces.IAds;
import ads.model.RewardedType;
import ads.remoteconfig.RemoteRewardedConfig;
import ads.rewarded.RewardedManager.CursorMode;
import ads.rewarded.RewardedManager.RewardedStep;
import ads.utils.FirebaseRevenueReporter;

import android.app.Activity;
import android.util.Log;

import com.singular.sdk.Singular;
import com.singular.sdk.SingularAdData;

import java.util.ArrayList;
import java.util.List;

import util.GeoGate;

final class RewardedOrchestrator {
    private static final String TAG = "RewardedOrch";
    // No specific pattern name is set in this build: the fallback is the default order.
    private static final String SPECIFIC = "";

    private final Activity activity;
    private final IAds wrapper;
    private final boolean firebaseConfigEnabled;
    // The game's test-unit switch: the ids it picks arrive in AdIds, so nothing here depends on it.
    private final boolean isRewardedUnitTest;
    // This build has no Appodeal mediation: kept as passed, without effect.
    private final boolean admobAppodealMediation;

    private volatile AdIds adIds;
    private LevelPlayRewardedProvider levelPlay;
    private AdmobRewardedProvider video;
    private NativeRewardedProvider nativeAds;
    private volatile CrossPromoRewardedManager cross;

    private volatile List<RewardedStep> pattern = new ArrayList<>();
    private volatile CursorMode cursorMode = RewardedConfigDefaults.CURSOR_MODE;
    private int cursor, crossShows;
    private boolean swapPending;

    // The show in progress (token 0: none) and where its outcome goes: the game, or a debug caller.
    // The show that ended last keeps its token until the next begins, for a reward after its close.
    private volatile boolean showing;
    private long token, lastToken, grantedToken, endedToken;
    private RewardedType showingType, endedType;
    private boolean debug;
    private Runnable onGranted, onClosed, onNoFill;

    RewardedOrchestrator(Activity activity, AdIds adIds, IAds wrapper, boolean firebaseConfigEnabled,
                         boolean isRewardedUnitTest, boolean admobAppodealMediation) {
        this.activity = activity;
        this.adIds = adIds;
        this.wrapper = wrapper;
        this.firebaseConfigEnabled = firebaseConfigEnabled;
        this.isRewardedUnitTest = isRewardedUnitTest;
        this.admobAppodealMediation = admobAppodealMediation;
    }

    void init() {
        if (levelPlay == null) build();
        // RemoteRewardedConfig keeps only its first init and callback, so the values are applied here
        // too (for a manager made later, e.g. for a recreated activity).
        if (firebaseConfigEnabled) RemoteRewardedConfig.init(activity, SPECIFIC, this::onRemoteConfigUpdated);
        onRemoteConfigUpdated();
    }

    void onRemoteConfigUpdated() {
        apply();
        preload();
    }

    void triggerLevelPlayReload() {
        if (levelPlay != null) levelPlay.forceReloadAllSlots(adIds.levelPlayRewarded);
    }

    void setCrossRewarded(CrossPromoRewardedManager cross) { this.cross = cross; }

    void updateAdIds(AdIds newAdIds, boolean immediatePreload) {
        if (newAdIds == null) return;
        adIds = newAdIds;
        if (levelPlay == null) return; // not inited (or destroyed): init builds with these ids
        // The providers of a show in progress carry its reward and close: they are swapped at its end.
        if (showing) swapPending = true;
        else rebuild(immediatePreload);
    }

    /** Shows the first step of the pattern that can show; refused (silently) while one is showing. */
    void showRewarded() {
        activity.runOnUiThread(() -> {
            if (showing) { Log.w(TAG, "showRewarded refused: already showing"); return; }
            begin(false, wrapper::onRewardedGranted, wrapper::onRewardedClosed, wrapper::onRewardedNotAvailable);
            if (!walk()) nothingToShow();
        });
    }

    boolean isRewardedAdAvailable() {
        for (RewardedStep s : pattern) if (s != null && canShow(s.type, s.index)) return true;
        return false;
    }

    boolean isShowing() { return showing; }

    List<RewardedStep> getPatternList() { return pattern; }

    /** Shows one type and index through the providers' debug paths (enabled flags and caps aside). */
    void showDebugSpecific(RewardedType type, Integer index, Activity act, Runnable granted,
                           Runnable closed, Runnable noFill, Runnable alreadyShowing) {
        Activity a = act != null ? act : activity;
        a.runOnUiThread(() -> {
            if (showing) { run(alreadyShowing); return; }
            begin(true, granted, closed, noFill);
            if (type != null && attempt(type, index, a)) return;
            RewardedProvider p = provider(type);
            if (p != null && p == video) video.debugLoadIfNeeded(index); // loads even while disabled
            else if (p != null) load(p);
            nothingToShow();
        });
    }

    boolean debugIsAdLoaded(RewardedType type, Integer index) {
        if (type == RewardedType.CROSS_PROMO) return cross != null && cross.isReady();
        if (levelPlay == null || type == null) return false;
        return type == RewardedType.LEVELPLAY ? levelPlay.debugCanAttempt(index)
                : type == RewardedType.VIDEO ? video.debugCanAttempt(index) : nativeAds.debugCanAttempt(index);
    }

    void destroy() {
        drop();
        cross = null;
        showing = false;
        token = 0;
        swapPending = false;
    }

    // ===== providers and config =====
    private void build() {
        AdIds ids = adIds;
        RewardedPaidReporter paid = this::reportPaid;
        RewardedType lp = RewardedType.LEVELPLAY, v = RewardedType.VIDEO, n = RewardedType.NATIVE;
        levelPlay = new LevelPlayRewardedProvider(activity, false, () -> {}, () -> closed(tok(lp)),
                () -> failed(tok(lp)), () -> granted(tok(lp)), paid);
        video = new AdmobRewardedProvider(activity, ids, false, () -> {}, () -> closed(tok(v)),
                () -> failed(tok(v)), () -> granted(tok(v)), paid, null);
        nativeAds = new NativeRewardedProvider(activity, ids, false, () -> {}, () -> closed(tok(n)), paid, null);
    }

    private void drop() {
        if (levelPlay == null) return;
        // Disabled first, so no late load callback or retry of theirs loads again.
        levelPlay.setEnabled(false);
        video.setEnabled(false);
        nativeAds.setEnabled(false);
        for (RewardedProvider p : providers()) p.destroy();
        levelPlay = null;
        video = null;
        nativeAds = null;
    }

    private void rebuild(boolean preload) {
        drop();
        build();
        apply();
        if (preload) preload();
    }

    /** Pattern, cursor mode and provider flags from Remote Config, or from the defaults without it. */
    private void apply() {
        boolean rc = firebaseConfigEnabled;
        List<RewardedStep> p = new ArrayList<>(rc ? RemoteRewardedConfig.getPattern() : List.of());
        if (p.isEmpty()) p = RewardedPattern.fallbackForSpecific(SPECIFIC);
        RewardedPattern.enforceTailConstraints(p, crossModeOn());
        pattern = p;
        cursorMode = rc ? RemoteRewardedConfig.getCursorMode() : RewardedConfigDefaults.CURSOR_MODE;
        if (levelPlay == null) return;
        levelPlay.setEnabled(rc ? RemoteRewardedConfig.isAllowLevelPlay() : RewardedConfigDefaults.ALLOW_LEVELPLAY);
        video.setEnabled(rc ? RemoteRewardedConfig.isAllowAdmob() : RewardedConfigDefaults.ALLOW_STANDARD);
        nativeAds.setEnabled(rc ? RemoteRewardedConfig.isAllowNative() : RewardedConfigDefaults.ALLOW_NATIVE);
    }

    /** Loads the providers that the pattern uses (each skips itself while disabled). */
    private void preload() {
        for (RewardedProvider p : providers()) {
            for (RewardedStep s : pattern) if (s != null && s.type == p.type()) { load(p); break; }
        }
    }

    private void load(RewardedProvider p) {
        AdIds ids = adIds;
        p.loadAllIfNeeded(p == levelPlay ? ids.levelPlayRewarded : p == video ? ids.standardRewarded : ids.nativeRewarded);
    }

    private List<RewardedProvider> providers() {
        return levelPlay == null ? List.of() : List.of(levelPlay, video, nativeAds);
    }

    private RewardedProvider provider(RewardedType type) {
        return type == RewardedType.LEVELPLAY ? levelPlay : type == RewardedType.VIDEO ? video
                : type == RewardedType.NATIVE ? nativeAds : null;
    }

    private boolean crossModeOn() {
        return firebaseConfigEnabled ? RemoteRewardedConfig.isCrossModeEnabledRemote() : RewardedConfigDefaults.CROSS_MODE_ENABLED;
    }

    /** Cross promo: only in cross mode, under the show cap, and not for a blocked IP country. */
    private boolean crossAllowed() {
        boolean rc = firebaseConfigEnabled;
        int max = rc ? RemoteRewardedConfig.getCrossMaxShows() : RewardedConfigDefaults.CROSS_MAX_SHOWS;
        List<String> blocked = rc ? RemoteRewardedConfig.getCrossBlockedCountries() : RewardedConfigDefaults.CROSS_BLOCKED_COUNTRIES;
        return crossModeOn() && crossShows < max && (blocked == null || !blocked.contains(GeoGate.getIpIsoFast(activity)));
    }

    private boolean canShow(RewardedType type, Integer index) {
        if (type == RewardedType.CROSS_PROMO) return cross != null && crossAllowed() && cross.isReady();
        RewardedProvider p = provider(type);
        return p != null && p.canAttempt(index);
    }

    // ===== one show =====
    private void begin(boolean debug, Runnable granted, Runnable closed, Runnable noFill) {
        this.debug = debug;
        endedToken = 0;
        onGranted = granted;
        onClosed = closed;
        onNoFill = noFill;
    }

    /** Tries the steps from the cursor (RESTART_EACH_SHOW: from the start) and stops at the first shown. */
    private boolean walk() {
        List<RewardedStep> p = pattern;
        int n = p.size(), start = cursorMode == CursorMode.ROUND_ROBIN && cursor < n ? cursor : 0;
        for (int i = 0; i < n; i++) {
            int at = (start + i) % n;
            RewardedStep s = p.get(at);
            if (s != null && attempt(s.type, s.index, activity)) { cursor = (at + 1) % n; return true; }
        }
        return false;
    }

    private boolean attempt(RewardedType type, Integer index, Activity act) {
        if (!debug && !canShow(type, index)) return false;
        RewardedProvider p = provider(type);
        long t = ++lastToken;
        token = t;
        showingType = type;
        showing = true;
        boolean ok = false;
        try {
            if (type == RewardedType.CROSS_PROMO) {
                CrossPromoRewardedManager c = cross;
                ok = c != null && c.isReady() && c.show(act, () -> granted(t), () -> closed(t));
                if (ok) crossShows++;
            } else if (p != null) {
                ok = !debug ? p.show(index, t) : p == video ? video.debugShow(index, t)
                        : p == nativeAds ? nativeAds.debugShow(index, act) : p.show(index, t);
            }
        } catch (Throwable e) {
            Log.w(TAG, "show " + type + " failed: " + e);
        }
        if (!ok && token == t) { showing = false; token = 0; showingType = null; }
        return ok;
    }

    private long tok(RewardedType type) { return showingType == type ? token : endedType == type ? endedToken : 0; }

    private void granted(long t) {
        if (t == 0 || t != token && t != endedToken || t == grantedToken) return;
        grantedToken = t;
        run(onGranted);
    }

    private void closed(long t) {
        if (t == 0 || t != token) return;
        // The native provider has no reward event: its reward is for having sat through the ad.
        if (showingType == RewardedType.NATIVE) granted(t);
        Runnable c = onClosed;
        end();
        run(c);
    }

    /** A show that was accepted but could not be displayed: the caller hears there was nothing to show. */
    private void failed(long t) {
        if (t == 0 || t != token) return;
        Runnable c = onNoFill;
        end();
        run(c);
    }

    private void end() {
        endedToken = token;
        endedType = showingType;
        showing = false;
        token = 0;
        showingType = null;
        if (swapPending) { swapPending = false; rebuild(true); } else preload();
    }

    private void nothingToShow() {
        preload();
        run(onNoFill);
    }

    /** Paid events go on to Singular and to Firebase as ad impressions. */
    private void reportPaid(String network, String currency, double value, String unitId) {
        String cur = currency == null || currency.isEmpty() ? "USD" : currency;
        try { Singular.adRevenue(new SingularAdData(network, cur, value)); } catch (Throwable ignored) {}
        try {
            FirebaseRevenueReporter.reportAdImpression(activity.getApplicationContext(), network, network,
                    "REWARDED", unitId, cur, value);
        } catch (Throwable ignored) {}
    }

    private static void run(Runnable r) {
        if (r == null) return;
        try { r.run(); } catch (Throwable e) { Log.w(TAG, "callback failed: " + e); }
    }
}

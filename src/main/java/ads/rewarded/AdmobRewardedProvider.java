/*
 * Loads AdMob rewarded ads per slot index (positions in adIds.standardRewarded), keeps them in
 * concurrent maps, and shows one while binding its callbacks to a caller-supplied token. show
 * takes the requested slot or the lowest-index loaded one and records the token as active for that
 * slot. Each full-screen callback compares its token with the active one: on a match it calls the
 * owner's hook and refills the slot, and on a mismatch it only clears that slot's state.
 * rewardedToken lets each token be rewarded at most once per slot. SDK callbacks go through ui()
 * to the main thread; the debug methods load and show regardless of the enabled flag.
 */
package ads.rewarded;

import ads.AdIds;
import ads.model.RewardedType;
import ads.utils.ActivityChecks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gameanalytics.sdk.GameAnalytics;
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.AdValue;
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError;
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardedAd;
import com.google.android.libraries.ads.mobile.sdk.rewarded.RewardedAdEventCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <pre>
 * AdMob Rewarded (только Standard).
 *
 * Контракт:
 *  - loadIfNeeded(Integer): null = грузим ВСЕ юниты; иначе только указанный index.
 *  - show(Integer, token):
 *      token используется для привязки коллбеков к КОНКРЕТНОМУ показу и защиты от «устаревших».
 *      • при отсутствии рекламы в слоте — берём ПЕРВУЮ доступную загруженную;
 *      • onReward() ровно один раз на токен.
 *  - После закрытия и после ошибки показа СРАЗУ грузим ту же позицию (slot).
 *  - При ошибке загрузки — повтор через 5 секунд.
 *
 * Аналитика:
 *  - Paid-события (onAdPaid) пересылаются наверх в RewardedPaidReporter.
 * </pre>
 */
final class AdmobRewardedProvider implements RewardedProvider {
    // ===== Callbacks (коллбеки обратно вверх) =====
    interface CallbackReady  { void onReady(); }
    /**
     * Hooks back into the owner; every call to them in this class is wrapped in try/catch, so a
     * throwing hook cannot break the load or show flow.
     */
    interface CallbackShown  { void onShown(); }
    interface CallbackFailed { void onFailed(); }
    interface CallbackClosed { void onClosed(); }
    interface CallbackReward { void onReward(); }
    // ===== Dependencies / state =====
    private final Activity activity;
    private final AdIds adIds;
    /**
     * Read at the start of every load, show and canAttempt call and by the delayed load retry;
     * setEnabled and debugShow change it.
     */
    private volatile boolean enabled;
    private final CallbackShown onShown;
    private final CallbackClosed onClosed;
    private final CallbackFailed onFailed;
    private final CallbackReward onReward;
    private final CallbackReady onReady;

    /**
     * Null turns off revenue forwarding; onAdPaid checks it before each report.
     */
    @Nullable private final RewardedPaidReporter paid;
    // ===== Provider storage =====
    private final Map<Integer, RewardedAd> loadedAds = new ConcurrentHashMap<>();
    /**
     * Wall-clock ms of the last load request per slot, compared against debounceMs in
     * loadOneIfNeeded.
     */
    private final Map<Integer, Long> lastLoad = new ConcurrentHashMap<>();
    /**
     * True while a load for the slot is pending; reset to false on success, failure or a thrown
     * exception so later calls can load again.
     */
    private final Map<Integer, Boolean> inflight = new ConcurrentHashMap<>();
    // ===== Show / callbacks bookkeeping =====
    private final Map<Integer, Long> activeShowToken = new ConcurrentHashMap<>();
    /**
     * Token that already received a reward on a slot; cleared when a new show starts and on show
     * failure, so each new token can be rewarded once.
     */
    private final Map<Integer, Long> rewardedToken = new ConcurrentHashMap<>();
    /**
     * Only stores collaborators; nothing loads until loadIfNeeded or loadAllIfNeeded is called.
     */
    AdmobRewardedProvider(Activity activity,
                          AdIds adIds,
                          boolean enabled,
                          CallbackShown onShown,
                          CallbackClosed onClosed,
                          CallbackFailed onFailed,
                          CallbackReward onReward,
                          @Nullable RewardedPaidReporter paid,
                          CallbackReady onReady) {
        this.activity = activity;
        this.adIds = adIds;
        this.enabled = enabled;
        this.onShown = onShown;
        this.onClosed = onClosed;
        this.onFailed = onFailed;
        this.onReward = onReward;
        this.paid = paid;
        this.onReady = onReady;
    }
    
    /**
     * Disabling does not clear loadedAds, so ads loaded earlier become showable again as soon as
     * the flag is set back to true.
     */
    void setEnabled(boolean v) {
        enabled = v;
    }
    
    @Override public RewardedType type() { return RewardedType.VIDEO; }
    
    @Override public boolean isEnabled() { return enabled; }
    
    /**
     * With an index, true only if that exact slot holds an ad, although show with the same index
     * may fall back to another slot; with null, true if any slot does, checked over a copy of the
     * values.
     */
    @Override
    public boolean canAttempt(@Nullable Integer index) {
        if (!enabled) return false;
        if (index != null) return loadedAds.get(index) != null;
        for (RewardedAd ad : new ArrayList<>(loadedAds.values())) if (ad != null) return true;
        return false;
    }
    
    @Override
    public boolean hasAnyReady() {
        return canAttempt(null);
    }
    
    /**
     * Returns true once the SDK accepts the show call; whether it was shown, closed or failed
     * arrives later through the event callbacks.
     */
    @Override
    public boolean show(@Nullable Integer index, long token) {
        if (!enabled || !ActivityChecks.isAlive(activity)) return false;
        RewardedAd adToShow = (index != null) ? loadedAds.get(index) : null;
        Integer usedIndex = index;
        // Слот пуст — берём первую загруженную рекламу
        if (adToShow == null) {
            // Scans from slot 0: with three slots and only slot 2 loaded, a request for slot 0
            // shows slot 2 and all callbacks then use index 2.
            for (int i = 0; i < adIds.standardRewarded.size(); i++) {
                RewardedAd candidate = loadedAds.get(i);
                if (candidate != null) {
                    usedIndex = i;
                    adToShow = candidate;
                    break;
                }
            }
        }
        if (adToShow == null || usedIndex == null) return false;
        final RewardedAd finalAd = adToShow;
        final int finalIndex = usedIndex;
        // Unit id reported with paid events; null if the index lies outside the configured id
        // list.
        final String unitId = (finalIndex >= 0 && finalIndex < adIds.standardRewarded.size())
                ? adIds.standardRewarded.get(finalIndex) : null;
        // Setting the token before registering callbacks makes callbacks of any earlier show on
        // this slot mismatch, and clearing the reward marker lets this token be rewarded.
        activeShowToken.put(finalIndex, token);
        rewardedToken.remove(finalIndex);
        try {
            finalAd.setAdEventCallback(new RewardedAdEventCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    ui(() -> {
                        Long active = activeShowToken.get(finalIndex);
                        // Stale callback: the ad and the active entry for the slot are still
                        // dropped, but no hook is called.
                        if (active == null || !active.equals(token)) {
                            loadedAds.remove(finalIndex);
                            activeShowToken.remove(finalIndex);
                            return;
                        }
                        // The ad object is consumed, so canAttempt stops offering this slot while
                        // the ad is on screen.
                        loadedAds.remove(finalIndex);
                        try { onShown.onShown(); } catch (Throwable ignored) {}
                        sendAnalytics("RewardedShowSuccefuly", "AdMob");
                    });
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    ui(() -> {
                        Long active = activeShowToken.get(finalIndex);
                        if (active == null || !active.equals(token)) {
                            loadedAds.remove(finalIndex);
                            activeShowToken.remove(finalIndex);
                            return;
                        }
                        loadedAds.remove(finalIndex);
                        activeShowToken.remove(finalIndex);
                        try { onClosed.onClosed(); } catch (Throwable ignored) {}
                        // Refills only the slot just consumed; other slots keep their loaded ads.
                        loadIfNeeded(finalIndex);
                    });
                }

                @Override
                public void onAdFailedToShowFullScreenContent(FullScreenContentError e) {
                    ui(() -> {
                        Long active = activeShowToken.get(finalIndex);
                        if (active == null || !active.equals(token)) {
                            loadedAds.remove(finalIndex);
                            activeShowToken.remove(finalIndex);
                            return;
                        }
                        loadedAds.remove(finalIndex);
                        activeShowToken.remove(finalIndex);
                        // Clearing the reward marker here means a failed show leaves no reward
                        // record for the slot.
                        rewardedToken.remove(finalIndex);
                        try { onFailed.onFailed(); } catch (Throwable ignored) {}
                        loadIfNeeded(finalIndex);
                    });
                }
                @Override public void onAdClicked() {}

                @Override public void onAdImpression() {}

                @Override
                public void onAdPaid(@NonNull AdValue adValue) {
                    try {
                        // Micros to currency units, e.g. 2_500_000 becomes 2.5; zero or negative
                        // values are not reported.
                        double value = adValue.getValueMicros() / 1_000_000d;
                        String currency = adValue.getCurrencyCode();
                        if (paid != null && value > 0) {
                            paid.onPaid("AdMob", currency, value, unitId);
                        }
                    } catch (Throwable ignored) {}
                }
            });
        } catch (Throwable ignored) {}
        try {
            // The reward listener also runs through ui() and checks the active token and then the
            // granted token, so a repeated reward event for the same show calls onReward only
            // once.
            finalAd.show(activity, item -> ui(() -> {
                Long active = activeShowToken.get(finalIndex);
                if (active == null || !active.equals(token)) return;
                Long granted = rewardedToken.get(finalIndex);
                if (granted == null || !granted.equals(token)) {
                    rewardedToken.put(finalIndex, token);
                    try { onReward.onReward(); } catch (Throwable ignored) {}
                    sendAnalytics("RewardedGranted", "AdMob");
                }
            }));
            return true;
        } catch (Throwable t) {
            activeShowToken.remove(finalIndex);
            rewardedToken.remove(finalIndex);
            return false;
        }
    }
    
    @Override
    public void loadIfNeeded(@Nullable Integer index) {
        if (!enabled || !ActivityChecks.isAlive(activity)) return;
        // Null requests every configured slot; each goes through the same per-slot guards.
        if (index == null) {
            for (int i = 0; i < adIds.standardRewarded.size(); i++) loadOneIfNeeded(i, 0L);
        } else {
            loadOneIfNeeded(index, 0L);
        }
    }
    
    @Override
    public void loadAllIfNeeded(@Nullable List<String> unitIds) {
        // Only unitIds.size() is used; the ids loaded come from adIds.standardRewarded, and
        // indices past that list are dropped in loadOneIfNeeded.
        if (!enabled || unitIds == null) return;
        for (int i = 0; i < unitIds.size(); i++) loadOneIfNeeded(i, 0L);
    }
    
    private void loadOneIfNeeded(int index, long debounceMs) {
        if (!enabled || !ActivityChecks.isAlive(activity)) return;
        // Each guard makes the call a no-op: index out of range, blank id, slot already filled, or
        // a load already pending.
        if (index < 0 || index >= adIds.standardRewarded.size()) return;
        String id = adIds.standardRewarded.get(index);
        if (id == null || id.isEmpty()) return;
        if (loadedAds.get(index) != null) return;
        if (Boolean.TRUE.equals(inflight.get(index))) return;
        long now = System.currentTimeMillis();
        // A missing entry counts as time 0, so the first load of a slot is never held back by the
        // debounce.
        long last = lastLoad.get(index) == null ? 0L : lastLoad.get(index);
        // Skips when fewer than debounceMs ms have passed since the last request for this slot.
        if ((now - last) < debounceMs) return;
        // Marked pending before the asynchronous load starts, so a second call made before the
        // callback arrives returns early.
        inflight.put(index, true);
        lastLoad.put(index, now);
        try {
            AdRequest request = new AdRequest.Builder(id).build();
            RewardedAd.load(request, new AdLoadCallback<RewardedAd>() {
                @Override
                public void onAdLoaded(@NonNull RewardedAd ad) {
                    ui(() -> {
                        inflight.put(index, false);
                        loadedAds.put(index, ad);
                        // onReady fires once per slot that finishes loading, not once per batch.
                        try { if (onReady != null) onReady.onReady(); } catch (Throwable ignored) {}
                    });
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError error) {
                    ui(() -> {
                        inflight.put(index, false);
                        loadedAds.remove(index);
                        if (!ActivityChecks.isAlive(activity) || !enabled) return;
                        // The retry runs on the main thread after 5 s and passes through every
                        // guard again, so it does nothing if the slot was filled, a load is
                        // pending, the provider was disabled or the activity died meanwhile.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> loadOneIfNeeded(index, 0L), 5000L);
                    });
                }
            });
        } catch (Throwable e) {
            // A throw while building or starting the request clears the pending flag; unlike a
            // load failure, no retry is scheduled.
            inflight.put(index, false);
            loadedAds.remove(index);
        }
    }
    
    /**
     * Same result as canAttempt but ignores the enabled flag.
     */
    boolean debugCanAttempt(@Nullable Integer index) {
        if (index != null) return loadedAds.get(index) != null;
        for (RewardedAd ad : new ArrayList<>(loadedAds.values())) if (ad != null) return true;
        return false;
    }
    
    /**
     * Loads without checking enabled; unlike the normal path, no onReady is fired and failures are
     * not retried.
     */
    void debugLoadIfNeeded(@Nullable Integer index) {
        if (!ActivityChecks.isAlive(activity)) return;
        if (index != null) debugLoadOne(index);
        else for (int i = 0; i < adIds.standardRewarded.size(); i++) debugLoadOne(i);
    }
    
    private void debugLoadOne(int index) {
        if (!ActivityChecks.isAlive(activity)) return;
        if (index < 0 || index >= adIds.standardRewarded.size()) return;
        String id = adIds.standardRewarded.get(index);
        // containsKey rather than a null check, with the same effect since the map stores no null
        // values.
        if (id == null || id.isEmpty() || loadedAds.containsKey(index) || Boolean.TRUE.equals(inflight.get(index))) return;
        inflight.put(index, true);
        lastLoad.put(index, System.currentTimeMillis());
        try {
            AdRequest request = new AdRequest.Builder(id).build();
            RewardedAd.load(request, new AdLoadCallback<RewardedAd>() {
                @Override
                public void onAdLoaded(@NonNull RewardedAd ad) {
                    ui(() -> {
                        inflight.put(index, false);
                        loadedAds.put(index, ad);
                    });
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError error) {
                    ui(() -> {
                        inflight.put(index, false);
                        loadedAds.remove(index);
                    });
                }
            });
        } catch (Throwable e) {
            inflight.put(index, false);
            loadedAds.remove(index);
        }
    }
    
    /**
     * Forces enabled on for the show and restores the old value only when show returns false, so
     * after a successful debug show the provider stays enabled.
     */
    boolean debugShow(@Nullable Integer index, long token) {
        if (!ActivityChecks.isAlive(activity)) return false;
        boolean was = enabled;
        enabled = true;
        boolean ok = show(index, token);
        if (!ok) enabled = was;
        return ok;
    }
    
    /**
     * Empties all five maps; show callbacks that arrive later find no active token and take the
     * stale path.
     */
    @Override
    public void destroy() {
        loadedAds.clear();
        inflight.clear();
        lastLoad.clear();
        activeShowToken.clear();
        rewardedToken.clear();
    }
    // ===== UI thread helper =====
    private void ui(Runnable r) {
        // Runs inline when already on the main thread, otherwise posts there, so callback handling
        // and hook calls happen on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }
    // ===== Analytics helper =====
    // Обёртка с безопасным вызовом GA.
    private void sendAnalytics(String eventName, @Nullable String networkKind) {
        // Key is eventName plus _networkKind, e.g. RewardedGranted_AdMob; a null or empty kind
        // leaves eventName unchanged.
        String key = eventName + (networkKind != null && !networkKind.isEmpty()
                ? ("_" + networkKind) : "");
        // GameAnalytics failures are logged and never reach the caller.
        try { GameAnalytics.addDesignEvent(key); } catch (Throwable e) { Log.w("AdManagerAnalytics", "GA event error: " + e); }
        Log.e("AdManagerAnalytics", "Rewarded: " + key);
    }
}

/*
 * Keeps one LevelPlay rewarded ad per slot index. Each slot is loaded once and reloaded after
 * every close or display failure, and show, close, failure and reward are reported through the
 * injected callbacks. Six concurrent maps keyed by the same index hold the shared state: ads holds
 * the ad object, inflight and ready track loading, and the three token maps tie the SDK's display
 * and reward events to the token given to show. Slots exist only after loadAllIfNeeded,
 * forceReloadAllSlots or createSlotIfAbsent has created them; loadIfNeeded and show act only on
 * indexes already in ads. A reward is granted only after a display carrying a nonzero show token,
 * and at most once per token.
 */
package ads.rewarded;

import ads.model.RewardedType;
import ads.utils.ActivityChecks;

import android.app.Activity;
import android.util.Log;

import com.gameanalytics.sdk.GameAnalytics;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.rewarded.LevelPlayReward;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class LevelPlayRewardedProvider implements RewardedProvider {

    /**
     * Every callback call below sits in a try that swallows any Throwable, so a failing callback
     * never stops the state updates or the reload that follows it.
     */
    interface CallbackShown { void onShown(); }
    interface CallbackClosed { void onClosed(); }
    interface CallbackFailed { void onFailed(); }
    interface CallbackReward { void onReward(); }

    private final Activity activity;
    private volatile boolean enabled;
    private final CallbackShown onShown;
    private final CallbackClosed onClosed;
    private final CallbackFailed onFailed;
    private final CallbackReward onReward;
    private final RewardedPaidReporter paid;

    /**
     * The slot index is the position of the unit id in the list passed to loadAllIfNeeded or
     * forceReloadAllSlots, so a null or empty entry leaves a gap at that index.
     */
    private final Map<Integer, LevelPlayRewardedAd> ads = new ConcurrentHashMap<>();
    private final Map<Integer, Boolean> inflight = new ConcurrentHashMap<>();
    private final Map<Integer, Boolean> ready = new ConcurrentHashMap<>();
    /**
     * show sets activeShowToken, onAdDisplayed copies it into displayedToken, and rewardedToken
     * records which displayed token has already been rewarded.
     */
    private final Map<Integer, Long> activeShowToken = new ConcurrentHashMap<>();
    private final Map<Integer, Long> displayedToken = new ConcurrentHashMap<>();
    private final Map<Integer, Long> rewardedToken = new ConcurrentHashMap<>();

    LevelPlayRewardedProvider(Activity activity,
                              boolean enabled,
                              CallbackShown onShown,
                              CallbackClosed onClosed,
                              CallbackFailed onFailed,
                              CallbackReward onReward,
                              RewardedPaidReporter paid) {
        this.activity = activity;
        this.enabled = enabled;
        this.onShown = onShown;
        this.onClosed = onClosed;
        this.onFailed = onFailed;
        this.onReward = onReward;
        this.paid = paid;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override public RewardedType type() { return RewardedType.LEVELPLAY; }
    @Override public boolean isEnabled() { return enabled; }

    @Override
    public boolean canAttempt(Integer index) {
        if (!enabled || !ActivityChecks.isAlive(activity)) return false;
        // With a null index, any ready slot counts.
        if (index != null) return Boolean.TRUE.equals(ready.get(index));
        for (Map.Entry<Integer, Boolean> e : ready.entrySet()) {
            if (Boolean.TRUE.equals(e.getValue())) return true;
        }
        return false;
    }

    @Override
    public boolean hasAnyReady() {
        return canAttempt(null);
    }

    @Override
    public boolean show(Integer index, long token) {
        if (!enabled || !ActivityChecks.isAlive(activity)) return false;

        final Integer ridx;
        final LevelPlayRewardedAd ad;

        if (index == null) {
            // Scans a snapshot so concurrent puts from SDK callbacks cannot disturb the loop. The
            // pick follows ConcurrentHashMap iteration order, which is not guaranteed to be
            // ascending by index.
            ArrayList<Map.Entry<Integer, LevelPlayRewardedAd>> snap = new ArrayList<>(ads.entrySet());
            Map.Entry<Integer, LevelPlayRewardedAd> firstReady = null;
            for (Map.Entry<Integer, LevelPlayRewardedAd> e : snap) {
                if (Boolean.TRUE.equals(ready.get(e.getKey()))) { firstReady = e; break; }
            }
            if (firstReady == null) return false;
            ridx = firstReady.getKey();
            ad = firstReady.getValue();
        } else {
            if (!Boolean.TRUE.equals(ready.get(index))) return false;
            ad = ads.get(index);
            ridx = index;
        }

        // ready can be true for an index that is missing from ads, for example after destroy
        // cleared ads while a load callback wrote ready again.
        if (ad == null || ridx == null) return false;

        // The token is registered before showAd so the display event can find it. Clearing the
        // displayed and rewarded tokens makes this show eligible for its own reward even if the
        // caller reuses a token value. A token of 0 passes here, but onAdDisplayed ignores it, so
        // such a show never fires onShown or a reward.
        activeShowToken.put(ridx, token);
        displayedToken.remove(ridx);
        rewardedToken.remove(ridx);

        try {
            ad.showAd(activity);
            return true;
        } catch (Throwable t) {
            // Dropping the token makes any late display event for this failed call a no-op.
            activeShowToken.remove(ridx);
            Log.w("LPRewarded", "showAd exception idx=" + ridx + ": " + t);
            return false;
        }
    }

    @Override
    public void loadIfNeeded(Integer index) {
        if (!enabled || !ActivityChecks.isAlive(activity)) return;
        if (index != null) {
            ensureSlot(index);
        } else {
            // Only slots that already exist are reloaded; unknown indexes are not created here.
            for (Integer idx : new ArrayList<>(ads.keySet())) ensureSlot(idx);
        }
    }

    @Override
    public void loadAllIfNeeded(List<String> unitIds) {
        if (!enabled || unitIds == null || !ActivityChecks.isAlive(activity)) return;
        for (int i = 0; i < unitIds.size(); i++) {
            createSlotIfAbsent(i, unitIds.get(i));
        }
    }

    /**
     * Unlike ensureSlot, this reloads a slot even when it is ready or already loading. ready is
     * set false first so show cannot pick the ad while it reloads.
     */
    void forceReloadAllSlots(List<String> unitIds) {
        if (!enabled || unitIds == null || !ActivityChecks.isAlive(activity)) return;
        for (int i = 0; i < unitIds.size(); i++) {
            String uid = unitIds.get(i);
            if (uid == null || uid.isEmpty()) continue;
            LevelPlayRewardedAd ad = ads.get(i);
            if (ad != null) {
                inflight.put(i, true);
                ready.put(i, false);
                try { ad.loadAd(); } catch (Throwable t) { inflight.put(i, false); }
            } else {
                createSlotIfAbsent(i, uid);
            }
        }
    }

    @Override
    public void destroy() {
        // Only the bookkeeping is cleared; nothing is called on the ad objects, and their
        // listeners still write into these maps if the SDK calls them later.
        ads.clear();
        inflight.clear();
        ready.clear();
        activeShowToken.clear();
        displayedToken.clear();
        rewardedToken.clear();
    }

    /**
     * Does nothing for an unknown slot, a ready slot or one already loading. A synchronous loadAd
     * exception clears inflight so a later call can retry.
     */
    private void ensureSlot(int index) {
        LevelPlayRewardedAd ad = ads.get(index);
        if (ad == null) return;
        if (Boolean.TRUE.equals(ready.get(index)) || Boolean.TRUE.equals(inflight.get(index))) return;
        inflight.put(index, true);
        try { ad.loadAd(); } catch (Throwable t) { inflight.put(index, false); }
    }

    void createSlotIfAbsent(int index, String unitId) {
        // Unlike the public entry points, this does not check enabled.
        if (!ActivityChecks.isAlive(activity) || unitId == null || unitId.isEmpty()) return;
        if (ads.containsKey(index)) { ensureSlot(index); return; }

        final LevelPlayRewardedAd ad = new LevelPlayRewardedAd(unitId);
        ad.setListener(new LevelPlayRewardedAdListener() {
            @Override public void onAdLoaded(LevelPlayAdInfo adInfo) {
                inflight.put(index, false);
                ready.put(index, true);
                Log.d("LPRewarded", "LOADED idx=" + index);
            }
            @Override public void onAdLoadFailed(LevelPlayAdError error) {
                inflight.put(index, false);
                ready.put(index, false);
                Log.w("LPRewarded", "LOAD_FAILED idx=" + index + " code=" + error.getErrorCode());
            }
            @Override public void onAdDisplayed(LevelPlayAdInfo adInfo) {
                Long tShow = activeShowToken.get(index);
                // Displays with no active token, or with token 0, are ignored. This covers a show
                // whose showAd threw.
                if (tShow == null || tShow == 0L) return;
                displayedToken.put(index, tShow);
                ready.put(index, false);
                // Revenue is forwarded only when positive and is always labelled USD.
                try { if (paid != null && adInfo.getRevenue() > 0) paid.onPaid("LevelPlay", "USD", adInfo.getRevenue(), unitId); } catch (Throwable ignore) {}
                try { onShown.onShown(); } catch (Throwable ignore) {}
                sendAnalytics("RewardedShowSuccefuly", "LevelPlay");
            }
            @Override public void onAdDisplayFailed(LevelPlayAdError error, LevelPlayAdInfo adInfo) {
                activeShowToken.remove(index);
                displayedToken.remove(index);
                rewardedToken.remove(index);
                try { onFailed.onFailed(); } catch (Throwable ignore) {}
                // Reloads at once so the slot becomes ready again for the next show; not ready
                // until then.
                inflight.put(index, true);
                ready.put(index, false);
                try { ad.loadAd(); } catch (Throwable t) { inflight.put(index, false); }
            }
            @Override public void onAdClosed(LevelPlayAdInfo adInfo) {
                // The displayed and rewarded tokens stay until the next show, since the reward
                // event may come after the close.
                activeShowToken.remove(index);
                try { onClosed.onClosed(); } catch (Throwable ignore) {}
                inflight.put(index, true);
                try { ad.loadAd(); } catch (Throwable t) { inflight.put(index, false); }
            }
            @Override public void onAdRewarded(LevelPlayReward reward, LevelPlayAdInfo adInfo) {
                Long dToken = displayedToken.get(index);
                // Rewards need a recorded display. Its token outlives the close, so a reward event
                // that arrives after close is still granted, once.
                if (dToken == null || dToken == 0L) return;
                Long already = rewardedToken.get(index);
                // Example: show(0, 42) followed by a display stores 42. The first reward event
                // stores 42 in rewardedToken and calls onReward. A repeated reward event finds 42
                // equal to 42 and returns.
                if (dToken.equals(already)) return;
                rewardedToken.put(index, dToken);
                try { onReward.onReward(); } catch (Throwable ignore) {}
                sendAnalytics("RewardedGranted", "LevelPlay");
            }
            @Override public void onAdClicked(LevelPlayAdInfo adInfo) {}
            @Override public void onAdInfoChanged(LevelPlayAdInfo adInfo) {}
        });

        ads.put(index, ad);
        inflight.put(index, true);
        try { ad.loadAd(); } catch (Throwable t) { inflight.put(index, false); }
    }

    /**
     * Same answer as canAttempt, but it skips the enabled and activity checks.
     */
    boolean debugCanAttempt(Integer index) {
        if (index != null) return Boolean.TRUE.equals(ready.get(index));
        for (Boolean b : ready.values()) if (Boolean.TRUE.equals(b)) return true;
        return false;
    }

    private void sendAnalytics(String status, String networkKind) {
        String event = status;
        // For example, status RewardedGranted with LevelPlay becomes RewardedGranted_LevelPlay.
        // Analytics failures are swallowed, and the event is logged at error level either way.
        if (networkKind != null && !networkKind.isEmpty()) event += "_" + networkKind;
        try { GameAnalytics.addDesignEvent(event); } catch (Throwable ignored) {}
        Log.e("AdManagerAnalytics", "Rewarded: " + event);
    }
}

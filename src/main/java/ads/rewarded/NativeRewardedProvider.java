/*
 * Adapts a FullscreenRewardedNativeLoader to the RewardedProvider interface. Each call is gated on
 * the enabled flag and on the activity being alive, and a null index maps to the whole
 * nativeRewarded unit list from AdIds. The display listener registered once in the constructor
 * relays displayed, closed and loaded events to the injected callbacks and sends an analytics
 * event on display. The show token is ignored, and this provider has no reward callback of its
 * own.
 */
package ads.rewarded;

import ads.AdIds;
import ads.model.RewardedType;
import ads.utils.ActivityChecks;

import android.app.Activity;
import android.util.Log;

import com.gameanalytics.sdk.GameAnalytics;

import java.util.List;

final class NativeRewardedProvider implements RewardedProvider {

    interface CallbackShown { void onShown(); }
    interface CallbackClosed { void onClosed(); }
    interface CallbackReady { void onReady(); }

    private final Activity activity;
    private final AdIds adIds;
    private volatile boolean enabled;
    private final CallbackShown onShown;
    private final CallbackClosed onClosed;
    private final CallbackReady onReady;
    private final FullscreenRewardedNativeLoader loader;

    NativeRewardedProvider(Activity activity,
                           AdIds adIds,
                           boolean enabled,
                           CallbackShown onShown,
                           CallbackClosed onClosed,
                           RewardedPaidReporter paid,
                           CallbackReady onReady) {
        this.activity = activity;
        this.adIds = adIds;
        this.enabled = enabled;
        this.onShown = onShown;
        this.onClosed = onClosed;
        this.onReady = onReady;
        this.loader = new FullscreenRewardedNativeLoader(activity, paid);
        this.loader.setAdDisplayListener(new FullscreenRewardedNativeLoader.AdDisplayListener() {
            @Override public void onAdDisplayed(String nativeId) {
                // Callback failures are swallowed so the loader's event handling continues.
                try { onShown.onShown(); } catch (Throwable ignore) {}
                sendAnalytics("RewardedShowSuccefuly", "Native");
            }

            @Override public void onAdClosed(String nativeId) {
                try { onClosed.onClosed(); } catch (Throwable ignore) {}
            }

            @Override public void onAdLoaded(String nativeId, int index) {
                try {
                    // Only onReady is null-checked; onShown and onClosed are called without a
                    // check, though any exception is swallowed.
                    if (onReady != null) onReady.onReady();
                } catch (Throwable ignore) {}
            }
        });
    }

    void setEnabled(boolean v) { this.enabled = v; }

    // DEBUG helpers
    boolean debugShow(Integer index, Activity act) {
        // Uses the given activity instead of the provider's and ignores enabled. A null or
        // unloaded index falls back to the first available ad, and any exception yields false.
        if (!ActivityChecks.isAlive(act)) return false;
        try {
            return (index != null && loader.hasLoadedIndex(index))
                    ? loader.showByIndexOnActivity(index, act)
                    : loader.hasAnyAdLoaded() && loader.showFirstAvailableOnActivity(adIds.nativeRewarded, act);
        } catch (Throwable ignore) { return false; }
    }

    boolean debugCanAttempt(Integer index) {
        // Skips the enabled and activity checks that canAttempt applies.
        return index != null ? loader.hasLoadedIndex(index) : loader.hasAnyAdLoaded();
    }

    @Override public RewardedType type() { return RewardedType.NATIVE; }
    @Override public boolean isEnabled() { return enabled; }

    @Override
    public boolean canAttempt(Integer index) {
        if (!enabled || !ActivityChecks.isAlive(activity)) return false;
        return index != null ? loader.hasLoadedIndex(index) : loader.hasAnyAdLoaded();
    }

    @Override public boolean hasAnyReady() { return canAttempt(null); }

    @Override
    public boolean show(Integer index, long token) {
        if (!enabled || !ActivityChecks.isAlive(activity)) return false;
        // token is not used; the loader decides which ad is shown.
        return index != null
                ? loader.showByIndex(index)
                : loader.showFirstAvailableAdInOrder(adIds.nativeRewarded);
    }

    @Override
    public void loadIfNeeded(Integer index) {
        if (!enabled || !ActivityChecks.isAlive(activity)) return;
        if (index != null) {
            // An out-of-range index is ignored silently. With three unit ids, index 3 loads
            // nothing.
            if (index >= 0 && index < adIds.nativeRewarded.size()) {
                loader.loadAdByIndex(index, adIds.nativeRewarded.get(index));
            }
        } else {
            loader.loadAds(adIds.nativeRewarded);
        }
    }

    @Override
    public void loadAllIfNeeded(List<String> unitIds) {
        if (!enabled || !ActivityChecks.isAlive(activity)) return;
        // A null list falls back to the nativeRewarded ids from AdIds.
        loader.loadAds(unitIds != null ? unitIds : adIds.nativeRewarded);
    }

    @Override public void destroy() { loader.destroyAll(); }

    private void sendAnalytics(String status, String networkKind) {
        String event = status;
        if (networkKind != null && !networkKind.isEmpty()) event += "_" + networkKind;
        // Unlike the LevelPlay provider, an analytics failure is logged here rather than silently
        // dropped.
        try { GameAnalytics.addDesignEvent(event); } catch (Throwable e) { Log.w("AdManagerAnalytics", "GA event error: " + e); }
        Log.e("AdManagerAnalytics", "Rewarded: " + event);
    }
}

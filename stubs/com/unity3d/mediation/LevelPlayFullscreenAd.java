// Stand-in helper (no LevelPlay type): behaviour shared by LevelPlayRewardedAd and
// LevelPlayInterstitialAd; no LevelPlay init is needed. An ad unit id is well formed when it is 1-64
// letters or digits (so "YOUR_..." placeholders, null and "" are not): loadAd then posts onAdLoaded
// to the main looper, otherwise onAdLoadFailed (509, no fill). showAd on a ready ad reports
// onAdDisplayed at once and posts (the reward, rewarded only, then) onAdClosed; showing an ad that
// is not ready, or on a dead activity, posts onAdDisplayFailed (510). Revenue of an impression is
// 0.00001..0.01 USD, fixed per ad unit id. A destroyed ad reports nothing more.
package com.unity3d.mediation;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public abstract class LevelPlayFullscreenAd<L extends LevelPlayFullscreenAd.Listener> {
    public interface Listener {
        void onAdLoaded(LevelPlayAdInfo adInfo);

        void onAdLoadFailed(LevelPlayAdError error);

        void onAdDisplayed(LevelPlayAdInfo adInfo);

        default void onAdDisplayFailed(LevelPlayAdError error, LevelPlayAdInfo adInfo) {}

        default void onAdClosed(LevelPlayAdInfo adInfo) {}

        default void onAdClicked(LevelPlayAdInfo adInfo) {}

        default void onAdInfoChanged(LevelPlayAdInfo adInfo) {}
    }

    private final String adUnitId;
    private final LevelPlayAdInfo info;
    private L listener;
    private boolean ready;
    private boolean destroyed;

    protected LevelPlayFullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
        info = new LevelPlayAdInfo((1 + Math.floorMod(String.valueOf(adUnitId).hashCode(), 1000)) / 100_000d);
    }

    public String getAdUnitId() { return adUnitId; }

    public void setListener(L listener) { this.listener = listener; }

    public boolean isAdReady() { return ready && !destroyed; }

    public void loadAd() {
        ready = false;
        post(() -> {
            if (destroyed) return;
            L l = listener;
            if (adUnitId != null && adUnitId.matches("[A-Za-z0-9]{1,64}")) {
                ready = true;
                if (l != null) l.onAdLoaded(info);
            } else if (l != null) {
                l.onAdLoadFailed(new LevelPlayAdError(adUnitId, 509, "No fill"));
            }
        });
    }

    public void showAd(Activity activity) {
        L l = listener;
        if (!isAdReady() || activity == null || activity.isFinishing() || activity.isDestroyed()) {
            post(() -> { if (!destroyed && l != null) l.onAdDisplayFailed(new LevelPlayAdError(adUnitId, 510, "Ad not ready"), info); });
            return;
        }
        ready = false;
        if (l != null) l.onAdDisplayed(info);
        post(() -> {
            if (destroyed || l == null) return;
            beforeClose(l, info);
            l.onAdClosed(info);
            afterClose(l, info);
        });
    }

    public void destroy() {
        destroyed = true;
        ready = false;
    }

    protected void beforeClose(L listener, LevelPlayAdInfo info) {}

    protected void afterClose(L listener, LevelPlayAdInfo info) {}

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}

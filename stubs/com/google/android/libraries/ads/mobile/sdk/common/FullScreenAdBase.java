// Stand-in helper (no SDK type): show behaviour shared by InterstitialAd, RewardedAd and AppOpenAd.
// The first show on a live activity reports showed, impression and paid at once, then posts to the
// main looper the reward (rewarded only) followed by dismissed. A second show of the same ad, or a
// show on a finishing/destroyed activity, posts onAdFailedToShowFullScreenContent instead.
package com.google.android.libraries.ads.mobile.sdk.common;

import android.app.Activity;

public abstract class FullScreenAdBase<C extends FullScreenContentEventCallback> {
    private final String adUnitId;
    private C callback;
    private boolean shown;

    protected FullScreenAdBase(String adUnitId) { this.adUnitId = adUnitId; }

    public void setAdEventCallback(C callback) { this.callback = callback; }

    protected void present(Activity activity, Runnable beforeDismiss) {
        C c = callback;
        if (shown || activity == null || activity.isFinishing() || activity.isDestroyed()) {
            String why = shown ? "The ad has already been shown." : "The activity is not alive.";
            StubAdServer.post(() -> { if (c != null) c.onAdFailedToShowFullScreenContent(new FullScreenContentError(why)); });
            return;
        }
        shown = true;
        if (c != null) {
            c.onAdShowedFullScreenContent();
            c.onAdImpression();
            c.onAdPaid(StubAdServer.value(adUnitId));
        }
        StubAdServer.post(() -> {
            if (beforeDismiss != null) beforeDismiss.run();
            if (c != null) c.onAdDismissedFullScreenContent();
        });
    }
}

// Stand-in for the ads SDK's rewarded ad: loads as StubAdServer describes, shows as FullScreenAdBase,
// and grants one reward (amount 1, type "reward") just before it is dismissed.
package com.google.android.libraries.ads.mobile.sdk.rewarded;

import android.app.Activity;

import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenAdBase;
import com.google.android.libraries.ads.mobile.sdk.common.StubAdServer;

public final class RewardedAd extends FullScreenAdBase<RewardedAdEventCallback> {
    private RewardedAd(String adUnitId) { super(adUnitId); }

    public static void load(AdRequest request, AdLoadCallback<RewardedAd> callback) {
        String id = request.getAdUnitId();
        StubAdServer.answer(id, () -> callback.onAdLoaded(new RewardedAd(id)), callback::onAdFailedToLoad);
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        present(activity, listener == null ? null : () -> listener.onUserEarnedReward(new RewardItem(1, "reward")));
    }
}

// Stand-in for LevelPlay's rewarded ad (behaviour in LevelPlayFullscreenAd); the reward
// ("Reward", 1) is granted just before onAdClosed, or just after it when a test sets that order.
package com.unity3d.mediation.rewarded;

import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayFullscreenAd;

public final class LevelPlayRewardedAd extends LevelPlayFullscreenAd<LevelPlayRewardedAdListener> {
    /** Test hook: the SDK may also report the reward after the close. */
    static boolean rewardAfterClose;

    public LevelPlayRewardedAd(String adUnitId) { super(adUnitId); }

    @Override
    protected void beforeClose(LevelPlayRewardedAdListener listener, LevelPlayAdInfo info) {
        if (!rewardAfterClose) listener.onAdRewarded(new LevelPlayReward("Reward", 1), info);
    }

    @Override
    protected void afterClose(LevelPlayRewardedAdListener listener, LevelPlayAdInfo info) {
        if (rewardAfterClose) listener.onAdRewarded(new LevelPlayReward("Reward", 1), info);
    }
}

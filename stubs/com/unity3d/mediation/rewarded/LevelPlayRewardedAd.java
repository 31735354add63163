// Stand-in for LevelPlay's rewarded ad (behaviour in LevelPlayFullscreenAd); the reward
// ("Reward", 1) is granted just before onAdClosed.
package com.unity3d.mediation.rewarded;

import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayFullscreenAd;

public final class LevelPlayRewardedAd extends LevelPlayFullscreenAd<LevelPlayRewardedAdListener> {
    public LevelPlayRewardedAd(String adUnitId) { super(adUnitId); }

    @Override
    protected void beforeClose(LevelPlayRewardedAdListener listener, LevelPlayAdInfo info) {
        listener.onAdRewarded(new LevelPlayReward("Reward", 1), info);
    }
}

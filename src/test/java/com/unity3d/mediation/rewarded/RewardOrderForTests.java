package com.unity3d.mediation.rewarded;

/** Test access to the LevelPlay stand-in: a reward reported after the close. */
public final class RewardOrderForTests {
    public static void rewardAfterClose(boolean after) { LevelPlayRewardedAd.rewardAfterClose = after; }
}

package ads.crosspromo;

import android.app.Activity;

/**
 * The game's cross-promo rewarded screen, handed in through RewardedManager.setCrossRewarded: what
 * RewardedOrchestrator calls on it for the CROSS_PROMO step.
 */
public interface CrossPromoRewardedManager {
    boolean isReady();

    /** Returns false when nothing was shown; else runs onGranted when earned and onClosed at the end. */
    boolean show(Activity activity, Runnable onGranted, Runnable onClosed);
}

package ads.interfaces;

/**
 * The game's side of the ads: Unity hands in its own implementation, and the orchestrators tell
 * it through these calls what became of an interstitial or a rewarded ad.
 */
public interface IAds {
    void onInterstitialClosed();
    void onRewardedGranted();
    void onRewardedClosed();
    void onRewardedNotAvailable();
}

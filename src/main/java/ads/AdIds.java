/*
 * Holds twelve ad unit id lists, one per format and network, which the ad managers read by field;
 * a list's position is the index the providers key their slots by, so index 0 of
 * levelPlayInterstitials is LevelPlay slot 0.
 */
package ads;

import java.util.List;

/** Ad unit id lists per format and network, in the order AdUnitsProvider.getIds passes them. */
public final class AdIds {
    /**
     * InterstitialOrchestrator rebuilds its STANDARD provider whenever standardInterstitials is no
     * longer equal to the previous list, and it loads the native ids by their position.
     */
    public final List<String> nativeInterstitials, standardInterstitials, levelPlayInterstitials;
    public final List<String> nativeBanners, standardBanners, levelPlayBanners;
    public final List<String> nativeRewarded, standardRewarded, levelPlayRewarded;
    public final List<String> nativeExitAds, bannerExitAds, appOpenAds;

    /**
     * Keeps each list exactly as it is passed, with no copy and no null check.
     */
    public AdIds(List<String> nativeInterstitials, List<String> standardInterstitials,
                 List<String> levelPlayInterstitials, List<String> nativeBanners,
                 List<String> standardBanners, List<String> levelPlayBanners,
                 List<String> nativeRewarded, List<String> standardRewarded,
                 List<String> levelPlayRewarded, List<String> nativeExitAds,
                 List<String> bannerExitAds, List<String> appOpenAds) {
        this.nativeInterstitials = nativeInterstitials;
        this.standardInterstitials = standardInterstitials;
        this.levelPlayInterstitials = levelPlayInterstitials;
        this.nativeBanners = nativeBanners;
        this.standardBanners = standardBanners;
        this.levelPlayBanners = levelPlayBanners;
        this.nativeRewarded = nativeRewarded;
        this.standardRewarded = standardRewarded;
        this.levelPlayRewarded = levelPlayRewarded;
        this.nativeExitAds = nativeExitAds;
        this.bannerExitAds = bannerExitAds;
        this.appOpenAds = appOpenAds;
    }
}

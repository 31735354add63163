// Stand-in for LevelPlay's interstitial ad (behaviour in LevelPlayFullscreenAd).
package com.unity3d.mediation.interstitial;

import com.unity3d.mediation.LevelPlayFullscreenAd;

public final class LevelPlayInterstitialAd extends LevelPlayFullscreenAd<LevelPlayInterstitialAdListener> {
    public LevelPlayInterstitialAd(String adUnitId) { super(adUnitId); }
}

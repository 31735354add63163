// Stand-in for LevelPlay's interstitial ad listener (the shared events, no reward).
package com.unity3d.mediation.interstitial;

import com.unity3d.mediation.LevelPlayFullscreenAd;

public interface LevelPlayInterstitialAdListener extends LevelPlayFullscreenAd.Listener {
}

// Stand-in for the ads SDK's interstitial: loads as StubAdServer describes, shows as FullScreenAdBase.
package com.google.android.libraries.ads.mobile.sdk.interstitial;

import android.app.Activity;

import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenAdBase;
import com.google.android.libraries.ads.mobile.sdk.common.StubAdServer;

public final class InterstitialAd extends FullScreenAdBase<InterstitialAdEventCallback> {
    private InterstitialAd(String adUnitId) { super(adUnitId); }

    public static void load(AdRequest request, AdLoadCallback<InterstitialAd> callback) {
        String id = request.getAdUnitId();
        // Whether it fills rests on the id's form alone, not a real server.
        StubAdServer.answer(id, () -> callback.onAdLoaded(new InterstitialAd(id)), callback::onAdFailedToLoad);
    }

    public void show(Activity activity) { present(activity, null); }
}

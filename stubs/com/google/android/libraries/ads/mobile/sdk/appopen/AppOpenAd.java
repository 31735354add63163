// Stand-in for the ads SDK's app-open ad: loads as StubAdServer describes, shows as FullScreenAdBase.
package com.google.android.libraries.ads.mobile.sdk.appopen;

import android.app.Activity;

import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenAdBase;
import com.google.android.libraries.ads.mobile.sdk.common.StubAdServer;

public final class AppOpenAd extends FullScreenAdBase<AppOpenAdEventCallback> {
    private AppOpenAd(String adUnitId) { super(adUnitId); }

    public static void load(AdRequest request, AdLoadCallback<AppOpenAd> callback) {
        String id = request.getAdUnitId();
        // Fill depends only on the id's form, not on a real ad server.
        StubAdServer.answer(id, () -> callback.onAdLoaded(new AppOpenAd(id)), callback::onAdFailedToLoad);
    }

    public void show(Activity activity) { present(activity, null); }
}

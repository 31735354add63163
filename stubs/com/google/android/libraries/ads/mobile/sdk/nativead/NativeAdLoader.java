// Stand-in for the ads SDK's native ad loader (answers as StubAdServer describes).
package com.google.android.libraries.ads.mobile.sdk.nativead;

import com.google.android.libraries.ads.mobile.sdk.common.StubAdServer;

public final class NativeAdLoader {
    private NativeAdLoader() {}

    public static void load(NativeAdRequest request, NativeAdLoaderCallback callback) {
        String id = request.getAdUnitId();
        StubAdServer.answer(id, () -> callback.onNativeAdLoaded(new NativeAd(id)), callback::onAdFailedToLoad);
    }
}

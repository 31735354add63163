// Stand-in for the ads SDK's native ad request.
package com.google.android.libraries.ads.mobile.sdk.nativead;

import com.google.android.libraries.ads.mobile.sdk.common.AdChoicesPlacement;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.VideoOptions;

import java.util.List;

/**
 * Unlike the SDK, the request keeps only the ad unit id; other options are dropped.
 */
public final class NativeAdRequest extends AdRequest {
    private NativeAdRequest(String adUnitId) { super(adUnitId); }

    public static final class Builder {
        private final String adUnitId;

        public Builder(String adUnitId, List<NativeAd.NativeAdType> nativeAdTypes) { this.adUnitId = adUnitId; }

        public Builder setVideoOptions(VideoOptions videoOptions) { return this; }

        public Builder setAdChoicesPlacement(AdChoicesPlacement placement) { return this; }

        public NativeAdRequest build() { return new NativeAdRequest(adUnitId); }
    }
}

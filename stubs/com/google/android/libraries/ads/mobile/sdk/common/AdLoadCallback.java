// Stand-in for the ads SDK's load callback of the full-screen and banner formats.
package com.google.android.libraries.ads.mobile.sdk.common;

public interface AdLoadCallback<T> {
    default void onAdLoaded(T ad) {}

    default void onAdFailedToLoad(LoadAdError adError) {}
}

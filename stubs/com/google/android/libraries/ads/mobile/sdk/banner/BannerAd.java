// Stand-in for the ads SDK's loaded banner; the project reads nothing from it.
package com.google.android.libraries.ads.mobile.sdk.banner;

public final class BannerAd {
    BannerAd() {}
}

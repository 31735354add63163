// Stand-in for the ads SDK's native ad. Assets are made from the ad unit id: headline
// "Ad <unit>", body, call to action and advertiser "Publisher <pub>", icon and image as colour
// drawables; no price, store or rating. Registering it in a NativeAdView posts one impression and
// one paid event; clicks on its asset views report onAdClicked. A destroyed ad reports nothing.
package com.google.android.libraries.ads.mobile.sdk.nativead;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.libraries.ads.mobile.sdk.common.StubAdServer;

public final class NativeAd {
    public enum NativeAdType { NATIVE }

    public static final class Image {
        private final Drawable drawable;

        Image(Drawable drawable) { this.drawable = drawable; }

        public Drawable getDrawable() { return drawable; }
    }

    public static final class MediaContent {
        final Image image;

        MediaContent(Image image) { this.image = image; }
    }

    private final String adUnitId;
    private final Image icon;
    private final Image image;
    private NativeAdEventCallback callback;
    private boolean registered;
    private boolean destroyed;

    NativeAd(String adUnitId) {
        this.adUnitId = adUnitId;
        int h = adUnitId.hashCode();
        icon = new Image(new ColorDrawable(0xFF000000 | (h & 0xFFFFFF)));
        image = new Image(new ColorDrawable(0xFF000000 | ((h >>> 8) & 0xFFFFFF)));
    }

    public String getHeadline() { return "Ad " + adUnitId.substring(adUnitId.indexOf('/') + 1); }

    public String getBody() { return "Native ad served for " + adUnitId; }

    public String getCallToAction() { return "Open"; }

    public String getAdvertiser() { return "Publisher " + adUnitId.substring("ca-app-pub-".length(), adUnitId.indexOf('/')); }

    public String getPrice() { return null; }

    public String getStore() { return null; }

    public Double getStarRating() { return null; }

    public Image getIcon() { return icon; }

    public Image getImage() { return image; }

    public MediaContent getMediaContent() { return new MediaContent(image); }

    public void setAdEventCallback(NativeAdEventCallback callback) { this.callback = callback; }

    public void destroy() { destroyed = true; }

    void onRegistered() {
        if (registered || destroyed) return;
        registered = true;
        StubAdServer.post(() -> {
            NativeAdEventCallback c = callback;
            if (destroyed || c == null) return;
            c.onAdImpression();
            c.onAdPaid(StubAdServer.value(adUnitId));
        });
    }

    void onClicked() {
        NativeAdEventCallback c = callback;
        if (!destroyed && c != null) c.onAdClicked();
    }
}

// Stand-in for the ads SDK's native ad view: a FrameLayout holding the asset views. registerNativeAd
// fills the media view, makes the asset views report clicks, and starts the ad's impression.
package com.google.android.libraries.ads.mobile.sdk.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.libraries.ads.mobile.sdk.common.AdChoicesView;

/**
 * Registering a native ad queues its impression and paid event straight away, unlike the SDK,
 * which records the impression only once the ad view is on screen.
 */
public class NativeAdView extends FrameLayout {
    private View headline, body, callToAction, icon, price, starRating, store, advertiser;

    public NativeAdView(Context context) { super(context); }

    public NativeAdView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setHeadlineView(View v) { headline = v; }
    public View getHeadlineView() { return headline; }
    public void setBodyView(View v) { body = v; }
    public View getBodyView() { return body; }
    public void setCallToActionView(View v) { callToAction = v; }
    public View getCallToActionView() { return callToAction; }
    public void setIconView(View v) { icon = v; }
    public View getIconView() { return icon; }
    public void setPriceView(View v) { price = v; }
    public View getPriceView() { return price; }
    public void setStarRatingView(View v) { starRating = v; }
    public View getStarRatingView() { return starRating; }
    public void setStoreView(View v) { store = v; }
    public View getStoreView() { return store; }
    public void setAdvertiserView(View v) { advertiser = v; }
    public View getAdvertiserView() { return advertiser; }
    public void setAdChoicesView(AdChoicesView v) {} // the AdChoices icon is not drawn here

    public void registerNativeAd(NativeAd ad, MediaView mediaView) {
        for (View v : new View[] {headline, body, callToAction, icon, price, starRating, store, advertiser}) {
            if (v != null) v.setOnClickListener(x -> ad.onClicked());
        }
        if (mediaView != null) mediaView.setMediaContent(ad.getMediaContent());
        ad.onRegistered();
    }
}

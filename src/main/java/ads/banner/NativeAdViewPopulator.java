/*
 * Fills a NativeAdView from a loaded NativeAd, then registers the ad with that view. It first
 * tells the view which child holds each asset, then reads those same children back to set text,
 * images, rating and visibility, and calls registerNativeAd only after every asset is bound. Asset
 * views missing from the layout are skipped rather than failing.
 */
package ads.banner;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.libraries.ads.mobile.sdk.nativead.MediaView;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdView;
import com.unity3d.player.R;

public final class NativeAdViewPopulator {
    private NativeAdViewPopulator() {}

    public static void populate(NativeAd nativeAd, NativeAdView adView) {
        ImageView backgroundImage = adView.findViewById(R.id.ad_image);
        // The background image changes only when the ad supplies a drawable; otherwise the view is
        // left as it was.
        if (nativeAd.getImage() != null && nativeAd.getImage().getDrawable() != null && backgroundImage != null) {
            backgroundImage.setImageDrawable(nativeAd.getImage().getDrawable());
        }

        // These setters must run before the getters below, which return exactly the views assigned
        // here.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.unif_ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        // Each cast assumes the layout's view type; another type throws ClassCastException.
        // Headline, body and call to action are set even when the ad value is null.
        TextView headline = (TextView) adView.getHeadlineView();
        if (headline != null) {
            headline.setText(nativeAd.getHeadline());
        }
        TextView body = (TextView) adView.getBodyView();
        if (body != null) {
            body.setText(nativeAd.getBody());
        }
        Button callToAction = (Button) adView.getCallToActionView();
        if (callToAction != null) {
            callToAction.setText(nativeAd.getCallToAction());
        }
        ImageView icon = (ImageView) adView.getIconView();
        if (nativeAd.getIcon() != null && icon != null) {
            icon.setImageDrawable(nativeAd.getIcon().getDrawable());
            icon.setVisibility(View.VISIBLE);
        } else if (icon != null) {
            // A missing icon becomes GONE and frees its space, while the optional fields below use
            // INVISIBLE, which keeps their space in the layout.
            icon.setVisibility(View.GONE);
        }
        TextView price = (TextView) adView.getPriceView();
        if (nativeAd.getPrice() != null && price != null) {
            price.setText(nativeAd.getPrice());
            price.setVisibility(View.VISIBLE);
        } else if (price != null) {
            price.setVisibility(View.INVISIBLE);
        }
        TextView store = (TextView) adView.getStoreView();
        if (nativeAd.getStore() != null && store != null) {
            store.setText(nativeAd.getStore());
            store.setVisibility(View.VISIBLE);
        } else if (store != null) {
            store.setVisibility(View.INVISIBLE);
        }
        RatingBar starRating = (RatingBar) adView.getStarRatingView();
        if (nativeAd.getStarRating() != null && starRating != null) {
            // The ad's star rating is a Double and RatingBar takes a float.
            starRating.setRating(nativeAd.getStarRating().floatValue());
            starRating.setVisibility(View.VISIBLE);
        } else if (starRating != null) {
            starRating.setVisibility(View.INVISIBLE);
        }
        TextView advertiser = (TextView) adView.getAdvertiserView();
        if (nativeAd.getAdvertiser() != null && advertiser != null) {
            advertiser.setText(nativeAd.getAdvertiser());
            advertiser.setVisibility(View.VISIBLE);
        } else if (advertiser != null) {
            advertiser.setVisibility(View.INVISIBLE);
        }

        // mediaView stays null when the layout has no ad_media view or it is not a MediaView, and
        // that null is passed to registerNativeAd.
        View mediaContainer = adView.findViewById(R.id.ad_media);
        MediaView mediaView = null;
        if (mediaContainer instanceof MediaView) {
            mediaView = (MediaView) mediaContainer;
        }
        // Registration comes last, after every asset view has been assigned and filled.
        adView.registerNativeAd(nativeAd, mediaView);
    }
}

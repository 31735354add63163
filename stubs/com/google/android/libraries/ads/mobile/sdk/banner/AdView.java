// Stand-in for the ads SDK's banner view: a FrameLayout that, once its request fills, shows a text
// child of the requested size. Answers come on the main looper; none after destroy().
package com.google.android.libraries.ads.mobile.sdk.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.StubAdServer;

public class AdView extends FrameLayout {
    private boolean destroyed;

    public AdView(Context context) { super(context); }

    public AdView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void loadAd(BannerAdRequest request, AdLoadCallback<BannerAd> callback) {
        StubAdServer.answer(request.getAdUnitId(), () -> {
            if (destroyed) return;
            float d = getResources().getDisplayMetrics().density;
            TextView text = new TextView(getContext());
            text.setText("Ad " + request.getAdUnitId());
            removeAllViews();
            addView(text, new LayoutParams(Math.round(request.getAdSize().getWidth() * d),
                    Math.round(request.getAdSize().getHeight() * d)));
            callback.onAdLoaded(new BannerAd());
        }, error -> { if (!destroyed) callback.onAdFailedToLoad(error); });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}

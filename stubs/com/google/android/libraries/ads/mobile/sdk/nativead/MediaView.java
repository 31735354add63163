// Stand-in for the ads SDK's media view: a FrameLayout showing the ad's main image.
package com.google.android.libraries.ads.mobile.sdk.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MediaView extends FrameLayout {
    private final ImageView image;

    public MediaView(Context context) { this(context, null); }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = new ImageView(context);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) { image.setScaleType(scaleType); }

    void setMediaContent(NativeAd.MediaContent content) {
        // Shows only the still image; the SDK's view can also play video.
        image.setImageDrawable(content == null ? null : content.image.getDrawable());
    }
}

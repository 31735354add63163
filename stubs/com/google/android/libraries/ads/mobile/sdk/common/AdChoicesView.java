// Stand-in for the ads SDK's AdChoices view of a native ad: a plain FrameLayout.
package com.google.android.libraries.ads.mobile.sdk.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdChoicesView extends FrameLayout {
    public AdChoicesView(Context context) { super(context); }

    public AdChoicesView(Context context, AttributeSet attrs) { super(context, attrs); }
}

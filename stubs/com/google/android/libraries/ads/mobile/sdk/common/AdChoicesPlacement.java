// Stand-in for the ads SDK's AdChoices corner of a native ad.
package com.google.android.libraries.ads.mobile.sdk.common;

public enum AdChoicesPlacement { TOP_RIGHT }

// Stand-in for the ads SDK's error when a full-screen ad cannot be shown.
package com.google.android.libraries.ads.mobile.sdk.common;

public final class FullScreenContentError {
    private final String message;

    public FullScreenContentError(String message) { this.message = message; }

    public String getMessage() { return message; }

    @Override public String toString() { return message; }
}

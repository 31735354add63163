// Stand-in for the ads SDK's video options; the stand-in serves no video, so they change nothing.
package com.google.android.libraries.ads.mobile.sdk.common;

public final class VideoOptions {
    private VideoOptions() {}

    public static final class Builder {
        public Builder setStartMuted(boolean startMuted) { return this; }

        public VideoOptions build() { return new VideoOptions(); }
    }
}

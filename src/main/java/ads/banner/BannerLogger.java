package ads.banner;

import android.util.Log;

/** Single log tag for the banner loaders. */
public final class BannerLogger {
    private static final String TAG = "BannerAds";
    private BannerLogger() {}

    public static void i(String msg) { Log.i(TAG, msg); }
    public static void w(String msg) { Log.w(TAG, msg); }
}

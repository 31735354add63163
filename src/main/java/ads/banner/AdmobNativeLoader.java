/*
 * Loads AdMob native ads into numbered slots and keeps the loaded NativeAd for each index in a
 * pool. load builds a request for the NATIVE type with video starting muted and hands it to
 * NativeAdLoader. On success it moves to the UI thread to store the ad, destroying any ad it
 * replaces, then reports through Callback.onFinished with the key "ADMOB_NATIVE:" plus the index.
 * A slot gets a pool entry only after a successful load, so hasAny means at least one ad is
 * stored.
 */
package ads.banner;

import ads.utils.ActivityChecks;

import android.app.Activity;

import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;
import com.google.android.libraries.ads.mobile.sdk.common.VideoOptions;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdLoader;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdLoaderCallback;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * MỤC ĐÍCH:
 * - Tải AdMob Native vào slot.
 * - Quản lý vòng đời NativeAd: load/destroy/trim.
 * - Không nắm renderer.
 */
public final class AdmobNativeLoader {

    public interface Callback {
        void onFinished(String key, boolean ok);
    }

    private final Activity activity;
    private final BannerRevenueReporter revenue; // hiện chưa dùng
    private final Callback cb;

    private final Map<Integer, NativeAd> pool = new HashMap<>();

    public AdmobNativeLoader(Activity activity, BannerRevenueReporter revenue, Callback cb) {
        this.activity = activity;
        this.revenue = revenue;
        this.cb = cb;
    }

    public void destroy() {
        for (NativeAd ad : pool.values()) {
            try { ad.destroy(); } catch (Throwable ignore) {}
        }
        pool.clear();
    }

    public void trimToSize(int size) {
        // Indices at or above size are removed and destroyed; trimToSize(0) empties the pool just
        // as destroy does.
        pool.entrySet().removeIf(e -> {
            if (e.getKey() >= size) {
                try { if (e.getValue() != null) e.getValue().destroy(); } catch (Throwable ignore) {}
                return true;
            }
            return false;
        });
    }

    public boolean hasAny() { return !pool.isEmpty(); }
    /**
     * Returns null for any index that has no loaded ad.
     */
    public NativeAd get(int index) { return pool.get(index); }
    /**
     * The map is copied, so the caller can iterate it while the pool changes; the NativeAd objects
     * inside are shared and may be destroyed by a later load or trim.
     */
    public Map<Integer, NativeAd> snapshot() { return new HashMap<>(pool); }

    /**
     * Load AdMob Native cho slot.
     * @param index  slot key
     * @param adUnit Ad Unit ID native
     */
    public void load(int index, String adUnit) {
        // With a dead activity this returns without calling cb.
        if (!ActivityChecks.isAlive(activity)) return;
        BannerLogger.i("LOAD AdMob NATIVE start idx=" + index);

        final NativeAdRequest req;
        try {
            req = new NativeAdRequest.Builder(
                    adUnit,
                    Collections.singletonList(NativeAd.NativeAdType.NATIVE)
            )
                    // Video bắt đầu ở chế độ tắt tiếng
                    .setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build())
                    .build();
        } catch (Error oom) {
            // A failure while building the request reports false and never reaches the loader.
            BannerLogger.w("LOAD AdMob NATIVE OOM builder idx=" + index);
            cb.onFinished("ADMOB_NATIVE:" + index, false);
            return;
        } catch (Throwable t) {
            BannerLogger.w("LOAD AdMob NATIVE ERR builder idx=" + index);
            cb.onFinished("ADMOB_NATIVE:" + index, false);
            return;
        }

        try {
            NativeAdLoader.load(req, new NativeAdLoaderCallback() {
                @Override
                public void onNativeAdLoaded(NativeAd nativeAd) {
                    // The pool is changed only inside this UI-thread runnable.
                    activity.runOnUiThread(() -> {
                        // A dead activity means the new ad is destroyed instead of stored, because
                        // it never enters the pool and destroy would not reach it.
                        if (!ActivityChecks.isAlive(activity)) {
                            try { nativeAd.destroy(); } catch (Throwable ignore) {}
                            return;
                        }
                        // An ad already stored for the index is replaced and destroyed; a failed
                        // load leaves the earlier ad in place.
                        NativeAd old = pool.put(index, nativeAd);
                        if (old != null) {
                            try { old.destroy(); } catch (Throwable ignore) {}
                        }
                        BannerLogger.i("LOAD AdMob NATIVE OK idx=" + index);
                        cb.onFinished("ADMOB_NATIVE:" + index, true);
                    });
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    activity.runOnUiThread(() -> {
                        // A failure changes no state; any earlier ad for the index stays in the
                        // pool.
                        if (!ActivityChecks.isAlive(activity)) return;
                        BannerLogger.w("LOAD AdMob NATIVE FAIL idx=" + index + " code=" + adError.getCode());
                        cb.onFinished("ADMOB_NATIVE:" + index, false);
                    });
                }
            });
        } catch (Error oom) {
            // A throw from the load call itself reports false, just as a request-building failure
            // does.
            BannerLogger.w("LOAD AdMob NATIVE OOM loadAd idx=" + index);
            cb.onFinished("ADMOB_NATIVE:" + index, false);
        } catch (Throwable t) {
            BannerLogger.w("LOAD AdMob NATIVE EX loadAd idx=" + index);
            cb.onFinished("ADMOB_NATIVE:" + index, false);
        }
    }
}

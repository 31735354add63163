/*
 * Loads standard anchored adaptive AdMob banners into numbered slots. It keeps one AdView per slot
 * index in a pool, plus a separate set of indices whose latest load succeeded. load replaces and
 * destroys any earlier view for the index, sizes the request from the host container's width in
 * density-independent pixels, and defers the request with host.post while the host has no width
 * yet. Results are reported through Callback.onFinished with the key "ADMOB_STD:" plus the index;
 * SDK answers are moved to the UI thread and dropped if the activity is no longer alive.
 */
package ads.banner;

import ads.utils.ActivityChecks;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.libraries.ads.mobile.sdk.banner.AdSize;
import com.google.android.libraries.ads.mobile.sdk.banner.AdView;
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAd;
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * MỤC ĐÍCH:
 * - Tải AdMob Banner (STANDARD anchored adaptive) vào slot.
 * - Quản lý vòng đời AdView: create/destroy/trim + ready flags.
 * - KHÔNG handle collapsible.
 */
public final class AdmobBannerLoader {

    /**
     * Gets the slot key and whether loading succeeded; it is called when creating the view or
     * request fails, as well as for SDK answers.
     */
    public interface Callback {
        void onFinished(String key, boolean ok);
    }

    private final Activity activity;
    private final BannerRevenueReporter revenue;
    private final Callback cb;

    /**
     * pool holds the latest AdView for each index even before that view has loaded; ready holds
     * only the indices whose latest load reported success.
     */
    private final Map<Integer, AdView> pool = new HashMap<>();
    private final Set<Integer> ready = new HashSet<>();

    public AdmobBannerLoader(Activity activity, BannerRevenueReporter revenue, Callback cb) {
        this.activity = activity;
        this.revenue = revenue;
        this.cb = cb;
    }

    public void destroy() {
        for (AdView v : pool.values()) {
            try { v.destroy(); } catch (Throwable ignore) {}
        }
        pool.clear();
        ready.clear();
    }

    public void trimToSize(int size) {
        // Removes and destroys every slot whose index is at or above size; for example,
        // trimToSize(2) keeps slots 0 and 1. ready is trimmed the same way, so no index stays
        // ready without a view.
        pool.entrySet().removeIf(e -> {
            if (e.getKey() >= size) {
                try {
                    if (e.getValue() != null) e.getValue().destroy();
                } catch (Throwable ignore) {}
                return true;
            }
            return false;
        });
        ready.removeIf(i -> i >= size);
    }

    public boolean hasAnyReady() { return !ready.isEmpty(); }
    /**
     * get returns the view even before its load finishes; isReady tells whether it has loaded.
     */
    public AdView get(int index) { return pool.get(index); }
    public boolean isReady(int index) { return ready.contains(index); }

    /**
     * Load Banner STANDARD (anchored adaptive).
     * @param index   slot key
     * @param adUnit  Ad Unit ID banner
     * @param host    container hiện tại của slot (dùng để tính kích thước adaptive & post nếu width=0)
     */
    public void load(int index, String adUnit, ViewGroup host) {
        // With a dead activity this returns without calling cb, so the caller gets no answer for
        // this index.
        if (!ActivityChecks.isAlive(activity)) return;
        BannerLogger.i("LOAD AdMob STD start idx=" + index);

        final AdView view;
        try {
            view = new AdView(activity);
        } catch (Error oom) {
            BannerLogger.w("LOAD AdMob STD OOM creating view idx=" + index);
            cb.onFinished("ADMOB_STD:" + index, false);
            return;
        } catch (Throwable ex) {
            BannerLogger.w("LOAD AdMob STD ERR creating view idx=" + index);
            cb.onFinished("ADMOB_STD:" + index, false);
            return;
        }

        final AdLoadCallback<BannerAd> adLoadCallback = new AdLoadCallback<BannerAd>() {
            @Override
            public void onAdLoaded(BannerAd ad) {
                // The answer moves to the UI thread; if the activity has died by then, ready is
                // unchanged and cb is not called.
                activity.runOnUiThread(() -> {
                    if (!ActivityChecks.isAlive(activity)) return;
                    ready.add(index);
                    BannerLogger.i("LOAD AdMob STD OK idx=" + index);
                    cb.onFinished("ADMOB_STD:" + index, true);
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                activity.runOnUiThread(() -> {
                    if (!ActivityChecks.isAlive(activity)) return;
                    ready.remove(index);
                    BannerLogger.w("LOAD AdMob STD FAIL idx=" + index + " code=" + adError.getCode());
                    cb.onFinished("ADMOB_STD:" + index, false);
                });
            }
        };

        // Giữ tham chiếu mới nhất trong pool cho index (để trim/destroy nhất quán)
        AdView prev = pool.put(index, view);
        // The new view has not loaded yet, so the slot is not ready until its answer comes.
        ready.remove(index);
        // The view pushed out of the pool is destroyed, so each index owns a single live AdView.
        if (prev != null) {
            try { prev.destroy(); } catch (Throwable ignore) {}
        }

        // Nếu host chưa đo xong width -> post để đo rồi mới load adaptive
        if (host != null && host.getWidth() == 0) {
            host.post(() -> {
                if (!ActivityChecks.isAlive(activity)) return;
                try {
                    // If the width is still 0 at this point, getAdaptiveSize falls back to the
                    // screen width.
                    AdSize size = getAdaptiveSize(host);
                    view.loadAd(new BannerAdRequest.Builder(adUnit, size).build(), adLoadCallback);
                } catch (Error oom) {
                    BannerLogger.w("LOAD AdMob STD OOM loadAd (post) idx=" + index);
                    ready.remove(index);
                    cb.onFinished("ADMOB_STD:" + index, false);
                } catch (Throwable ex) {
                    BannerLogger.w("LOAD AdMob STD EX loadAd (post) idx=" + index);
                    ready.remove(index);
                    cb.onFinished("ADMOB_STD:" + index, false);
                }
            });
            return;
        }

        try {
            // host may be null here; the size then comes from the screen width.
            AdSize size = getAdaptiveSize(host);
            view.loadAd(new BannerAdRequest.Builder(adUnit, size).build(), adLoadCallback);
        } catch (Error oom) {
            BannerLogger.w("LOAD AdMob STD OOM loadAd idx=" + index);
            ready.remove(index);
            cb.onFinished("ADMOB_STD:" + index, false);
        } catch (Throwable ex) {
            BannerLogger.w("LOAD AdMob STD EX loadAd idx=" + index);
            ready.remove(index);
            cb.onFinished("ADMOB_STD:" + index, false);
        }
    }

    private AdSize getAdaptiveSize(ViewGroup host) {
        // Tính anchored adaptive theo width khả dụng của host (hoặc màn hình nếu chưa có)
        int widthPx = (host != null && host.getWidth() > 0)
                ? host.getWidth()
                : activity.getResources().getDisplayMetrics().widthPixels;

        // Pixels become dp by dividing by density; 1080 px at density 2.75 gives 392.7, truncated
        // to 392. The max below keeps the result at least 1 for a zero or tiny width.
        int densityWidth = (int)(widthPx / activity.getResources().getDisplayMetrics().density);
        // Đảm bảo densityWidth ≥ 1
        densityWidth = Math.max(1, densityWidth);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, densityWidth);
    }
}

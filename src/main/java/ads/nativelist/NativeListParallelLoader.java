/*
 * Keeps a pool of up to four native ads in fixed slots and hands them out either as a snapshot
 * list or one at a time by pop. `init` posts one load per slot to the main-thread handler, with a
 * growing delay. Each load builds a request and hands it to NativeAdLoader. A successful ad is
 * reposted to the main thread, given a paid-revenue callback that reports to Singular, and stored
 * in its slot. The `ads` and `loaded` slot arrays are shared between loader callbacks and callers
 * and are read and written under `lock`. The `destroyed` flag, together with clearing the handler
 * queue, makes pending and late results get discarded.
 */
package ads.nativelist;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.libraries.ads.mobile.sdk.common.AdValue;
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;
import com.google.android.libraries.ads.mobile.sdk.common.VideoOptions;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdEventCallback;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdLoader;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdLoaderCallback;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdRequest;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularAdData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads a small pool of native ads with staggered requests and reports
 * their paid revenue to Singular in the currency the ad network gives.
 */
public final class NativeListParallelLoader {
    private static final String TAG = "NativeListParallel";

    /**
     * Sets the length of every per-slot array and the number of loads `init` schedules.
     */
    private static final int POOL_SIZE = 4;
    private static final long DEFAULT_STAGGER_MS = 150L;

    private final WeakReference<Activity> activityRef;
    private final Handler main;

    /**
     * The constructor fills only slot 0. A slot whose id is null, blank or one of the rejected
     * values in isValidId is skipped when its load runs.
     */
    private final String[] adUnitIds = new String[POOL_SIZE];
    private final NativeAdRequest[] requests = new NativeAdRequest[POOL_SIZE];

    private final NativeAd[] ads = new NativeAd[POOL_SIZE];
    private final boolean[] loaded = new boolean[POOL_SIZE];
    private final Object lock = new Object();

    private long staggerMs = DEFAULT_STAGGER_MS;
    /**
     * Volatile so that checks in posted runnables and loader callbacks see a `destroy` call made
     * on another thread.
     */
    private volatile boolean destroyed = false;

    public NativeListParallelLoader(Activity activity, String firstAdUnit) {
        this.activityRef = new WeakReference<>(activity);
        this.main = new Handler(Looper.getMainLooper());
        this.adUnitIds[0] = firstAdUnit;
    }

    public void setStaggerMs(long ms) {
        // Negative values are clamped to 0, which makes every load post immediately. This only
        // affects `init` calls made afterwards.
        this.staggerMs = Math.max(0, ms);
    }

    /** Starts loading; each request is scheduled with an incremental delay. */
    public void init() {
        if (destroyed) return;
        for (int i = 0; i < POOL_SIZE; i++) {
            final int idx = i;
            // Slot i is posted after staggerMs * i. With the default of 150 ms, the delays are 0,
            // 150, 300 and 450 ms.
            main.postDelayed(() -> safeLoadOne(idx), staggerMs * i);
        }
    }

    /** Returns a snapshot of currently loaded native ads (may be empty). */
    public List<NativeAd> getNativeAdsList() {
        synchronized (lock) {
            // Returns a new list, so later pops or reloads do not change a list that was already
            // handed out. The ads in it are the same objects still held in the slots.
            List<NativeAd> out = new ArrayList<>(POOL_SIZE);
            for (NativeAd ad : ads) {
                if (ad != null) out.add(ad);
            }
            return out;
        }
    }

    /** Pops the first available NativeAd and clears it from the slot (no auto-reload). */
    public NativeAd popFirst() {
        // Scans slots from index 0 and takes the lowest non-empty one. The popped slot stays empty
        // until a later load fills it, and the caller now owns the returned ad.
        synchronized (lock) {
            for (int i = 0; i < ads.length; i++) {
                if (ads[i] != null) {
                    NativeAd out = ads[i];
                    ads[i] = null;
                    loaded[i] = false;
                    return out;
                }
            }
            return null;
        }
    }

    public boolean hasAnyLoaded() {
        synchronized (lock) {
            for (NativeAd ad : ads) if (ad != null) return true;
            return false;
        }
    }

    /** Destroys all ads and cancels pending loads. */
    public void destroy() {
        destroyed = true;
        // Passing null removes every pending runnable on this handler, so loads not yet started
        // and queued `onLoaded` deliveries are both cancelled. A load already in flight can still
        // call back, and `onLoaded` then destroys its ad.
        main.removeCallbacksAndMessages(null);
        synchronized (lock) {
            for (int i = 0; i < ads.length; i++) {
                safeDestroy(ads[i]);
                ads[i] = null;
                loaded[i] = false;
                requests[i] = null; // drop the request reference
            }
        }
    }

    /** Convenience to reload the whole pool (destroy then re-init). */
    public void reloadAll() {
        destroy();
        // The flag is reset only after `destroy` has cleared the queue, so the loads posted by
        // `init` are not cancelled along with the old ones.
        destroyed = false;
        init();
    }

    // ---------------- internals ----------------

    private void safeLoadOne(int idx) {
        // Checked again at run time because the runnable may have been queued before `destroy`.
        if (destroyed) return;

        // Guard against dead/finishing Activity
        Activity ctx = activityRef.get();
        if (!isActivityAlive(ctx)) {
            Log.w(TAG, "Activity is not alive; abort load idx=" + idx);
            return;
        }

        // Nothing is reserved for the slot when its id is rejected, so that slot stays empty until
        // its id changes and a new load runs.
        String unitId = adUnitIds[idx];
        if (!isValidId(unitId)) {
            Log.d(TAG, "Ad unit invalid/empty for idx=" + idx);
            return;
        }

        // Video in these ads starts muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdRequest request = new NativeAdRequest.Builder(
                unitId,
                Collections.singletonList(NativeAd.NativeAdType.NATIVE)
        ).setVideoOptions(videoOptions).build();

        // The success path reposts to the main looper, so `onLoaded` runs on the same thread as
        // the flag checks and `destroy`. The failure path only clears the slot's flag and logs,
        // with no retry.
        NativeAdLoaderCallback cb = new NativeAdLoaderCallback() {
            @Override
            public void onNativeAdLoaded(NativeAd ad) {
                // Ensure delivery on main thread
                new Handler(Looper.getMainLooper()).post(() -> onLoaded(idx, ad));
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                synchronized (lock) {
                    loaded[idx] = false;
                }
                Log.w(TAG, "Failed idx=" + idx + " code=" + error.getCode() + " msg=" + error.getMessage());
            }
        };

        // The flag is reset under lock before the load starts. Until a new ad arrives, an earlier
        // ad in this slot is kept in `ads`.
        synchronized (lock) {
            requests[idx] = request; // keep a reference to the request
            loaded[idx] = false;
        }

        NativeAdLoader.load(request, cb);
    }

    private void onLoaded(int idx, NativeAd ad) {
        // An ad that arrives after `destroy` is destroyed here instead of stored, so no slot holds
        // an ad after the loader is torn down.
        if (destroyed) {
            Log.d(TAG, "Destroyed before deliver; disposing idx=" + idx);
            safeDestroy(ad);
            return;
        }

        // Context might have died; avoid storing ads for dead UI
        Activity ctx = activityRef.get();
        if (!isActivityAlive(ctx)) {
            Log.w(TAG, "Activity died post-load; destroying ad idx=" + idx);
            safeDestroy(ad);
            return;
        }

        // Report paid revenue to Singular
        try {
            // If attaching the revenue callback throws, the ad is still stored below; only revenue
            // reporting for that ad is lost.
            ad.setAdEventCallback(new NativeAdEventCallback() {
                @Override
                public void onAdPaid(AdValue adValue) {
                    try {
                        // Converts micros to currency units, so 25000 micros becomes 0.025.
                        double revenue = adValue.getValueMicros() / 1E06;

                        String cur = adValue.getCurrencyCode();
                        // A missing or empty currency code is reported as USD.
                        if (cur == null || cur.isEmpty()) cur = "USD";

                        Singular.adRevenue(new SingularAdData("AdMob", cur, revenue));
                        Log.d("reportRevenue", "Native list -> net=AdMob, cur=" + cur + ", rev=" + revenue + ", idx=" + idx);
                    } catch (Throwable t) {
                        Log.w("reportRevenue", "Native list revenue report error (idx=" + idx + "): " + t);
                    }
                }
            });
        } catch (Throwable t) {
            Log.w("reportRevenue", "NativeList setOnPaidEventListener error (idx=" + idx + "): " + t);
        }

        // Any ad already in the slot is destroyed before it is overwritten, so a repeated load for
        // the same slot does not leave the old ad alive.
        synchronized (lock) {
            // Destroy any previous ad in this slot before replacing
            safeDestroy(ads[idx]);
            ads[idx] = ad;
            loaded[idx] = true;
        }
        Log.d(TAG, "Native loaded idx=" + idx);
    }

    private boolean isValidId(String id) {
        // An id counts as valid only when it is non-null and non-blank after trimming, and is
        // neither "x" nor "XXX" in any letter case.
        if (id == null) return false;
        String s = id.trim();
        if (s.isEmpty()) return false;
        // treat placeholders as invalid
        return !"x".equalsIgnoreCase(s) && !"XXX".equalsIgnoreCase(s);
    }

    private static boolean isActivityAlive(Activity act) {
        if (act == null) return false;
        if (act.isFinishing()) return false;
        // An activity counts as usable only while it is neither finishing nor destroyed. A
        // garbage-collected reference also fails, because the null check comes first.
        return !act.isDestroyed();
    }

    private static void safeDestroy(NativeAd ad) {
        if (ad == null) return;
        // Anything thrown by destroy is logged and swallowed, so the loops in `destroy` and
        // `onLoaded` go on past a failing ad.
        try {
            ad.destroy();
        } catch (Throwable t) {
            Log.w(TAG, "NativeAd.destroy() threw", t);
        }
    }
}

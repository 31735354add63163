/*
 * Keeps at most one prefetched app-open ad, shows it on an activity only when a series of time and
 * state guards all pass, and reports its paid events as revenue through Singular. prefetch starts
 * a load behind a 2 s throttle, a loading flag and an age check. showIfAvailable checks the show
 * throttle, the chain cooldown, the external FullscreenBlocker, the post-fullscreen cooldown and
 * ad availability, then claims the showing flag and calls show. Show-time callbacks post their
 * state changes to the main looper, clear the held ad after dismissal or failure, and start the
 * next prefetch.
 */
package ads.appopen;

import ads.utils.ActivityChecks;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.libraries.ads.mobile.sdk.appopen.AppOpenAd;
import com.google.android.libraries.ads.mobile.sdk.appopen.AppOpenAdEventCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.AdValue;
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError;
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularAdData;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class AppOpenAdManager {

    private static final String TAG = "AppOpen";

    // Max age of prefetched AppOpen to show (guard against stale)
    private static final long AD_EXPIRY_MS = 240_000L; // 4 min

    // Anti-spam / chain guards
    private static final long LOAD_THROTTLE_MS = 2000;
    /**
     * Every show attempt is stamped before the other checks, so even a skipped one restarts this
     * window; for example, attempts at 1000 ms and 2500 ms let only the first get past the
     * throttle.
     */
    private static final long SHOW_THROTTLE_MS = 2000;
    private static final long START_CHAIN_COOLDOWN_MS = 6000; // treat as start of app-open chain
    private static final long POST_ANY_FULLSCREEN_COOLDOWN_MS = 3000; // short cool-off after ANY fullscreen closes

    private final Application app;
    private final String adUnitId;

    /**
     * The held ad and its load time together decide isAdAvailable, and every dismissal, failure
     * and throw path clears both.
     */
    private volatile AppOpenAd appOpenAd;
    private volatile long loadTimeMs = 0;

    /**
     * showing is claimed by compareAndSet in showIfAvailable and released on dismissal, show
     * failure or a thrown error; loading blocks a second concurrent load and is released by either
     * load callback or by a thrown load call.
     */
    private final AtomicBoolean showing = new AtomicBoolean(false);
    private final AtomicBoolean loading = new AtomicBoolean(false);

    /**
     * Throttle stamps are advanced with compareAndSet, so when two callers read the same previous
     * value only one of them proceeds.
     */
    private final AtomicLong lastLoadAttemptAtMs = new AtomicLong(0);
    private final AtomicLong lastShowAttemptAtMs = new AtomicLong(0);

    // When any fullscreen (e.g., Interstitial) closes, we won't show immediately
    private volatile long lastAnyFullscreenClosedAtMs = 0;

    // Time the last app-open ad was shown or dismissed
    private volatile long lastShownAtMs = 0;

    /**
     * Optional; while it is null, the check for other fullscreen content is skipped.
     */
    private volatile FullscreenBlocker fullscreenBlocker;

    public interface FullscreenBlocker {
        boolean isAnyFullscreenShowing();
    }

    public AppOpenAdManager(Application app, String adUnitId) {
        this.app = app;
        this.adUnitId = adUnitId;
    }

    public void setFullscreenBlocker(FullscreenBlocker fb) {
        this.fullscreenBlocker = fb;
    }

    // === External notifiers ===
    public void notifyFullscreenClosed() {
        // Starts the 3 s window in which showIfAvailable refuses to show; the manager also calls
        // this itself after its own ad closes or fails.
        lastAnyFullscreenClosedAtMs = System.currentTimeMillis();
    }

    // === Getters ===
    public boolean wasJustShown() {
        // Measured from the last shown or dismissed callback; while lastShownAtMs is still 0 this
        // is false for any real clock value.
        return System.currentTimeMillis() - lastShownAtMs < START_CHAIN_COOLDOWN_MS;
    }

    public boolean isShowing() {
        return showing.get();
    }

    // === Preload ===
    public void prefetch() {
        if (adUnitId == null || adUnitId.isEmpty()) return;

        long now = System.currentTimeMillis();
        long last = lastLoadAttemptAtMs.get();
        // The stamp is taken before the availability check, so a call that finds a fresh ad
        // already held still blocks further prefetch calls for 2 s.
        if (now - last < LOAD_THROTTLE_MS) return;
        if (!lastLoadAttemptAtMs.compareAndSet(last, now)) return;

        if (isAdAvailable()) return;
        // Only one load runs at a time; the flag is cleared in both load callbacks and in the
        // catch below.
        if (!loading.compareAndSet(false, true)) return;

        try {
            AdLoadCallback<AppOpenAd> cb = new AdLoadCallback<AppOpenAd>() {
                @Override public void onAdLoaded(AppOpenAd ad) {
                    appOpenAd = ad;
                    // The ad counts as fresh for 240 s from this moment; an ad loaded at t = 0 is
                    // available until t = 239 999 ms.
                    loadTimeMs = System.currentTimeMillis();
                    loading.set(false);

                    try {
                        // Paid events can arrive before any show; showIfAvailable later replaces
                        // this callback with one that also forwards paid events.
                        ad.setAdEventCallback(new AppOpenAdEventCallback() {
                            @Override
                            public void onAdPaid(AdValue value) {
                                onPaid(value);
                            }
                        });
                    } catch (Throwable t) {
                        Log.w(TAG, "setOnPaidEventListener error: " + t);
                    }

                    Log.d(TAG, "Loaded");
                }

                @Override public void onAdFailedToLoad(LoadAdError error) {
                    loading.set(false);
                    appOpenAd = null;
                    loadTimeMs = 0;
                    Log.w(TAG, "Load failed: " + error);
                }
            };

            // The result arrives later through cb; a synchronous throw goes to the catch, which
            // resets the same state a load failure does.
            AppOpenAd.load(
                new AdRequest.Builder(adUnitId).build(),
                cb
            );
        } catch (Throwable t) {
            loading.set(false);
            appOpenAd = null;
            loadTimeMs = 0;
            Log.w(TAG, "Load threw: " + t);
        }
    }

    // === Show ===
    public void showIfAvailable(Activity activity) {
        if (!ActivityChecks.isAlive(activity)) return;

        long now = System.currentTimeMillis();
        long last = lastShowAttemptAtMs.get();
        if (now - last < SHOW_THROTTLE_MS) return;
        if (!lastShowAttemptAtMs.compareAndSet(last, now)) return;

        // Refuses a second app-open ad within 6 s of the last shown or dismissed event.
        if (wasJustShown()) {
            Log.d(TAG, "Skip: chain cooldown");
            return;
        }

        FullscreenBlocker fb = this.fullscreenBlocker;
        if (fb != null && fb.isAnyFullscreenShowing()) {
            Log.d(TAG, "Skip: other fullscreen active");
            return;
        }
        if (now - lastAnyFullscreenClosedAtMs < POST_ANY_FULLSCREEN_COOLDOWN_MS) {
            Log.d(TAG, "Skip: post-fullscreen cooldown");
            return;
        }

        // A missing or expired ad triggers a load instead of a show, so nothing appears on this
        // call.
        if (!isAdAvailable()) {
            prefetch();
            return;
        }

        if (!showing.compareAndSet(false, true)) {
            Log.d(TAG, "Already showing");
            return;
        }

        // The field is read once into a local so the callbacks and show act on one instance; it
        // may have been cleared since isAdAvailable, and in that case the claimed flag is
        // released.
        final AppOpenAd ad = appOpenAd;
        if (ad == null) {
            showing.set(false);
            prefetch();
            return;
        }

        try {
            // The callbacks post to the main looper, so field updates and the follow-up prefetch
            // run on the UI thread.
            Handler main = new Handler(Looper.getMainLooper());
            AppOpenAdEventCallback cb = new AppOpenAdEventCallback() {
                @Override
                public void onAdPaid(AdValue value) {
                    onPaid(value);
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    main.post(() -> {
                        // Starts the 6 s wasJustShown cooldown while the ad is still on screen.
                        lastShownAtMs = System.currentTimeMillis();
                        Log.d(TAG, "Shown");
                    });
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    main.post(() -> {
                        // Stamping again at dismissal makes the cooldown run 6 s from close.
                        // Clearing the ad forces a fresh load, and notifyFullscreenClosed adds the
                        // 3 s post-fullscreen wait. The prefetch here returns early if a load
                        // attempt was made within the last 2 s.
                        lastShownAtMs = System.currentTimeMillis();
                        appOpenAd = null;
                        loadTimeMs = 0;
                        showing.set(false);
                        notifyFullscreenClosed();
                        prefetch();
                        Log.d(TAG, "Dismissed");
                    });
                }

                @Override
                public void onAdFailedToShowFullScreenContent(FullScreenContentError error) {
                    main.post(() -> {
                        appOpenAd = null;
                        loadTimeMs = 0;
                        showing.set(false);
                        notifyFullscreenClosed();
                        prefetch();
                        Log.w(TAG, "Show failed: " + error);
                    });
                }
            };
            ad.setAdEventCallback(cb);
        } catch (Throwable t) {
            // If the callback cannot be attached, the ad is dropped without being shown, using the
            // same reset as a show failure.
            appOpenAd = null;
            loadTimeMs = 0;
            showing.set(false);
            notifyFullscreenClosed();
            prefetch();
            Log.w(TAG, "Callback set threw: " + t);
            return;
        }

        try {
            ad.show(activity);
        } catch (Throwable t) {
            // A throwing show gets the same reset as a reported show failure, so the showing flag
            // is never left set.
            appOpenAd = null;
            loadTimeMs = 0;
            showing.set(false);
            notifyFullscreenClosed();
            prefetch();
            Log.w(TAG, "Show threw: " + t);
        }
    }

    // === Paid/revenue ===
    private void onPaid(AdValue v) {
        try {
            // Micros become currency units; for example, 1 500 000 micros becomes 1.5.
            double revenue = v.getValueMicros() / 1_000_000d;
            String currency = v.getCurrencyCode();
            reportRevenue("AdMob", currency, revenue);
        } catch (Throwable t) {
            Log.w(TAG, "PaidEvent error: " + t);
        }
    }

    private void reportRevenue(String adNetwork, String currency, double revenue) {
        try {
            // A missing or empty currency code falls back to USD before the event is sent.
            if (currency == null || currency.isEmpty()) currency = "USD";
            Singular.adRevenue(new SingularAdData(adNetwork, currency, revenue));
            Log.d("reportRevenue", "AppOpenRevenue -> net=" + adNetwork + ", cur=" + currency + ", rev=" + revenue);
        } catch (Throwable t) {
            Log.w("reportRevenue", "AppOpen revenue report error: " + t);
        }
    }

    // === Helpers ===
    private boolean isAdAvailable() {
        if (appOpenAd == null) return false;
        return (System.currentTimeMillis() - loadTimeMs) < AD_EXPIRY_MS;
    }

    /**
     * Clears the ad, both flags and both throttle stamps, so the next prefetch or show is not held
     * back by earlier attempts; lastShownAtMs and lastAnyFullscreenClosedAtMs keep their values.
     */
    public void destroy() {
        appOpenAd = null;
        loadTimeMs = 0;
        showing.set(false);
        loading.set(false);
        lastLoadAttemptAtMs.set(0);
        lastShowAttemptAtMs.set(0);
    }
}

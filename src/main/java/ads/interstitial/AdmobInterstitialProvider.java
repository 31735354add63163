/*
 * Keeps AdMob interstitial ads in numbered slots, one slot per entry of
 * adIds.standardInterstitials, and shows them on the held activity. Loads put ads into loadedAds
 * through SDK callbacks that ui runs on the main thread. show picks the requested slot or falls
 * back to any loaded one, attaches event callbacks, then shows it; a dismissed or failed ad is
 * removed and its slot reloaded at once. All methods share three concurrent maps keyed by slot
 * index (loadedAds, lastLoad, inflight). trimToSize and destroy drop that state, so a load
 * finishing later finds no inflight flag and discards its ad.
 */
package ads.interstitial;

import ads.AdIds;
import ads.model.InterstitialType;
import ads.utils.ActivityChecks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.AdValue;
import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError;
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAd;
import com.google.android.libraries.ads.mobile.sdk.interstitial.InterstitialAdEventCallback;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class AdmobInterstitialProvider {

    /**
     * Each supplier is read on every call rather than cached, so a change takes effect on the next
     * call.
     */
    interface BoolSupplier { boolean get(); }

    /**
     * Receives the network name, the currency code, and the value in whole currency units, already
     * converted from micros.
     */
    interface RevenueReporter {
        void report(String network, String currencyCode, double valueCurrency);
    }

    /**
     * Receives the interstitial type, always STANDARD in this class, and the slot index.
     */
    interface Callback2 {
        void call(InterstitialType type, Integer index);
    }

    private final Activity activity;
    private final AdIds adIds;

    private final BoolSupplier enabled;
    /**
     * Only loadIfNeeded consults this; the reloads after a dismiss or failure call loadOneIfNeeded
     * directly and ignore it.
     */
    private final BoolSupplier shouldDeferLoads;

    private final Callback2 onShown;
    private final Callback2 onClosed;
    private final Callback2 onFailed;

    private final RevenueReporter revenue;

    /**
     * An ad is removed as soon as it reports showing, dismissal or failure, so canAttempt turns
     * false while it is on screen.
     */
    private final Map<Integer, InterstitialAd> loadedAds = new ConcurrentHashMap<>();
    /**
     * Time in milliseconds of the latest load request per slot; a missing entry counts as 0, so a
     * first load passes any realistic interval.
     */
    private final Map<Integer, Long> lastLoad = new ConcurrentHashMap<>();
    /**
     * Marks slots with a request outstanding; add returning false blocks duplicate requests, and
     * the flag also decides whether a finished load is kept.
     */
    private final Set<Integer> inflight = ConcurrentHashMap.newKeySet();

    AdmobInterstitialProvider(
            Activity activity,
            AdIds adIds,
            BoolSupplier enabled,
            BoolSupplier shouldDeferLoads,
            Callback2 onShown,
            Callback2 onClosed,
            Callback2 onFailed,
            RevenueReporter revenue
    ) {
        this.activity = activity;
        this.adIds = adIds;

        this.enabled = enabled;
        this.shouldDeferLoads = shouldDeferLoads;

        this.onShown = onShown;
        this.onClosed = onClosed;
        this.onFailed = onFailed;

        this.revenue = revenue;
    }

    /**
     * With an index, only that slot counts; with null, any loaded slot does. Values are copied to
     * a list before iterating.
     */
    boolean canAttempt(Integer adIndex) {
        if (!enabled.get()) return false;
        if (adIndex != null) return loadedAds.get(adIndex) != null;
        for (InterstitialAd ad : new ArrayList<>(loadedAds.values())) if (ad != null) return true;
        return false;
    }

    /**
     * A requested but empty slot does not fail the call; another loaded ad is shown instead, and
     * the callbacks report that ad's own key.
     */
    boolean show(Integer adIndex) {
        if (!enabled.get() || loadedAds.isEmpty()) return false;

        Map.Entry<Integer, InterstitialAd> entry = null;

        if (adIndex != null) {
            InterstitialAd ad = loadedAds.get(adIndex);
            if (ad != null) entry = new AbstractMap.SimpleEntry<>(adIndex, ad);
        }

        // Requested slot not loaded (or none requested): fall back to any loaded ad
        if (entry == null) {
            for (Map.Entry<Integer, InterstitialAd> e : new ArrayList<>(loadedAds.entrySet())) {
                if (e.getValue() != null) { entry = e; break; }
            }
        }

        if (entry == null) return false;

        // Unboxed once so the lambdas capture an int and the bound checks compare plain ints.
        final int key = entry.getKey();
        final InterstitialAd ad = entry.getValue();

        // Wire revenue + lifecycle callbacks
        try {
            ad.setAdEventCallback(new InterstitialAdEventCallback() {
                @Override
                public void onAdClicked() { }

                @Override
                public void onAdPaid(AdValue value) {
                    // Converts micros to currency units, e.g. 25000 micros gives 0.025; zero or
                    // negative amounts are not reported.
                    double amount = value.getValueMicros() / 1_000_000d;
                    String currency = value.getCurrencyCode();
                    if (amount > 0d) {
                        try { revenue.report("AdMob", currency, amount); } catch (Throwable ignored) { }
                    }
                }

                @Override
                public void onAdImpression() { }

                @Override
                public void onAdShowedFullScreenContent() {
                    ui(() -> {
                        loadedAds.remove(key);
                        try { onShown.call(InterstitialType.STANDARD, key); } catch (Throwable ignored) {}
                    });
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    ui(() -> {
                        loadedAds.remove(key);
                        try { onClosed.call(InterstitialType.STANDARD, key); } catch (Throwable ignored) {}

                        // Slots past the current id list, e.g. left over after the list shrank,
                        // are not reloaded; 0L skips the throttle so the slot refills at once.
                        if (key < adIds.standardInterstitials.size()) {
                            loadOneIfNeeded(key, 0L);
                        }
                    });
                }

                @Override
                public void onAdFailedToShowFullScreenContent(FullScreenContentError adError) {
                    ui(() -> {
                        loadedAds.remove(key);
                        try { onFailed.call(InterstitialType.STANDARD, key); } catch (Throwable ignored) {}

                        if (key < adIds.standardInterstitials.size()) {
                            loadOneIfNeeded(key, 0L);
                        }
                    });
                }
            });
        } catch (Throwable ignored) { }

        // Callbacks are attached before showing so no show event is missed; if attaching throws,
        // the ad is still shown without them.
        try {
            // When the activity is not alive the ad stays in loadedAds, so a later call can still
            // show it.
            if (!ActivityChecks.isAlive(activity)) return false;
            if (ad == null) return false;
            ad.show(activity);
            return true;
        } catch (Throwable t) {
            // failsafe remove + recover
            loadedAds.remove(key);
            try { onFailed.call(InterstitialType.STANDARD, key); } catch (Throwable ignored) {}
            if (key < adIds.standardInterstitials.size()) {
                loadOneIfNeeded(key, 0L);
            }
            return false;
        }
    }

    /**
     * Same test as canAttempt(null) but without the enabled check.
     */
    boolean hasAnyLoaded() {
        for (InterstitialAd ad : new ArrayList<>(loadedAds.values())) if (ad != null) return true;
        return false;
    }

    /**
     * Null means every slot of the id list; an index means that slot only.
     */
    void loadIfNeeded(Integer adIndex, long loadMinIntervalMs) {
        if (!enabled.get()) return;
        if (!ActivityChecks.isAlive(activity)) return;
        if (shouldDeferLoads.get()) return;

        if (adIndex == null) {
            for (int i = 0; i < adIds.standardInterstitials.size(); i++) {
                loadOneIfNeeded(i, loadMinIntervalMs);
            }
        } else {
            loadOneIfNeeded(adIndex, loadMinIntervalMs);
        }
    }

    /**
     * Checks run from cheapest to the request. Throttle example: interval 30000, last 100000, now
     * 120000 gives 20000 < 30000, so nothing loads.
     */
    private void loadOneIfNeeded(int index, long loadMinIntervalMs) {
        if (!enabled.get()) return;
        if (index < 0 || index >= adIds.standardInterstitials.size()) return;

        String id = adIds.standardInterstitials.get(index);
        if (id == null || id.isEmpty()) return;

        if (loadedAds.get(index) != null) return;

        long now = System.currentTimeMillis();
        long last = lastLoad.get(index) == null ? 0L : lastLoad.get(index);
        if (now - last < loadMinIntervalMs) return;
        // The timestamp is stored only after the inflight flag is won, and at request time, so a
        // failed load also throttles the next try.
        if (!inflight.add(index)) return;
        lastLoad.put(index, now);

        try {
            AdRequest req = new AdRequest.Builder(id).build();
            InterstitialAd.load(req, new AdLoadCallback<InterstitialAd>() {
                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    ui(() -> {
                        // No flag left means trimToSize or destroy dropped the slot meanwhile.
                        if (!inflight.remove(index)) return;
                        // A discarded result leaves neither an ad nor a flag in the slot, so a
                        // later load may retry it.
                        if (!enabled.get()) return;
                        if (!ActivityChecks.isAlive(activity)) return;
                        loadedAds.put(index, ad);
                    });
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    ui(() -> {
                        // Clearing the flag lets the next loadIfNeeded retry, still subject to the
                        // interval; onFailed reports load failures as well as show failures.
                        inflight.remove(index);
                        loadedAds.remove(index);
                        try { onFailed.call(InterstitialType.STANDARD, index); } catch (Throwable ignored) {}
                    });
                }
            });
        } catch (Throwable t) {
            // A synchronous throw clears the flag but keeps lastLoad, so the interval still
            // applies; onFailed is not called on this path.
            inflight.remove(index);
            loadedAds.remove(index);
        }
    }

    /* ---------------- Debug helpers ---------------- */

    void debugLoad(Integer adIndex) {
        // Skips the enabled, defer and interval checks that loadIfNeeded applies.
        if (!ActivityChecks.isAlive(activity)) return;

        if (adIndex != null) {
            debugLoadOne(adIndex);
        } else {
            for (int i = 0; i < adIds.standardInterstitials.size(); i++) {
                debugLoadOne(i);
            }
        }
    }

    private void debugLoadOne(int index) {
        if (index < 0 || index >= adIds.standardInterstitials.size()) return;

        String id = adIds.standardInterstitials.get(index);
        if (id == null || id.isEmpty()) return;

        if (loadedAds.get(index) != null) return;
        if (inflight.contains(index)) return;
        if (!inflight.add(index)) return;
        // Recording the time means normal loads are throttled after a debug load too.
        lastLoad.put(index, System.currentTimeMillis());

        try {
            AdRequest req = new AdRequest.Builder(id).build();
            InterstitialAd.load(req, new AdLoadCallback<InterstitialAd>() {
                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    ui(() -> {
                        if (!inflight.remove(index)) return;
                        loadedAds.put(index, ad);
                    });
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    ui(() -> {
                        inflight.remove(index);
                        loadedAds.remove(index);
                    });
                }
            });
        } catch (Throwable t) {
            // Only the flag is cleared here, unlike loadOneIfNeeded.
            inflight.remove(index);
        }
    }

    /**
     * Like canAttempt but ignores the enabled supplier.
     */
    boolean debugCanAttempt(Integer adIndex) {
        if (adIndex != null) return loadedAds.get(adIndex) != null;
        for (InterstitialAd ad : new ArrayList<>(loadedAds.values())) if (ad != null) return true;
        return false;
    }

    /**
     * With an index there is no fallback to another slot; the attached callbacks neither reload
     * the slot nor report revenue through RevenueReporter.
     */
    boolean debugShow(Integer adIndex) {
        if (loadedAds.isEmpty()) return false;

        Map.Entry<Integer, InterstitialAd> entry;
        if (adIndex == null) {
            entry = null;
            for (Map.Entry<Integer, InterstitialAd> e : new ArrayList<>(loadedAds.entrySet())) {
                if (e.getValue() != null) { entry = e; break; }
            }
        } else {
            InterstitialAd ad = loadedAds.get(adIndex);
            if (ad == null) return false;
            entry = new AbstractMap.SimpleEntry<>(adIndex, ad);
        }

        if (entry == null) return false;

        final int key = entry.getKey();
        final InterstitialAd ad = entry.getValue();

        try {
            ad.setAdEventCallback(new InterstitialAdEventCallback() {
                @Override public void onAdClicked() {}
                @Override public void onAdImpression() {}

                @Override
                public void onAdShowedFullScreenContent() {
                    ui(() -> {
                        loadedAds.remove(key);
                        try { onShown.call(InterstitialType.STANDARD, key); } catch (Throwable ignored) {}
                    });
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    ui(() -> {
                        loadedAds.remove(key);
                        try { onClosed.call(InterstitialType.STANDARD, key); } catch (Throwable ignored) {}
                    });
                }

                @Override
                public void onAdFailedToShowFullScreenContent(FullScreenContentError adError) {
                    ui(() -> {
                        loadedAds.remove(key);
                        try { onFailed.call(InterstitialType.STANDARD, key); } catch (Throwable ignored) {}
                    });
                }
            });
        } catch (Throwable ignored) {}

        try {
            if (!ActivityChecks.isAlive(activity)) return false;
            ad.show(activity);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Runs inline when already on the main thread, otherwise posts, so a callback from a
     * background thread runs later than the caller returns.
     */
    private void ui(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Keeps slots below standardSize, e.g. size 2 keeps 0 and 1; clearing inflight for the rest
     * makes their pending loads drop their results.
     */
    void trimToSize(int standardSize) {
        try { loadedAds.keySet().removeIf(k -> k != null && k >= standardSize); } catch (Throwable ignored) {}
        try { lastLoad.keySet().removeIf(k -> k != null && k >= standardSize); } catch (Throwable ignored) {}
        try { inflight.removeIf(k -> k != null && k >= standardSize); } catch (Throwable ignored) {}
    }

    /**
     * Pending loads discard their ads afterwards because their inflight flags are gone; no method
     * is called on the dropped ads.
     */
    void destroy() {
        loadedAds.clear();
        inflight.clear();
        lastLoad.clear();
    }
}

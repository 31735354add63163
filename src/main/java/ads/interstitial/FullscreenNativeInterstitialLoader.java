/*
 * Loads AdMob native ads into numbered slots, each tied to a unit id, and shows one at a time as a
 * fullscreen dialog over an activity. Every load goes through internalLoad, which marks the slot
 * in the inflight set. The SDK callbacks then move to the UI thread and either store the ad in
 * loadedAds or empty the slot, and notify the optional listener. Showing takes the ad out of
 * loadedAds, inflates and fills the layout, and routes paid events to the reporter or to the
 * Singular plus Firebase fallback; the ad is destroyed when the dialog closes. Nothing reloads on
 * its own, so callers must request a new load after each show.
 */
package ads.interstitial;

import ads.utils.FirebaseRevenueReporter;
import ads.utils.FullscreenAdDialog;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.libraries.ads.mobile.sdk.common.AdChoicesPlacement;
import com.google.android.libraries.ads.mobile.sdk.common.AdValue;
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;
import com.google.android.libraries.ads.mobile.sdk.common.VideoOptions;
import com.google.android.libraries.ads.mobile.sdk.nativead.MediaView;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdEventCallback;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdLoader;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdLoaderCallback;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdRequest;
import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAdView;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularAdData;
import com.unity3d.player.R;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * AdMob Native (Fullscreen)
 * ✅ Carga Native para muchos unitIds (index <-> unitId)
 * ✅ Muestra en la Activity indicada (dialog overlay)
 * ✅ Revenue paid-event: si recibes RevenueReporter lo usa; de lo contrario hace fallback a Singular + Firebase
 * ✅ Tolerante a OOM/errores con try/catch en carga y render
 */
public final class FullscreenNativeInterstitialLoader {

    /**
     * Receives the network name "AdMob", the currency code as read from AdValue, and revenue in
     * currency units converted from micros; only positive amounts reach it.
     */
    public interface RevenueReporter {
        void report(String adNetwork, String currencyCode, double revenue);
    }

    /**
     * The load callbacks arrive through UI-thread posts, except the failure that internalLoad
     * reports from its own catch blocks on the caller's thread; onAdDisplayed follows a successful
     * dialog.show and onAdClosed comes from the dismiss listener.
     */
    public interface AdDisplayListener {
        void onAdLoaded(@Nullable String unitId, int index);
        void onAdFailedToLoad(@Nullable String unitId, int index);
        void onAdDisplayed(@Nullable String unitId);
        void onAdClosed(@Nullable String unitId);
    }

    /**
     * Serves as the default host for showByIndex, as the thread target for runOnUiThread in load
     * callbacks, and as the source of the application context for Firebase reporting.
     */
    private final Activity activity;
    @Nullable private final RevenueReporter revenueReporter;
    /**
     * Volatile so that a listener set from one thread is seen by the callbacks running on the UI
     * thread.
     */
    @Nullable private volatile AdDisplayListener listener;

    /**
     * With no reporter, every paid event goes to reportRevenueFallback.
     */
    @Deprecated
    public FullscreenNativeInterstitialLoader(@NonNull Activity activity) {
        this.activity = activity;
        this.revenueReporter = null;
    }

    public FullscreenNativeInterstitialLoader(@NonNull Activity activity, @Nullable RevenueReporter reporter) {
        this.activity = activity;
        this.revenueReporter = reporter;
    }

    public void setAdDisplayListener(@Nullable AdDisplayListener l) { this.listener = l; }

    // === Estado ===
    private final Map<String, Integer> unitToIndex = new ConcurrentHashMap<>();
    /**
     * Kept in step with unitToIndex by loadAdByIndex and loadAds; registering one unit id under a
     * new index leaves the old index still mapped here, e.g. (0,"a") then (1,"a") gives {0:a, 1:a}
     * but only a->1.
     */
    private final Map<Integer, String> indexToUnit = new ConcurrentHashMap<>();
    /**
     * Holds at most one ready ad per slot; an ad leaves when it is shown, replaced by a newer
     * load, dropped on a failed reload, or cleared by destroyAllAds.
     */
    private final Map<Integer, NativeAd> loadedAds = new ConcurrentHashMap<>();
    /**
     * Slots with a request pending; a load callback only accepts its result if it can remove the
     * slot from here.
     */
    private final Set<Integer> inflight = ConcurrentHashMap.newKeySet();
    /**
     * Filled by loadAds and emptied by drainLoads within the same call.
     */
    private final Queue<Integer> pendingLoads = new ArrayDeque<>();

    // ====== API de carga ======

    public void loadAdByIndex(int index, @Nullable String unitId) {
        // Negative indexes and null or empty ids are ignored silently; the mappings are stored
        // before loading so that loadAd and the show methods can resolve the slot.
        if (index < 0 || unitId == null || unitId.isEmpty()) return;
        indexToUnit.put(index, unitId);
        unitToIndex.put(unitId, index);
        internalLoad(index, unitId);
    }

    /**
     * Each slot index is the position in the list, and skipped entries still use up their
     * position, e.g. ["a", null, "b"] maps a->0 and b->2.
     */
    public void loadAds(@Nullable List<String> unitIds) {
        if (unitIds == null) return;
        for (int i = 0; i < unitIds.size(); i++) {
            String u = unitIds.get(i);
            if (u == null || u.isEmpty()) continue;
            indexToUnit.put(i, u);
            unitToIndex.put(u, i);
            enqueueLoad(i, u);
        }
        // Only starts the requests one after another; each load completes asynchronously.
        drainLoads();
    }

    /**
     * Works only for ids already registered by loadAdByIndex or loadAds; an unknown id is logged
     * and nothing loads.
     */
    public void loadAd(@Nullable String unitId) {
        Integer idx = resolveIndexForUnitId(unitId);
        if (idx == null) { Log.w("NativeLoader", "loadAd() unknown unitId mapping: " + unitId); return; }
        internalLoad(idx, unitId);
    }

    // ====== Consultas & Show ======

    public boolean hasAnyAdLoaded() { return !loadedAds.isEmpty(); }
    public boolean hasLoadedIndex(int index) { return loadedAds.containsKey(index); }
    /**
     * Returns null for a null or unregistered unit id.
     */
    @Nullable public Integer resolveIndexForUnitId(@Nullable String unitId) { return unitId == null ? null : unitToIndex.get(unitId); }

    /** Muestra el primero disponible siguiendo el orden de prioridad. False si no hay ninguno. */
    public boolean showFirstAvailableAdInOrder(@Nullable List<String> unitIds) {
        // First pass follows the caller's priority order; if none of those slots is ready, a
        // sorted TreeMap copy picks the lowest loaded index. The result of that single showByIndex
        // call is returned without trying other slots.
        if (unitIds == null || unitIds.isEmpty()) return false;
        for (String u : unitIds) {
            Integer idx = resolveIndexForUnitId(u);
            if (idx != null && loadedAds.containsKey(idx)) return showByIndex(idx);
        }
        for (Map.Entry<Integer, NativeAd> e : new TreeMap<>(loadedAds).entrySet()) {
            if (e.getValue() != null) return showByIndex(e.getKey());
        }
        return false;
    }

    /** Muestra por índice (como “slot”). */
    public boolean showByIndex(int index) {
        return showByIndexOnActivity(index, activity);
    }

    /**
     * ✅ Muestra el ad sobre la Activity indicada.
     */
    public boolean showByIndexOnActivity(int index, @NonNull Activity hostActivity) {
        // The ad stays in loadedAds until step 3, so an inflate failure returns false and leaves
        // it available for another attempt.
        NativeAd ad = loadedAds.get(index);
        if (ad == null) return false;

        // Listener callbacks receive "<unknown>" when the slot has no unit id mapped.
        final String unitId = (indexToUnit.get(index) != null) ? indexToUnit.get(index) : "<unknown>";

        // === 1) INFLAR ===
        final View rootView;
        try {
            LayoutInflater inflater = LayoutInflater.from(hostActivity);
            // Inflated with no parent because the dialog supplies the container.
            rootView = inflater.inflate(R.layout.native_fullscreen_interstitial, null, false);
        } catch (Error oom) {
            Log.w("NativeLoader", "showByIndexOnActivity OOM inflate idx=" + index);
            return false;
        } catch (Throwable inf) {
            Log.w("NativeLoader", "showByIndexOnActivity inflate error: " + inf);
            return false;
        }

        final NativeAdView nativeAdView = rootView.findViewById(R.id.native_unified_ad_wrap);

        // === 2) POBLAR ===
        try {
            // A failure while filling the view is only logged; the dialog is still shown with
            // whatever was filled.
            populateAdView(ad, nativeAdView);
        } catch (Throwable pv) {
            Log.w("NativeLoader", "populateAdView error: " + pv);
        }

        // === 3) DIALOG ===
        // The ad leaves its slot once it goes on screen, so a reload of the slot meanwhile keeps
        // its own ad and destroys neither.
        loadedAds.remove(index);
        final FullscreenAdDialog dialog = new FullscreenAdDialog(hostActivity, rootView);
        dialog.setCancelable(true);
        // Closing the dialog always destroys the shown ad. Nothing here reloads the slot, so the
        // caller must request a new load.
        dialog.setOnDismissListener(d -> {
            try { ad.destroy(); } catch (Throwable ignore) {}
            // The two-argument remove clears the slot only if it still holds this ad, so a newer
            // ad loaded into the slot meanwhile is kept.
            loadedAds.remove(index, ad);
            if (listener != null) listener.onAdClosed(unitId);
        });

        // The close button is optional in the layout; without it the dialog closes only by cancel,
        // since it is cancelable.
        View xBtn = rootView.findViewById(R.id.x_button);
        if (xBtn != null) xBtn.setOnClickListener(v -> { try { dialog.dismiss(); } catch (Throwable ignore) {} });

        // === 4) Revenue ===
        try {
            // Set before dialog.show so that a paid event raised by the impression is caught.
            ad.setAdEventCallback(new NativeAdEventCallback() {
                @Override
                public void onAdPaid(AdValue value) {
                    try {
                        // Micros to currency units, e.g. 1_500 micros becomes 0.0015; zero or
                        // negative values are not reported.
                        double revenue = value.getValueMicros() / 1_000_000.0;
                        String currency = value.getCurrencyCode();
                        if (revenue <= 0) return;

                        if (revenueReporter != null) {
                            revenueReporter.report("AdMob", currency, revenue);
                        } else {
                            reportRevenueFallback("AdMob", currency, revenue);
                        }
                    } catch (Throwable re) {
                        Log.w("reportRevenue", "Native onPaidEvent error: " + re);
                    }
                }
            });
        } catch (Throwable ne) {
            Log.w("reportRevenue", "setOnPaidEventListener error: " + ne);
        }

        // === 5) SHOW ===
        try {
            dialog.show();
        } catch (Throwable showErr) {
            Log.w("NativeLoader", "Show error: " + showErr);
            // On a show failure the ad is destroyed and false is returned, with no listener
            // callback.
            try { ad.destroy(); } catch (Throwable ignore) {}
            loadedAds.remove(index);
            return false;
        }

        if (listener != null) listener.onAdDisplayed(unitId);
        return true;
    }

    /**
     * Iterates a snapshot copy before clearing. Clearing inflight makes any response still pending
     * destroy its ad on arrival, and the id mappings are kept so loadAd still works afterwards.
     */
    public void destroyAllAds() {
        for (NativeAd ad : new ArrayList<>(loadedAds.values())) {
            try { ad.destroy(); } catch (Throwable ignore) {}
        }
        loadedAds.clear();
        inflight.clear();
        pendingLoads.clear();
    }

    // ====== Helpers internos ======

    private void enqueueLoad(int index, @Nullable String unitId) {
        if (index < 0 || unitId == null || unitId.isEmpty()) return;
        pendingLoads.offer(index);
    }

    private void drainLoads() {
        while (!pendingLoads.isEmpty()) {
            Integer idx = pendingLoads.poll();
            if (idx == null) continue;
            // The unit id is read back from indexToUnit, and the entry is skipped if that mapping
            // is missing.
            String uid = indexToUnit.get(idx);
            if (uid == null) continue;
            internalLoad(idx, uid);
        }
    }

    private void internalLoad(int idx, @NonNull String id) {
        // A second request for a slot already in flight is dropped without any listener callback.
        if (inflight.contains(idx)) return;
        inflight.add(idx);

        try {
            NativeAdRequest request;
            try {
                // Requests only the NATIVE format, with AdChoices in the top-right corner and
                // video starting muted.
                request = new NativeAdRequest.Builder(
                        id,
                        Collections.singletonList(NativeAd.NativeAdType.NATIVE)
                )
                        .setAdChoicesPlacement(AdChoicesPlacement.TOP_RIGHT)
                        .setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build())
                        .build();
            } catch (Error oom) {
                // An Error while building the request releases the slot and reports a failure
                // before any request is sent.
                inflight.remove(idx);
                if (listener != null) listener.onAdFailedToLoad(id, idx);
                Log.w("NativeLoader", "internalLoad OOM building AdLoader idx=" + idx);
                return;
            }

            NativeAdLoader.load(request, new NativeAdLoaderCallback() {
                @Override public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
                    // The SDK callback is moved onto the UI thread so that slot state changes and
                    // listener calls happen there.
                    activity.runOnUiThread(() -> {
                        // Si ya no está en vuelo (p. ej. destroyAllAds), el ad se descarta
                        if (!inflight.remove(idx)) { try { nativeAd.destroy(); } catch (Throwable ignore) {} return; }
                        // A newer ad replaces the ready one in the slot, and the replaced ad is
                        // destroyed so only the newest remains.
                        NativeAd previous = loadedAds.put(idx, nativeAd);
                        if (previous != null) { try { previous.destroy(); } catch (Throwable ignore) {} }
                        if (listener != null) listener.onAdLoaded(id, idx);
                        Log.d("NativeLoader", "✅ Native loaded idx=" + idx + " id=" + id);
                    });
                }
                @Override public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                    activity.runOnUiThread(() -> {
                        // Ignored when the slot is no longer in flight; otherwise any earlier
                        // ready ad in the slot is also removed and destroyed, leaving the slot
                        // empty.
                        if (inflight.remove(idx)) {
                            NativeAd old = loadedAds.remove(idx);
                            if (old != null) { try { old.destroy(); } catch (Throwable ignore) {} }
                            if (listener != null) listener.onAdFailedToLoad(id, idx);
                            // NO_FILL is logged at debug level and other codes as warnings with
                            // their message.
                            if (adError.getCode() == LoadAdError.ErrorCode.NO_FILL)
                                Log.d("NativeLoader", "❌ Native fail idx=" + idx + " code=NO_FILL (no fill/test) id=" + id);
                            else
                                Log.w("NativeLoader", "❌ Native fail idx=" + idx + " code=" + adError.getCode() + " msg=" + adError.getMessage());
                        }
                    });
                }
            });

            Log.d("NativeLoader", "⏫ Native request idx=" + idx + " id=" + id);
        } catch (Throwable e) {
            // Any other throwable while starting the load gets the same cleanup as a failed load,
            // but it runs on the caller's thread.
            inflight.remove(idx);
            NativeAd oldNative = loadedAds.remove(idx);
            if (oldNative != null) { try { oldNative.destroy(); } catch (Throwable ignore) {} }
            if (listener != null) listener.onAdFailedToLoad(id, idx);
            Log.w("NativeLoader", "Native load exception idx=" + idx + " id=" + id + " err=" + e);
        }
    }

    /**
     * Each asset view is optional: text assets bind only to TextViews and the icon only to an
     * ImageView, and a missing asset hides its view.
     */
    private void populateAdView(@NonNull NativeAd ad, @NonNull NativeAdView adView) {
        View headlineView = adView.findViewById(R.id.ad_headline);
        if (headlineView instanceof TextView) {
            TextView hv = (TextView) headlineView;
            adView.setHeadlineView(hv);
            if (ad.getHeadline() != null) {
                hv.setText(ad.getHeadline());
                hv.setVisibility(View.VISIBLE);
            } else {
                hv.setVisibility(View.GONE);
            }
        }

        View bodyView = adView.findViewById(R.id.ad_body);
        if (bodyView instanceof TextView) {
            TextView bv = (TextView) bodyView;
            adView.setBodyView(bv);
            if (ad.getBody() != null) {
                bv.setText(ad.getBody());
                bv.setVisibility(View.VISIBLE);
            } else {
                bv.setVisibility(View.GONE);
            }
        }

        View ctaView = adView.findViewById(R.id.ad_call_to_action);
        // The call-to-action view is registered whatever its type, but its text is set only when
        // it is a TextView.
        if (ctaView != null) {
            adView.setCallToActionView(ctaView);
            if (ctaView instanceof TextView) {
                TextView ctv = (TextView) ctaView;
                if (ad.getCallToAction() != null) {
                    ctv.setText(ad.getCallToAction());
                    ctaView.setVisibility(View.VISIBLE);
                } else {
                    ctaView.setVisibility(View.GONE);
                }
            } else {
                ctaView.setVisibility(ad.getCallToAction() != null ? View.VISIBLE : View.GONE);
            }
        }

        MediaView mediaView = adView.findViewById(R.id.media_view);
        if (mediaView != null) {
            try {
                // Shown only when the ad has media content; an exception while reading it hides
                // the view.
                mediaView.setVisibility(ad.getMediaContent() != null ? View.VISIBLE : View.GONE);
            } catch (Throwable ignore) {
                mediaView.setVisibility(View.GONE);
            }
        }

        View iconView = adView.findViewById(R.id.ad_icon);
        if (iconView instanceof ImageView) {
            ImageView iv = (ImageView) iconView;
            adView.setIconView(iv);
            if (ad.getIcon() != null && ad.getIcon().getDrawable() != null) {
                iv.setImageDrawable(ad.getIcon().getDrawable());
                iv.setVisibility(View.VISIBLE);
            } else {
                iv.setVisibility(View.GONE);
            }
        }

        // registerNativeAd receives the MediaView only when it is visible, and null otherwise.
        MediaView mediaViewOrNull = (mediaView != null && mediaView.getVisibility() == View.VISIBLE) ? mediaView : null;
        adView.registerNativeAd(ad, mediaViewOrNull);
    }

    private void reportRevenueFallback(String network, String currencyCode, double revenue) {
        // A missing or empty currency defaults to "USD"; Singular and Firebase are called
        // separately, so a failure in one does not stop the other.
        String cur = (currencyCode == null || currencyCode.isEmpty()) ? "USD" : currencyCode;
        try {
            Singular.adRevenue(new SingularAdData(network, cur, revenue));
        } catch (Throwable se) {
            Log.w("reportRevenue", "Native Singular revenue error: " + se);
        }
        try {
            // Firebase gets "AdMob" as both platform and network, the format "INTERSTITIAL" and a
            // null fifth argument.
            FirebaseRevenueReporter.reportAdImpression(
                    activity.getApplicationContext(),
                    "AdMob",
                    network,
                    "INTERSTITIAL",
                    null,
                    cur,
                    revenue
            );
        } catch (Throwable fe) {
            Log.w("reportRevenue", "Native Firebase revenue error: " + fe);
        }
        Log.d("reportRevenue", "Native revenue (fallback) -> net=" + network + ", cur=" + cur + ", rev=" + revenue);
    }
}

/*
 * Loads native ads into numbered slots keyed by ad unit id and shows one at a time as a
 * full-screen dialog. Loading runs from loadAdByIndex or loadAds through internalLoad.
 * internalLoad marks a slot inflight and stores the ad in loadedAds when the SDK answers on the UI
 * thread. The gen counter lets bumpGen and destroyAll cancel answers that are still on the way.
 * Showing takes the ad out of loadedAds, binds it into an inflated layout, reports paid events to
 * the reporter and destroys the ad when the dialog is dismissed. The unit maps stay filled until
 * destroyAll, so ids keep resolving to slots after their ads are shown.
 */
package ads.rewarded;

import ads.utils.ActivityChecks;
import ads.utils.FullscreenAdDialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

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

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

public final class FullscreenRewardedNativeLoader {
    /**
     * onAdLoaded fires inside the UI-thread load callback after the ad is stored, onAdDisplayed
     * fires after the dialog shows, and onAdClosed fires on dismiss.
     */
    public interface AdDisplayListener {
        void onAdLoaded(String unitId, int index);
        void onAdDisplayed(String unitId);
        void onAdClosed(String unitId);
    }

    private final Activity activity;
    private final RewardedPaidReporter paid;
    /**
     * May be null; each call site reads it and checks it before calling.
     */
    private AdDisplayListener listener;

    /**
     * Two-way mapping between unit id and slot index, written by both load methods and cleared
     * only by destroyAll. If one id is registered at two indexes, unitToIndex keeps the last one
     * while indexToUnit keeps both.
     */
    private final Map<String,Integer> unitToIndex = new HashMap<>();
    private final Map<Integer,String> indexToUnit = new HashMap<>();
    /**
     * At most one ready ad per slot. Ads here belong to the loader and are destroyed whenever they
     * are dropped or replaced.
     */
    private final Map<Integer,NativeAd> loadedAds = new HashMap<>();
    /**
     * Slots whose request was sent but whose answer has not been applied yet. An answer counts
     * only if it can still remove its index from this set.
     */
    private final Set<Integer> inflight = new HashSet<>();
    /**
     * Filled by loadAds and emptied straight away by drainLoads in the same call.
     */
    private final Queue<Integer> pendingLoads = new ArrayDeque<>();
    /** Bumped when loads are reset; an answer from an older generation is dropped. */
    private int gen;

    public FullscreenRewardedNativeLoader(Activity activity, RewardedPaidReporter paid) {
        this.activity = activity;
        this.paid = paid;
    }

    /** Сбрасывает текущие загрузки: ответы уже запущенных запросов будут отброшены. */
    public void bumpGen() {
        // Ready ads in loadedAds are kept, and only requests on the way are cancelled. Because
        // inflight is cleared, a slot can start a fresh request at once.
        gen++;
        inflight.clear();
        pendingLoads.clear();
    }

    public void setAdDisplayListener(AdDisplayListener l) { this.listener = l; }

    // ---------- LOADING ----------
    public void loadAdByIndex(int index, String adUnitId) {
        // Negative indexes and null or empty ids are ignored, and no load is started.
        if (index < 0 || adUnitId == null || adUnitId.isEmpty()) return;
        indexToUnit.put(index, adUnitId);
        unitToIndex.put(adUnitId, index);
        // internalLoad may still skip, for example when the slot is inflight or already holds an
        // ad.
        internalLoad(index, adUnitId);
    }

    public void loadAds(List<String> unitIds) {
        if (unitIds == null) return;
        // The list position becomes the slot index. For ["a", "", "b"], slots 0 and 2 load and
        // slot 1 is skipped. Mappings from earlier calls are not cleared.
        for (int i = 0; i < unitIds.size(); i++) {
            String id = unitIds.get(i);
            if (id == null || id.isEmpty()) continue;
            indexToUnit.put(i, id);
            unitToIndex.put(id, i);
            enqueueLoad(i);
        }
        drainLoads();
    }

    public boolean hasAnyAdLoaded() { return !loadedAds.isEmpty(); }
    public boolean hasLoadedIndex(int index) { return loadedAds.containsKey(index); }
    /**
     * Returns null for an id that was never registered.
     */
    public Integer resolveIndexForUnitId(String unitId) { return unitToIndex.get(unitId); }

    // ---------- SHOW ----------
    public boolean showFirstAvailableAdInOrder(List<String> preferredUnitIds) {
        if (preferredUnitIds == null || preferredUnitIds.isEmpty()) return false;

        // The first preferred id with a ready ad wins. Its show result is returned as is, so if
        // that show fails no other id is tried.
        for (String id : preferredUnitIds) {
            Integer idx = unitToIndex.get(id);
            if (idx != null && loadedAds.containsKey(idx)) {
                return showByIndex(idx);
            }
        }
        // Fallback that shows any ready ad. HashMap iteration order decides which slot is picked,
        // not preferredUnitIds.
        for (Map.Entry<Integer, NativeAd> e : loadedAds.entrySet()) {
            if (e.getValue() != null) {
                return showByIndex(e.getKey());
            }
        }
        return false;
    }

    /**
     * Same search as showFirstAvailableAdInOrder, but the dialog is built on act. Loading still
     * uses the constructor's activity.
     */
    public boolean showFirstAvailableOnActivity(List<String> preferredUnitIds, Activity act) {
        if (preferredUnitIds == null || preferredUnitIds.isEmpty()) return false;

        for (String id : preferredUnitIds) {
            Integer idx = unitToIndex.get(id);
            if (idx != null && loadedAds.containsKey(idx)) {
                return showByIndexOnActivity(idx, act);
            }
        }
        for (Map.Entry<Integer, NativeAd> e : loadedAds.entrySet()) {
            if (e.getValue() != null) {
                return showByIndexOnActivity(e.getKey(), act);
            }
        }
        return false;
    }

    public boolean showByIndex(int index) {
        return showByIndexOnActivity(index, activity);
    }

    public boolean showByIndexOnActivity(int index, Activity act) {
        NativeAd ad = loadedAds.get(index);
        if (ad == null) return false;
        // This name goes to listener callbacks and paid reports; "<unknown>" is used when the
        // index has no mapping.
        String unit = indexToUnit.get(index) != null ? indexToUnit.get(index) : "<unknown>";

        // ── Inflate на контексте act ───────────────────────────────
        View view;
        try {
            // Both failure branches return false before the ad leaves loadedAds, so the ad stays
            // available for a later show.
            view = LayoutInflater.from(act).inflate(
                    com.unity3d.player.R.layout.native_fullscreen_interstitial, null, false);
        } catch (Error oom) {
            Log.w("NativeRwdLoader", "showByIndexOnActivity OOM inflate idx=" + index);
            return false;
        } catch (Throwable t) {
            Log.w("NativeRwdLoader", "showByIndexOnActivity inflate error: " + t);
            return false;
        }

        NativeAdView adView = view.findViewById(com.unity3d.player.R.id.native_unified_ad_wrap);
        // If binding throws, the dialog is still shown with whatever fields were filled before the
        // failure.
        try { populateAdView(ad, adView); } catch (Throwable ignored) {}

        // ── Создаем модальное окно на контексте act ──
        // The ad leaves its slot once it goes on screen, so it is shown in one dialog only.
        loadedAds.remove(index);
        final FullscreenAdDialog dlg = new FullscreenAdDialog(act, view);
        dlg.setCancelable(true);

        // Destroys the shown ad; it runs for the close button and, since the dialog is
        // cancelable, for back as well. An ad loaded into the slot meanwhile stays.
        dlg.setOnDismissListener(d -> {
            try { ad.destroy(); } catch (Throwable ignored) {}
            loadedAds.remove(index, ad);
            AdDisplayListener l = listener;
            if (l != null) l.onAdClosed(unit);
        });

        // fullscreen окно
        Window w = dlg.getWindow();
        if (w != null) {
            // The opaque black background and the full-size layout make the dialog cover the whole
            // screen.
            w.setBackgroundDrawable(new ColorDrawable(0xFF000000));
            w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }

        // Закрытие по кнопке #x_button
        View xBtn = view.findViewById(com.unity3d.player.R.id.x_button);
        if (xBtn != null) {
            // dismiss goes through the dismiss listener above, so the ad is destroyed and
            // onAdClosed fires.
            xBtn.setOnClickListener(v -> { try { dlg.dismiss(); } catch (Throwable ignored) {} });
        }

        // Платежи
        try {
            ad.setAdEventCallback(new NativeAdEventCallback() {
                @Override
                public void onAdPaid(AdValue adValue) {
                    try {
                        // Converts micros to whole currency units, e.g. 1_500_000 micros gives
                        // 1.5. Zero or negative values are not reported, and "AdMob" is passed as
                        // the network name.
                        double v = adValue.getValueMicros() / 1_000_000.0;
                        String code = adValue.getCurrencyCode();
                        if (paid != null && v > 0) paid.onPaid("AdMob", code, v, unit);
                    } catch (Throwable ignored) {}
                }
            });
        } catch (Throwable ignored) {}

        try {
            // On failure the ad, already out of loadedAds, is destroyed and false is returned
            // without calling onAdDisplayed.
            dlg.show();
        } catch (Throwable t) {
            // Если не удалось показать окно — освобождаем рекламу и выходим
            try { ad.destroy(); } catch (Throwable ignored) {}
            loadedAds.remove(index);
            return false;
        }

        AdDisplayListener l = listener;
        if (l != null) l.onAdDisplayed(unit);
        return true;
    }

    public void destroyAll() {
        // Iterates a copy of the values, then clears every map, set and queue. Bumping gen makes
        // any answer still on the way destroy its ad when it arrives.
        for (NativeAd ad : new ArrayList<>(loadedAds.values())) {
            try { ad.destroy(); } catch (Throwable ignored) {}
        }
        loadedAds.clear();
        gen++;
        inflight.clear();
        pendingLoads.clear();
        unitToIndex.clear();
        indexToUnit.clear();
    }

    // ---------- LOADER HELPERS ----------
    private void enqueueLoad(int index) { pendingLoads.offer(index); }

    private void drainLoads() {
        // Queued indexes are passed to internalLoad in list order. An index without a unit mapping
        // is dropped.
        while (!pendingLoads.isEmpty()) {
            Integer idx = pendingLoads.poll();
            if (idx == null) continue;
            String unit = indexToUnit.get(idx);
            if (unit == null) continue;
            internalLoad(idx, unit);
        }
    }

    private void internalLoad(int idx, String id) {
        // Checks the constructor's activity, not one passed to a show method. A skipped slot is
        // not marked inflight, so a later call can retry it.
        if (!ActivityChecks.isAlive(activity)) {
            Log.d("NativeRwdLoader", "internalLoad[" + idx + "] SKIP activity dead");
            return;
        }
        // Skips a slot that already has a request pending or an ad waiting. A slot reloads only
        // once its ad has gone on screen or its show failed.
        if (inflight.contains(idx))  {
            Log.d("NativeRwdLoader", "internalLoad[" + idx + "] SKIP already inflight");
            return;
        }
        if (loadedAds.containsKey(idx)) {
            Log.d("NativeRwdLoader", "internalLoad[" + idx + "] SKIP already loaded");
            return;
        }

        inflight.add(idx);
        // The generation at send time, compared when the answer arrives.
        final int g = gen;
        Log.d("NativeRwdLoader", "internalLoad[" + idx + "] START unitId=" + id);

        try {
            NativeAdRequest request;
            try {
                // Asks for the NATIVE type only, with the AdChoices icon at the top right and
                // video starting muted.
                request = new NativeAdRequest.Builder(
                        id,
                        Collections.singletonList(NativeAd.NativeAdType.NATIVE)
                )
                        .setAdChoicesPlacement(AdChoicesPlacement.TOP_RIGHT)
                        .setVideoOptions(new VideoOptions.Builder()
                                .setStartMuted(true)
                                .build())
                        .build();
            } catch (Error oom) {
                // Unmarks the slot so a later load can retry it.
                inflight.remove(idx);
                Log.w("NativeRwdLoader", "internalLoad OOM building AdLoader idx=" + idx);
                return;
            }

            NativeAdLoader.load(request, new NativeAdLoaderCallback() {
                @Override
                public void onNativeAdLoaded(NativeAd nativeAd) {
                    // The callback moves onto the activity's UI thread before it touches
                    // loadedAds, inflight or the listener.
                    activity.runOnUiThread(() -> {
                        Log.d("NativeRwdLoader", "internalLoad[" + idx + "] forNativeAd callback, inflight.contains=" + inflight.contains(idx));
                        // The generation and the inflight set work as a cancel marker. If bumpGen
                        // or destroyAll reset loads since this request, the late ad is destroyed
                        // so it is neither stored nor leaked.
                        if (g != gen || !inflight.remove(idx)) {
                            Log.d("NativeRwdLoader", "internalLoad[" + idx + "] DISCARD (bumpGen cleared inflight)");
                            try { nativeAd.destroy(); } catch (Throwable ignored) {}
                            return;
                        }
                        // put returns any ad that was already in the slot, and that ad is
                        // destroyed so it is not leaked.
                        NativeAd prev = loadedAds.put(idx, nativeAd);
                        if (prev != null) { try { prev.destroy(); } catch (Throwable ignored) {} }
                        Log.d("NativeRwdLoader", "internalLoad[" + idx + "] LOADED OK, loadedAds.size=" + loadedAds.size());
                        if (listener != null) listener.onAdLoaded(id, idx);
                    });
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    activity.runOnUiThread(() -> {
                        Log.d("NativeRwdLoader", "internalLoad[" + idx + "] FAILED code=" + adError.getCode() + " msg=" + adError.getMessage());
                        // A failure is applied only if the request is still current. It frees the
                        // slot for a new request and removes and destroys any ad held there.
                        if (g == gen && inflight.remove(idx)) {
                            NativeAd old = loadedAds.remove(idx);
                            if (old != null) { try { old.destroy(); } catch (Throwable ignored) {} }
                        }
                    });
                }
            });

        } catch (Throwable t) {
            // Any throw while starting the load is handled like a failure: the slot is freed and
            // any ad in it is destroyed.
            inflight.remove(idx);
            NativeAd old = loadedAds.remove(idx);
            if (old != null) { try { old.destroy(); } catch (Throwable ignored) {} }
        }
    }

    /**
     * Each asset view is bound only if the layout holds it with the expected type. Assets the ad
     * lacks are hidden with GONE rather than left showing layout defaults.
     */
    private void populateAdView(NativeAd nativeAd, NativeAdView adView) {
        View headlineView = adView.findViewById(com.unity3d.player.R.id.ad_headline);
        if (headlineView instanceof TextView) {
            TextView tv = (TextView) headlineView;
            adView.setHeadlineView(tv);
            if (nativeAd.getHeadline() != null) { tv.setText(nativeAd.getHeadline()); tv.setVisibility(View.VISIBLE); }
            else tv.setVisibility(View.GONE);
        }

        View bodyView = adView.findViewById(com.unity3d.player.R.id.ad_body);
        if (bodyView instanceof TextView) {
            TextView tv = (TextView) bodyView;
            adView.setBodyView(tv);
            if (nativeAd.getBody() != null) { tv.setText(nativeAd.getBody()); tv.setVisibility(View.VISIBLE); }
            else tv.setVisibility(View.GONE);
        }

        View ctaView = adView.findViewById(com.unity3d.player.R.id.ad_call_to_action);
        if (ctaView != null) {
            adView.setCallToActionView(ctaView);
            if (ctaView instanceof TextView) {
                TextView tv = (TextView) ctaView;
                if (nativeAd.getCallToAction() != null) { tv.setText(nativeAd.getCallToAction()); ctaView.setVisibility(View.VISIBLE); }
                else ctaView.setVisibility(View.GONE);
            } else {
                // A call-to-action view that is not a TextView gets no text and is only shown or
                // hidden.
                ctaView.setVisibility(nativeAd.getCallToAction() != null ? View.VISIBLE : View.GONE);
            }
        }

        MediaView mediaView = adView.findViewById(com.unity3d.player.R.id.media_view);
        if (mediaView != null) {
            // The media view is visible only when the ad has media content; any error while
            // checking hides it.
            try { mediaView.setVisibility(nativeAd.getMediaContent() != null ? View.VISIBLE : View.GONE); }
            catch (Throwable t) { mediaView.setVisibility(View.GONE); }
        }

        View iconView = adView.findViewById(com.unity3d.player.R.id.ad_icon);
        if (iconView instanceof ImageView) {
            ImageView iv = (ImageView) iconView;
            adView.setIconView(iv);
            if (nativeAd.getIcon() != null && nativeAd.getIcon().getDrawable() != null) {
                iv.setImageDrawable(nativeAd.getIcon().getDrawable());
                iv.setVisibility(View.VISIBLE);
            } else iv.setVisibility(View.GONE);
        }

        // Registers the ad with the view. The media view is passed only while visible, so an ad
        // without media registers with null.
        adView.registerNativeAd(nativeAd,
                mediaView != null && mediaView.getVisibility() == View.VISIBLE ? mediaView : null);
    }
}

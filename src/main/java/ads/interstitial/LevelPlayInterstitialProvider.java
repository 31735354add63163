/*
 * Keeps one LevelPlay interstitial per slot index, modelled on LevelPlayRewardedProvider without the
 * reward tokens: the slot index is the position of the unit id in the list given to loadAll, a slot
 * reloads after every close or display failure, and shown, closed, failed and clicked are reported
 * with the slot index. Revenue of a display goes to the reporter, labelled USD.
 */
package ads.interstitial;

import ads.model.InterstitialType;
import ads.utils.ActivityChecks;

import android.app.Activity;
import android.util.Log;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class LevelPlayInterstitialProvider {

    private final Activity activity;
    private final AdmobInterstitialProvider.Callback2 onShown, onClosed, onFailed, onClicked;
    private final AdmobInterstitialProvider.RevenueReporter revenue;
    private volatile boolean enabled = true;

    private final Map<Integer, LevelPlayInterstitialAd> ads = new ConcurrentHashMap<>();
    private final Set<Integer> inflight = ConcurrentHashMap.newKeySet();
    private final Set<Integer> ready = ConcurrentHashMap.newKeySet();

    LevelPlayInterstitialProvider(Activity activity,
                                  AdmobInterstitialProvider.Callback2 onShown,
                                  AdmobInterstitialProvider.Callback2 onClosed,
                                  AdmobInterstitialProvider.Callback2 onFailed,
                                  AdmobInterstitialProvider.Callback2 onClicked,
                                  AdmobInterstitialProvider.RevenueReporter revenue) {
        this.activity = activity;
        this.onShown = onShown;
        this.onClosed = onClosed;
        this.onFailed = onFailed;
        this.onClicked = onClicked;
        this.revenue = revenue;
    }

    void setEnabled(boolean enabled) { this.enabled = enabled; }

    boolean canAttempt(Integer index) {
        return enabled && ActivityChecks.isAlive(activity) && debugCanAttempt(index);
    }

    /** Same answer as canAttempt, without the enabled and activity checks. A null index means any slot. */
    boolean debugCanAttempt(Integer index) {
        return index != null ? ready.contains(index) : !ready.isEmpty();
    }

    /**
     * Shows the ready ad of the slot, or of the lowest ready slot for a null index. It does not
     * check enabled: the orchestrator asks canAttempt first, and its debug show skips that.
     */
    boolean show(Integer index) {
        Integer i = index != null ? index : ready.stream().min(Integer::compare).orElse(null);
        LevelPlayInterstitialAd ad = i != null && ready.contains(i) ? ads.get(i) : null;
        if (ad == null || !ActivityChecks.isAlive(activity)) return false;
        ready.remove(i);
        try {
            ad.showAd(activity);
            return true;
        } catch (Throwable t) {
            Log.w("LPInterstitial", "showAd exception idx=" + i + ": " + t);
            load(i, ad);
            return false;
        }
    }

    /**
     * Drops the slots whose unit id is no longer at their index, then creates and loads a slot for
     * each listed id. Without force, a slot that is ready or loading is left as it is.
     */
    void loadAll(List<String> unitIds, boolean force) {
        ads.entrySet().removeIf(e -> {
            int k = e.getKey();
            if (k < unitIds.size() && e.getValue().getAdUnitId().equals(unitIds.get(k))) return false;
            e.getValue().destroy();
            ready.remove(k);
            inflight.remove(k);
            return true;
        });
        if (!enabled || !ActivityChecks.isAlive(activity)) return;
        for (int i = 0; i < unitIds.size(); i++) {
            String id = unitIds.get(i);
            if (id == null || id.isEmpty()) continue;
            LevelPlayInterstitialAd ad = ads.get(i);
            if (ad == null) ads.put(i, ad = create(i, id));
            else if (!force && (ready.contains(i) || inflight.contains(i))) continue;
            load(i, ad);
        }
    }

    void destroy() {
        for (LevelPlayInterstitialAd ad : ads.values()) ad.destroy();
        ads.clear();
        inflight.clear();
        ready.clear();
    }

    private void load(int i, LevelPlayInterstitialAd ad) {
        ready.remove(i);
        inflight.add(i);
        try { ad.loadAd(); } catch (Throwable t) { inflight.remove(i); }
    }

    private LevelPlayInterstitialAd create(int i, String unitId) {
        final LevelPlayInterstitialAd ad = new LevelPlayInterstitialAd(unitId);
        ad.setListener(new LevelPlayInterstitialAdListener() {
            @Override public void onAdLoaded(LevelPlayAdInfo adInfo) {
                inflight.remove(i);
                ready.add(i);
            }
            @Override public void onAdLoadFailed(LevelPlayAdError error) {
                inflight.remove(i);
                Log.w("LPInterstitial", "LOAD_FAILED idx=" + i + " " + error);
            }
            @Override public void onAdDisplayed(LevelPlayAdInfo adInfo) {
                try { if (adInfo.getRevenue() > 0) revenue.report("LevelPlay", "USD", adInfo.getRevenue()); } catch (Throwable ignored) { }
                call(onShown, i);
            }
            @Override public void onAdDisplayFailed(LevelPlayAdError error, LevelPlayAdInfo adInfo) {
                call(onFailed, i);
                load(i, ad);
            }
            @Override public void onAdClosed(LevelPlayAdInfo adInfo) {
                call(onClosed, i);
                load(i, ad);
            }
            @Override public void onAdClicked(LevelPlayAdInfo adInfo) { call(onClicked, i); }
        });
        return ad;
    }

    private static void call(AdmobInterstitialProvider.Callback2 cb, int i) {
        try { cb.call(InterstitialType.LEVELPLAY, i); } catch (Throwable ignored) { }
    }
}

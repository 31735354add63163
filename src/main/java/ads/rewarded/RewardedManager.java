/*
 * Public facade that forwards every call to a RewardedOrchestrator created in the constructor, so
 * all state and behaviour live in that orchestrator. It also defines RewardedStep, a type with an
 * optional index used as one element of the show pattern, and the CursorMode choices.
 */
package ads.rewarded;

import ads.AdIds;
import ads.crosspromo.CrossPromoRewardedManager;
import ads.interfaces.IAds;
import ads.model.RewardedType;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class RewardedManager {

    private final RewardedOrchestrator core;

    public RewardedManager(Activity activity,
                           AdIds adIds,
                           IAds wrapper,
                           boolean firebaseConfigEnabled,
                           boolean isRewardedUnitTest,
                           boolean admobAppodealMediation) {
        // All constructor flags reach the orchestrator unchanged.
        this.core = new RewardedOrchestrator(activity, adIds, wrapper,
                firebaseConfigEnabled, isRewardedUnitTest, admobAppodealMediation);
    }

    // ===== public API (delegates) =====
    public void init() { core.init(); }
    public void onRemoteConfigUpdated() { core.onRemoteConfigUpdated(); }
    public void triggerLevelPlayReload() { core.triggerLevelPlayReload(); }
    public void setCrossRewarded(CrossPromoRewardedManager cross) { core.setCrossRewarded(cross); }
    public void updateAdIds(AdIds newAdIds, boolean immediatePreload) { core.updateAdIds(newAdIds, immediatePreload); }
    public void showRewarded() { core.showRewarded(); }
    public boolean isRewardedAdAvailable() { return core.isRewardedAdAvailable(); }
    public boolean isShowing() { return core.isShowing(); }
    public void destroy() { core.destroy(); }

    public List<RewardedStep> getPattern() {
        // Returns a fresh list so callers can change it without touching the orchestrator's
        // pattern.
        return new ArrayList<>(core.getPatternList());
    }
    public void showDebugSpecific(RewardedType type,
                                  Integer index,
                                  Activity activity,
                                  Runnable onGranted,
                                  Runnable onClosed,
                                  Runnable onNoFill,
                                  Runnable onAlreadyShowing) {
        core.showDebugSpecific(type, index, activity, onGranted, onClosed, onNoFill, onAlreadyShowing);
    }
    public boolean debugIsAdLoaded(RewardedType type, Integer index) {
        return core.debugIsAdLoaded(type, index);
    }

    /**
     * Unlike getPattern, this returns the orchestrator's result as-is, with no copy made here.
     */
    public List<RewardedStep> getPatternList() { return core.getPatternList(); }

    // ===== simple pattern model =====
    public static final class RewardedStep {
        public final RewardedType type;
        /**
         * A null index means any index of that type. toString shows it as ":*", and a concrete
         * index shows as, for example, ":2".
         */
        public final Integer index;
        public RewardedStep(RewardedType t, Integer i) { this.type = t; this.index = i; }
        public static RewardedStep any(RewardedType t) { return new RewardedStep(t, null); }
        public static RewardedStep of(RewardedType t, int i) { return new RewardedStep(t, i); }
        @Override public String toString() { return type + (index == null ? ":*" : ":" + index); }
    }

    public enum CursorMode { RESTART_EACH_SHOW, ROUND_ROBIN }
}

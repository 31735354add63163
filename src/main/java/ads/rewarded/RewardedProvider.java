package ads.rewarded;

import ads.model.RewardedType;

import java.util.List;

/** One rewarded ad source (LevelPlay, AdMob video, native) as the orchestrator drives it. */
interface RewardedProvider {
    RewardedType type();
    boolean isEnabled();
    /** True when a loaded ad can be shown at index (null = any index). */
    boolean canAttempt(Integer index);
    boolean hasAnyReady();
    /** Shows the ad at index (null = first ready); token ties callbacks to this show. */
    boolean show(Integer index, long token);
    void loadIfNeeded(Integer index);
    void loadAllIfNeeded(List<String> unitIds);
    void destroy();
}

package ads.banner;

import ads.model.BannerType;

/** Banner pattern types shared by BannerPattern, BannerConfigDefaults and RemoteBannerConfig. */
public final class BannerManager {
    private BannerManager() {}

    /** RESTART_EACH_SHOW starts the pattern over on each show; ROUND_ROBIN carries on. */
    public enum CursorMode { RESTART_EACH_SHOW, ROUND_ROBIN }

    /** One pattern step: banner type plus an optional index (null = any index). */
    public static final class BannerStep {
        public final BannerType type;
        public final Integer index;

        public BannerStep(BannerType type, Integer index) {
            this.type = type;
            this.index = index;
        }

        @Override public String toString() { return type + (index == null ? ":*" : ":" + index); }
    }
}

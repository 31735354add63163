package ads.rewarded;

import java.util.Arrays;
import java.util.List;

/** Defaults for the rewarded configuration, used until Remote Config values are applied. */
public final class RewardedConfigDefaults {
    private RewardedConfigDefaults() {}

    public static final boolean ALLOW_STANDARD = true;   // REW_ALLOW_STANDARD
    public static final boolean ALLOW_LEVELPLAY = true;  // REW_ALLOW_LEVELPLAY
    public static final boolean ALLOW_NATIVE = true;     // REW_ENABLED
    public static final boolean CROSS_MODE_ENABLED = true;
    public static final int CROSS_MAX_SHOWS = 99;
    /** Fixed-size list: add or remove throws UnsupportedOperationException. */
    public static final List<String> CROSS_BLOCKED_COUNTRIES = Arrays.asList("GB", "CY", "SI", "UK");
    public static final RewardedManager.CursorMode CURSOR_MODE = RewardedManager.CursorMode.RESTART_EACH_SHOW;
}

package ads.banner;

import java.util.Arrays;
import java.util.List;

/**
 * Holds the banner defaults as static constants. The blocked-country list comes from
 * Arrays.asList, so it is fixed-size: add or remove throws UnsupportedOperationException.
 */
public final class BannerConfigDefaults {

    /** Máximo de espera para a primeira exibição de banner. */
    public static final long FIRST_SHOW_MAX_WAIT_MS = 15_000L;

    /** Intervalo de refresh padrão dos banners. */
    public static final long REFRESH_AFTER_MS = 60_000L;

    /** Permitir inicializar modo Standard. */
    public static final boolean ALLOW_STANDARD = true;

    /** Permitir inicializar modo LevelPlay. */
    public static final boolean ALLOW_LEVELPLAY = true;

    /** Modo cruzado habilitado. */
    public static final boolean CROSS_MODE_ENABLED = true;

    /** Países bloqueados para cross-mode. */
    public static final List<String> CROSS_BLOCKED_COUNTRIES =
            Arrays.asList("GB", "CY", "SI", "UK");

    /** Modo de cursor padrão. */
    public static final BannerManager.CursorMode CURSOR_MODE =
            BannerManager.CursorMode.RESTART_EACH_SHOW;

    /**
     * Private so no instance can be created outside this class.
     */
    private BannerConfigDefaults() {
        // utility
    }
}

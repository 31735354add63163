package ads.interstitial;

import java.util.Arrays;
import java.util.List;

/**
 * Valores por defecto para la configuración de interstitials.
 * Centraliza cooldowns, flags, listas y otros parámetros.
 */
public final class InterstitialConfigDefaults {

    private InterstitialConfigDefaults() {}

    // === Cooldowns ===
    public static final long COOLDOWN_FIRST_SESSION_MS = 20_000L; // 20s primera sesión
    /**
     * Both cooldowns are equal, so the first session gets no special treatment.
     */
    public static final long COOLDOWN_NEXT_SESSIONS_MS = 20_000L;   // 20s siguientes sesiones

    // === Cross Promo ===
    public static final boolean CROSS_MODE_ENABLED   = true; // modo CROSS activo
    public static final int     CROSS_MAX_SHOWS      = 99;   // tope sesión CROSS
    /**
     * With 0, CROSS may show before any real ad has been shown.
     */
    public static final int     CROSS_MIN_REAL_ADS   = 0;    // mínimo real antes de CROSS
    /**
     * Arrays.asList gives a fixed-size list, so add or remove throws
     * UnsupportedOperationException.
     */
    public static final List<String> CROSS_BLOCKED_COUNTRIES =
            Arrays.asList("GB", "CY", "SI", "UK"); // Lista de países bloqueados para CROSS

    // === Flags adicionales ===
    public static final boolean ALLOW_STANDARD = true;        // interstitial estándar activo?
    public static final boolean ALLOW_LEVELPLAY = true;       // LevelPlay interstitial activo?
    public static final long WARMUP_MS = 3_000L;              // warmup inicial

    // === Cursor de patrón ===
    public static final InterstitialManager.CursorMode CURSOR_MODE =
            InterstitialManager.CursorMode.RESTART_EACH_SHOW;
}

package ads.interstitial;

import ads.AdIds;
import ads.crosspromo.CrossPromoInterstitialManager;
import ads.interfaces.IAds;
import ads.model.InterstitialType;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * InterstitialManager
 * -------------------------------------------------------------------------
 * Fachada de la API de interstitials: todos los métodos
 * delegan directamente al InterstitialOrchestrator.
 */
public final class InterstitialManager {

    /** Modos de cursor: controla cómo rotan los ads entre session. */
    public enum CursorMode {
        /**
         * The pattern position goes back to the start after every show.
         */
        RESTART_EACH_SHOW,      // reinicia patrón en cada show
        /**
         * The pattern position carries over, so the next show resumes where the previous one
         * stopped.
         */
        ROUND_ROBIN             // continúa la rotación entre shows
    }

    /** Paso individual del patrón lógico: tipo de ad + índice opcional. */
    public static final class InterstitialStep {
        public final InterstitialType type;
        /**
         * A null index means any index of that type. toString prints "TYPE:*", or "TYPE:2" for
         * index 2.
         */
        public final Integer index;

        public InterstitialStep(InterstitialType type, Integer index) {
            this.type = type;
            this.index = index;
        }

        /**
         * Builds a step that matches any index of the given type.
         */
        public static InterstitialStep any(InterstitialType type) { return new InterstitialStep(type, null); }
        public static InterstitialStep of(InterstitialType type, int idx) {
            return new InterstitialStep(type, idx);
        }

        @Override public String toString() {
            return type + (index == null ? ":*" : (":" + index));
        }
    }

    // Núcleo de la lógica de interstitials
    private final InterstitialOrchestrator core;

    // Constructor (crea el orchestrator)
    public InterstitialManager(@NonNull Activity activity,
                               @NonNull AdIds rcAdIds,
                               @NonNull IAds ironSourceAds,
                               boolean enableDebugLevelPlayTimeout,
                               boolean enableDirectLevelPlayLoad) {
        // The manager owns its orchestrator, and every public method forwards to it unchanged.
        this.core = new InterstitialOrchestrator(activity, rcAdIds, ironSourceAds,
                enableDebugLevelPlayTimeout, enableDirectLevelPlayLoad);
    }

    // Callbacks de overlay de carga
    public void setLoadingOverlayCallbacks(@Nullable Runnable onStart, @Nullable Runnable onEnd) {
        core.setLoadingOverlayCallbacks(onStart, onEnd);
    }

    // Inyección del flujo CrossPromo
    public void setCrossPromo(@Nullable CrossPromoInterstitialManager crossPromo) {
        core.setCrossPromo(crossPromo);
    }

    // Notificación de Remote Config actualizado
    public void onRemoteConfigUpdated() {
        core.onRemoteConfigUpdated();
    }

    // Fuerza recarga de LevelPlay
    public void triggerLevelPlayReload() {
        core.triggerLevelPlayReload();
    }

    // Devuelve copia del patrón lógico actual
    public List<InterstitialStep> getPatternList() {
        // Returns a new list, so callers can reorder or clear it without touching the
        // orchestrator's pattern. The steps themselves are shared but have only final fields.
        return new ArrayList<>(core.getPatternList());
    }

    // Cambia el modo de cursor
    public void setCursorMode(CursorMode mode) {
        core.setCursorMode(mode);
    }

    // Inicializa el núcleo
    public void init() {
        core.init();
    }

    // Actualiza IDs en caliente
    public void updateAdIds(@NonNull AdIds adIds, boolean force) {
        core.updateAdIds(adIds, force);
    }

    // Muestra un intersticial
    public void showInterstitial(boolean withOverlay) {
        core.showInterstitial(withOverlay);
    }

    // Variante para resume con flag
    public void showInterstitialFromResume(boolean withOverlay) {
        core.showInterstitialFromResume(withOverlay);
    }

    // Muestra con callbacks
    public void showWithCallbacks(boolean withOverlay, @Nullable Runnable onShown, @Nullable Runnable onSkipped) {
        core.showWithCallbacks(withOverlay, onShown, onSkipped);
    }

    // Consulta si hay intersticial listo
    public boolean isInterstitialAdAvailable() {
        return core.isInterstitialAdAvailable();
    }

    // Extiende cooldown actual
    public void extendCooldown(long ms) {
        core.extendCooldown(ms);
    }

    // True si hay un ad en pantalla
    public boolean isShowing() {
        return core.isShowing();
    }

    // Modo debug para mostrar intersticial concreto
    public void showDebugSpecific(@NonNull InterstitialType type, @Nullable Integer index,
                                  @Nullable Activity activity,
                                  @Nullable Runnable onClicked,
                                  @Nullable Runnable onClosed,
                                  @Nullable Runnable onShown) {
        // All parameters, including a null index or activity, are forwarded unchanged.
        core.showDebugSpecific(type, index, activity, onClicked, onClosed, onShown);
    }

    // Debug: verifica si un ad está cargado
    public boolean debugIsAdLoaded(@NonNull InterstitialType type, @Nullable Integer index) {
        return core.debugIsAdLoaded(type, index);
    }

    // Libera recursos
    public void destroy() {
        core.destroy();
    }
}

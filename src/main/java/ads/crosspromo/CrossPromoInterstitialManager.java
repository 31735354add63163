package ads.crosspromo;

import android.app.Activity;

/**
 * The game's cross-promo interstitial, handed in through InterstitialManager.setCrossPromo; only
 * what InterstitialOrchestrator calls.
 */
public interface CrossPromoInterstitialManager {
    boolean isReady();

    /** Returns false if nothing went on screen; otherwise runs onClosed once it closes. */
    boolean show(Activity activity, Runnable onClosed);
}

package ads.model;

/** Interstitial step types; names are parsed with valueOf from the remote pattern. */
public enum InterstitialType { STANDARD, NATIVE, LEVELPLAY, CROSS_PROMO }

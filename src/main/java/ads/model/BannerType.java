package ads.model;

/** Banner step types; names are parsed with valueOf from the remote pattern. */
public enum BannerType { STANDARD, NATIVE, LEVELPLAY, CROSS_PROMO }

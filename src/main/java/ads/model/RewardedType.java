package ads.model;

/** Rewarded step types (VIDEO is AdMob rewarded); names are parsed with valueOf. */
public enum RewardedType { LEVELPLAY, VIDEO, NATIVE, CROSS_PROMO }

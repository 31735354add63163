package ads.model;

/** Exit screen step types. */
public enum ExitType { NATIVE, BANNER, NOAD }

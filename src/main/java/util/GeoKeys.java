package util;

/**
 * Keys used to pass geo-gating results.
 */
public final class GeoKeys {
    /**
     * Holder of constants only. Sender and reader must use these same keys, or the extras read
     * back as absent.
     */
    private GeoKeys() {}

    /** Ads allowed per internal geo policy (not same as *consent* flag). */
    public static final String EXTRA_ALLOW_ADS   = "geo_allow_ads";
    /** IP-derived ISO-3166-1 alpha-2 country (uppercase) or empty if unknown. */
    public static final String EXTRA_IP_ISO      = "geo_ip_iso";
    /** Whether ads can be requested with regard to GDPR consent. */
    public static final String EXTRA_GDPR        = "gdpr_can_request_ads";
    /** VPN tunnel currently in use (best-effort detection). */
    public static final String EXTRA_VPN         = "geo_vpn";
}

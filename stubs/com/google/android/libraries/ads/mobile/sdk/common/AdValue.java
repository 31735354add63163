// Stand-in for the ads SDK's paid-event value.
package com.google.android.libraries.ads.mobile.sdk.common;

/**
 * Lacks the SDK's precision type; only micros and currency.
 */
public final class AdValue {
    private final long valueMicros;
    private final String currencyCode;

    public AdValue(long valueMicros, String currencyCode) {
        this.valueMicros = valueMicros;
        this.currencyCode = currencyCode;
    }

    public long getValueMicros() { return valueMicros; }

    public String getCurrencyCode() { return currencyCode; }
}

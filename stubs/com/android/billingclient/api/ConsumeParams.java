// Stand-in for Google Play Billing's ConsumeParams.
package com.android.billingclient.api;

/**
 * Unlike the library, build() accepts a missing token.
 */
public final class ConsumeParams {
    String token;

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final ConsumeParams p = new ConsumeParams();
        public Builder setPurchaseToken(String token) { p.token = token; return this; }
        public ConsumeParams build() { return p; }
    }
}

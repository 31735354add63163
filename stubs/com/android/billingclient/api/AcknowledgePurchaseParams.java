// Stand-in for Google Play Billing's AcknowledgePurchaseParams.
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    String token;

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final AcknowledgePurchaseParams p = new AcknowledgePurchaseParams();
        public Builder setPurchaseToken(String token) { p.token = token; return this; }
        /**
         * build never checks the token here, so one that was never set stays null; the library's
         * builder throws in that case.
         */
        public AcknowledgePurchaseParams build() { return p; }
    }
}

// Stand-in for the Singular SDK's ad revenue record.
package com.singular.sdk;

public final class SingularAdData {
    private final String network, currency;
    private final double revenue;

    public SingularAdData(String network, String currency, double revenue) {
        this.network = network;
        this.currency = currency;
        this.revenue = revenue;
    }

    @Override
    public String toString() { return "network=" + network + " currency=" + currency + " revenue=" + revenue; }
}

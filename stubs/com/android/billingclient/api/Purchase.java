// Stand-in for Google Play Billing's Purchase: one purchase owned by the store account.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    final String type;
    final String accountId;
    private final String productId, token, orderId;
    private final long time;
    boolean acknowledged;

    Purchase(String productId, String type, String token, String orderId, long time, String accountId) {
        this.productId = productId;
        this.type = type;
        this.token = token;
        this.orderId = orderId;
        this.time = time;
        this.accountId = accountId;
    }

    /**
     * Always PURCHASED; the library can also report PENDING.
     */
    public int getPurchaseState() { return PurchaseState.PURCHASED; }
    public boolean isAcknowledged() { return acknowledged; }
    public String getPurchaseToken() { return token; }
    public String getOrderId() { return orderId; }
    public long getPurchaseTime() { return time; }
    /**
     * Always one product here; real purchases may list several.
     */
    public List<String> getProducts() { return Collections.singletonList(productId); }
}

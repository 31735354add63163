// Test-only hooks of the billing stand-in: the store's catalogue, a paid answer, the owned purchases.
package com.android.billingclient.api;

import java.util.List;

public final class StoreForTests {
    public static void reset() {
        BillingClient.catalogue.clear();
        BillingClient.owned.clear();
        BillingClient.paid = false;
    }

    public static void pay(boolean paid) { BillingClient.paid = paid; }

    public static void inapp(String id, String price) { BillingClient.catalogue.add(new ProductDetails(id, price)); }

    /** A subscription with one offer per price: base plan "plan<i>", offer token "<id><i>". */
    public static void subs(String id, String... prices) {
        ProductDetails.SubscriptionOfferDetails[] offers = new ProductDetails.SubscriptionOfferDetails[prices.length];
        for (int i = 0; i < prices.length; i++) offers[i] = new ProductDetails.SubscriptionOfferDetails("plan" + i, id + i, prices[i]);
        BillingClient.catalogue.add(new ProductDetails(id, null, offers));
    }

    public static List<Purchase> owned() { return BillingClient.owned; }
}

// Stand-in for Google Play Billing's ProductDetails; test code builds them for the store catalogue.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Only id, type and offers; the library also gives title, name and description.
 */
public final class ProductDetails {
    private final String productId, productType;
    private final OneTimePurchaseOfferDetails oneTime;
    private final List<SubscriptionOfferDetails> offers;

    /** An INAPP product when oneTimePrice is set, otherwise a SUBS product with the given offers. */
    ProductDetails(String productId, String oneTimePrice, SubscriptionOfferDetails... offers) {
        this.productId = productId;
        this.productType = oneTimePrice != null ? BillingClient.ProductType.INAPP : BillingClient.ProductType.SUBS;
        this.oneTime = oneTimePrice != null ? new OneTimePurchaseOfferDetails(oneTimePrice) : null;
        this.offers = oneTimePrice != null ? null : List.of(offers);
    }

    public String getProductId() { return productId; }
    public String getProductType() { return productType; }
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() { return oneTime; }
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() { return offers; }

    /**
     * Keeps only the formatted price; the library also gives micros and currency code.
     */
    public static final class OneTimePurchaseOfferDetails {
        private final String price;
        OneTimePurchaseOfferDetails(String price) { this.price = price; }
        public String getFormattedPrice() { return price; }
    }

    public static final class SubscriptionOfferDetails {
        private final String basePlanId, offerToken;
        private final PricingPhases phases;

        /** One pricing phase per formatted price, in order. */
        SubscriptionOfferDetails(String basePlanId, String offerToken, String... prices) {
            this.basePlanId = basePlanId;
            this.offerToken = offerToken;
            List<PricingPhase> list = new ArrayList<>();
            for (String p : prices) list.add(new PricingPhase(p));
            this.phases = new PricingPhases(list);
        }

        public String getBasePlanId() { return basePlanId; }
        public String getOfferToken() { return offerToken; }
        public PricingPhases getPricingPhases() { return phases; }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> list;
        PricingPhases(List<PricingPhase> list) { this.list = list; }
        public List<PricingPhase> getPricingPhaseList() { return list; }
    }

    /**
     * Only the formatted price; the library's phase also has micros, currency and billing period.
     */
    public static final class PricingPhase {
        private final String price;
        PricingPhase(String price) { this.price = price; }
        public String getFormattedPrice() { return price; }
    }
}

// Stand-in for Google Play Billing's BillingClient: the store answers unpaid unless test code sets the hooks.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    /** Test hook: the store's products; empty means every query returns nothing. */
    static final List<ProductDetails> catalogue = new ArrayList<>();
    /** Test hook: when true the user pays in launchBillingFlow; otherwise the flow is canceled. */
    static boolean paid;
    /** The store account's owned purchases (kept across clients, as the store does). */
    static final List<Purchase> owned = new ArrayList<>();

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) { this.listener = listener; }

    public static Builder newBuilder(Context context) { return new Builder(); }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        public Builder enablePendingPurchases(PendingPurchasesParams params) { return this; }
        public Builder setListener(PurchasesUpdatedListener l) { listener = l; return this; }
        public BillingClient build() { return new BillingClient(listener); }
    }

    private static BillingResult result(int code, String msg) { return new BillingResult(code, msg); }

    public void startConnection(BillingClientStateListener l) {
        // This always answers OK once the main looper runs and never calls
        // onBillingServiceDisconnected, unlike the library, which binds to the Play Store service
        // and can fail.
        main.post(() -> l.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    /**
     * This does nothing, so the client keeps answering afterwards; the library's client stops
     * serving calls once ended.
     */
    public void endConnection() {}

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.products)
            for (ProductDetails d : catalogue)
                if (d.getProductId().equals(p.id) && d.getProductType().equals(p.type)) found.add(d);
        main.post(() -> l.onProductDetailsResponse(result(BillingResponseCode.OK, ""), new QueryProductDetailsResult(found)));
    }

    /**
     * No purchase screen is shown, and the activity and offer token are ignored: the static paid
     * flag alone decides, and the outcome reaches the listener once the main looper runs.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (params.products.isEmpty()) return result(BillingResponseCode.ITEM_UNAVAILABLE, "no product");
        BillingFlowParams.ProductDetailsParams pdp = params.products.get(0);
        ProductDetails d = pdp.details;
        BillingResult r;
        List<Purchase> bought = null;
        if (findOwned(d.getProductId()) != null) {
            r = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned");
        } else if (!paid) {
            r = result(BillingResponseCode.USER_CANCELED, "User canceled");
        } else {
            Purchase p = new Purchase(d.getProductId(), d.getProductType(), UUID.randomUUID().toString(),
                    "GPA." + UUID.randomUUID(), System.currentTimeMillis(), params.accountId);
            owned.add(p);
            bought = Collections.singletonList(p);
            r = result(BillingResponseCode.OK, "");
        }
        final BillingResult res = r;
        final List<Purchase> list = bought;
        main.post(() -> listener.onPurchasesUpdated(res, list));
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        Purchase p = findToken(params.token);
        if (p != null) owned.remove(p);
        main.post(() -> l.onConsumeResponse(ownedResult(p), params.token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        Purchase p = findToken(params.token);
        if (p != null) p.acknowledged = true;
        main.post(() -> l.onAcknowledgePurchaseResponse(ownedResult(p)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase p : owned) if (p.type.equals(params.type)) list.add(p);
        main.post(() -> l.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), list));
    }

    private static BillingResult ownedResult(Purchase p) {
        return p != null ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
    }

    private static Purchase findOwned(String productId) {
        for (Purchase p : owned) if (p.getProducts().contains(productId)) return p;
        return null;
    }

    private static Purchase findToken(String token) {
        for (Purchase p : owned) if (p.getPurchaseToken().equals(token)) return p;
        return null;
    }
}

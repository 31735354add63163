/*
 * Sells one-time items and subscriptions through the Play Billing library and reports prices,
 * purchases and ownership to an ISelling callback. initSelling loads the product id arrays from
 * resources and builds the billing client. Once setup succeeds, it chains the subscription and
 * one-time price queries, checks owned subscriptions and restores a no-ads item. Each buy method
 * records the kind of purchase in shared flags and index fields, queries that product's details
 * and launches the billing flow. onPurchasesUpdated then acknowledges, dispatches and consumes
 * each purchase by reading those same flags, and each reported event reaches the analytics SDKs
 * once per purchase while its key stays in a persisted store.
 */
package selling;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.gameanalytics.sdk.GameAnalytics;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.singular.sdk.Singular;
import com.unity3d.player.R;

import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Process-wide singleton that is also the listener for purchase updates, so every update for the
 * billing client built here arrives in onPurchasesUpdated.
 */
public class SellingManager implements PurchasesUpdatedListener {

    // ==== singleton ====
    private static volatile SellingManager instance;

    // ==== dependencies ====
    private Activity mActivity;
    /**
     * Receiver for every price and entitlement result; each callback path checks it for null
     * before calling it.
     */
    private ISelling iSelling;
    /**
     * Rebuilt by setupBillingClient on every initSelling call, after the previous connection is
     * ended.
     */
    private BillingClient billingClient;

    // ==== stable user id ====
    private String uid;

    // ==== skus/products ====
    private String[] skuList;          // INAPP sku array from resources (sellingIds)
    /**
     * Read by subscribe, subscribeOffer and getSubPosition; the position of an id in this array is
     * the index reported back to ISelling.
     */
    private String[] skuSubsList;      // SUBS sku array from resources (subsIds)
    /**
     * Only element 0 is launched by subscribePremium; the caller's number selects an offer of that
     * product.
     */
    private String[] skuPremiumList;   // PREMIUM sku ids

    /**
     * Filled by getDetailsForINN, keyed by product id; entries are overwritten on each refresh.
     */
    private final Map<String, ProductDetails> productDetailsMap = new HashMap<>();          // INAPP
    /**
     * Filled by getDetails for every returned subscription product, including ones whose id is not
     * found in skuSubsList.
     */
    private final Map<String, ProductDetails> productDetailsMapSubscribe = new HashMap<>(); // SUBS (milestones)
    /**
     * Filled by getPremiumDetails, which runs only when called from outside.
     */
    private final Map<String, ProductDetails> productDetailsMapPremium = new HashMap<>();   // PREMIUM subs

    /**
     * List copy of skuSubsList, cleared and refilled on each initSelling; subscribe paths index
     * into it with the caller's number.
     */
    private final List<String> productIds = new ArrayList<>();  // SUBS product ids (milestones)
    /**
     * List copy of skuPremiumList; subscribePremium uses only element 0.
     */
    private final List<String> premiumIds = new ArrayList<>();  // PREMIUM product ids

    // ==== purchase flow state ====
    private boolean isConsumable = true;
    /**
     * isConsumable, isSubscribe and isPremium describe the purchase launched most recently; every
     * buy method sets all three, and handlePurchase reads them for every purchase in an update,
     * and acknowledgePurchase reads them too when restoreNonConsumables calls it.
     */
    private boolean isSubscribe  = false;
    private boolean isPremium    = false;

    /**
     * Indices parsed from the caller's string; they stay at -1 until the matching buy method runs
     * and are echoed back to ISelling as strings.
     */
    private int currentItem        = -1;
    private int currentItemSub     = -1;
    private int currentItemPremium = -1;

    /**
     * Product ids recorded by the buy methods when a flow is started.
     */
    private String productId         = "";
    private String productIdSubscribe= "";
    private String productIdPremium  = "";

    // ==== reconnect ====
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Counts disconnects since the last successful setup; onBillingSetupFinished resets it to 0 on
     * OK.
     */
    private int reconnectAttempts = 0;
    /**
     * After this many delayed retries, a further disconnect is only logged.
     */
    private static final int MAX_RECONNECT_ATTEMPTS = 3;

    // ==== device linking / analytics once store ====
    private AnalyticsOnceStore analyticsOnce;
    private static final String LINK_ENDPOINT = "https://api.example/link_device.php";
    private String currentUserId = null;

    /**
     * Private so instances come only from getInstance.
     */
    private SellingManager() {}

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to other
     * threads, and the second null check inside the lock stops two threads that both saw null from
     * each creating one.
     */
    public static SellingManager getInstance() {
        if (instance == null) {
            synchronized (SellingManager.class) {
                if (instance == null) instance = new SellingManager();
            }
        }
        return instance;
    }

    // ---------------------------------------------------------------------
    // Init
    // ---------------------------------------------------------------------
    public void initSelling(Activity armActivity, ISelling refISelling) {
        // The activity is kept for resource lookups, posting to the UI thread and hosting the
        // billing flow, so initSelling must run before any other public method.
        mActivity = armActivity;
        iSelling  = refISelling;

        uid = StableUid.get(mActivity);
        analyticsOnce = new AnalyticsOnceStore(mActivity.getApplicationContext());

        // INAPP sellingIds
        skuList = mActivity.getResources().getStringArray(R.array.sellingIds);

        // SUBS milestones
        skuSubsList = mActivity.getResources().getStringArray(R.array.subsIds);
        // Clearing first keeps a repeated initSelling from appending the same ids a second time.
        productIds.clear();
        Collections.addAll(productIds, skuSubsList);

        // PREMIUM subs
        skuPremiumList = mActivity.getResources().getStringArray(R.array.premiumIDs);
        premiumIds.clear();
        Collections.addAll(premiumIds, skuPremiumList);

        // Runs last because the setup callback queries details and resolves positions with the
        // arrays loaded above.
        setupBillingClient();
    }

    private void setupBillingClient() {
        // A previous client is ended before its replacement is built, and any failure while ending
        // it is ignored.
        if (billingClient != null) {
            try { billingClient.endConnection(); } catch (Throwable ignored) {}
        }

        Context ctx = mActivity.getApplicationContext();
        // Enables pending purchases for one-time products; they reach handlePurchase with a state
        // other than PURCHASED and are skipped until an update reports them purchased.
        PendingPurchasesParams pp = PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build();

        // Built with the application context and this object as the purchase listener.
        billingClient = BillingClient.newBuilder(ctx)
                .enablePendingPurchases(pp)
                .setListener(this)
                .build();

        startConnection();
    }

    private void startConnection() {
        // Retries with a linearly growing delay and, on a successful setup, starts the detail,
        // subscription and restore queries.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // With a cap of 3, the fourth disconnect in a row without a successful setup stops
                // retrying.
                if (reconnectAttempts >= MAX_RECONNECT_ATTEMPTS) {
                    Log.w("BillingClient", "Service disconnected. Max reconnect attempts reached.");
                    return;
                }
                reconnectAttempts++;
                // The delay grows with each attempt: 1 gives 800 ms, 2 gives 1600 ms and 3 gives
                // 2400 ms.
                long delay = reconnectAttempts * 800L;
                // The retry is posted to the main looper, and an exception thrown by
                // startConnection is logged, not rethrown.
                mainHandler.postDelayed(() -> {
                    try { startConnection(); } catch (Throwable t) { Log.e("BillingClient", "Reconnect failed", t); }
                }, delay);
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Resetting here gives a later disconnect a fresh three attempts.
                    reconnectAttempts = 0;
                    // These three queries run independently; getDetails also chains the one-time
                    // price query inside its callback.
                    getDetails();
                    whatIsPurchased();
                    restoreNonConsumables();
                } else {
                    Log.e("BillingClient", "Setup failed: " + billingResult.getDebugMessage());
                }
            }
        });
    }

    // ---------------------------------------------------------------------
    // Billing callback
    // ---------------------------------------------------------------------
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // An OK result with a null list also falls to the log branch, as do cancellations and
        // errors.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            // Each purchase is handled with the flags of the most recently launched flow.
            for (Purchase p : purchases) handlePurchase(p);
        } else {
            Log.e("BillingClient", "Purchase failed: " + billingResult.getDebugMessage());
        }
    }

    // ---------------------------------------------------------------------
    // Public API (IDs -> launch flow)
    // ---------------------------------------------------------------------

    // One-time purchase (in-app): itemIndex is index in sellingIds array
    public void buyItem(String itemIndex, boolean consumable) {
        try {
            // A non-numeric string or an index outside sellingIds throws here; the catch below
            // logs it and no flow is launched.
            currentItem = Integer.parseInt(itemIndex);

            // INAPP uses productId from sellingIds (no base_plan needed)
            productId = skuList[currentItem];

            // Stored for handlePurchase: consumable items are consumed after acknowledgement, and
            // non-consumables are resolved by product id in dispatchEntitlementIfNeeded.
            isConsumable = consumable;
            isSubscribe  = false;
            isPremium    = false;

            queryAndLaunchInapp(productId);
        } catch (Exception e) {
            Log.e("SellingManager", "Error in buyItem: ", e);
        }
    }

    // Milestones: itemIndex is index in subsIds array
    public void subscribe(String itemIndex) {
        try {
            currentItemSub = Integer.parseInt(itemIndex);
            productIdSubscribe = skuSubsList[0]; // base product id
            isConsumable = false;
            isSubscribe  = true;
            isPremium    = false;

            // Always launches offer 0 of the product at the given index; an index at or beyond
            // productIds throws and is logged by the catch.
            queryAndLaunchSub(productIds.get(currentItemSub), 0);
        } catch (Exception e) {
            Log.e("SellingManager", "Error in subscribe: ", e);
        }
    }

    // Milestones special offer: an index inside subsIds launches that product,
    // a larger index is used as the offer index of the first product.
    public void subscribeOffer(String itemIndex) {
        try {
            currentItemSub = Integer.parseInt(itemIndex);
            isConsumable = false;
            isSubscribe  = true;
            isPremium    = false;

            // Example with three subscription ids: "1" launches offer 0 of product 1, while "5"
            // launches offer 5 of product 0, which fails in queryAndLaunchSub if that product has
            // fewer than six offers.
            if (currentItemSub < productIds.size()) {
                productIdSubscribe = skuSubsList[currentItemSub];
                queryAndLaunchSub(productIds.get(currentItemSub), 0);
            } else {
                productIdSubscribe = skuSubsList[0];
                queryAndLaunchSub(productIds.get(0), currentItemSub);
            }
        } catch (Exception e) {
            Log.e("SellingManager", "Error in subscribeOffer: ", e);
        }
    }

    // PREMIUM subscribe: itemIndex is the offer index of the first premium product
    public void subscribePremium(String itemIndex) {
        try {
            // The number is an offer index, not a product index; it is echoed back through
            // premiumBuyed when the purchase is dispatched.
            currentItemPremium = Integer.parseInt(itemIndex);
            productIdPremium   = skuPremiumList[0];         // base product id
            isConsumable = false;
            isPremium    = true;
            isSubscribe  = false;

            // An empty premium array makes get(0) throw, which the catch logs.
            queryAndLaunchSub(premiumIds.get(0), currentItemPremium);
        } catch (Exception e) {
            Log.e("SellingManager", "Error in subscribePremium: ", e);
        }
    }

    // ---------------------------------------------------------------------
    // Query product details -> launch billing flow
    // ---------------------------------------------------------------------
    private void queryAndLaunchInapp(String skuId) {
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(skuId)
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(product))
                .build();

        billingClient.queryProductDetailsAsync(params, (billingResult, queryResult) -> {
            // A null query result is treated the same as an empty product list.
            List<ProductDetails> list = (queryResult != null) ? queryResult.getProductDetailsList() : null;

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && list != null && !list.isEmpty()) {

                ProductDetails details = list.get(0);

                BillingFlowParams.ProductDetailsParams pdp =
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(details)
                                .build();

                // No offer token is set, since one-time products here are launched without
                // choosing an offer.
                BillingFlowParams flow = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(pdp))
                        .setObfuscatedAccountId(uid)
                        .build();

                // The purchase result comes back through onPurchasesUpdated, not through this
                // callback.
                billingClient.launchBillingFlow(mActivity, flow);
            } else {
                Log.e("SellingManager", "Query INAPP failed: " + billingResult.getDebugMessage());
            }
        });
    }

    /**
     * Same as the in-app path, except that it picks the offer at index from the subscription's
     * offer list, because a subscription flow needs an offer token.
     */
    private void queryAndLaunchSub(String productId, int index) {
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.SUBS)
                .build();

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(product))
                .build();

        billingClient.queryProductDetailsAsync(params, (billingResult, queryResult) -> {
            List<ProductDetails> list = (queryResult != null) ? queryResult.getProductDetailsList() : null;

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && list != null && !list.isEmpty()) {

                ProductDetails details = list.get(0);
                List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();

                // Negative indices and indices at or beyond the offer count are rejected and only
                // logged, so nothing is launched.
                if (offers != null && !offers.isEmpty() && index >= 0 && index < offers.size()) {
                    // Offers are used in the order the library returns them; the offer index from
                    // the buy method selects an offer by position in that list.
                    String offerToken = offers.get(index).getOfferToken();

                    BillingFlowParams.ProductDetailsParams pdp =
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(details)
                                    .setOfferToken(offerToken)
                                    .build();

                    BillingFlowParams flow = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(Collections.singletonList(pdp))
                            .setObfuscatedAccountId(uid)
                            .build();

                    billingClient.launchBillingFlow(mActivity, flow);
                } else {
                    Log.e("SellingManager", "Offer token not available for index: " + index);
                }
            } else {
                Log.e("SellingManager", "Query SUBS failed: " + billingResult.getDebugMessage());
            }
        });
    }

    // ---------------------------------------------------------------------
    // Purchase handling
    // ---------------------------------------------------------------------
    private void handlePurchase(Purchase purchase) {
        // Purchases in any other state, such as pending, are ignored and nothing is dispatched.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                // An unacknowledged purchase is acknowledged first; its entitlement is dispatched
                // and it is consumed only in the acknowledge callback, after success.
                acknowledgePurchase(purchase);
            } else {
                dispatchEntitlementIfNeeded(purchase);
                // Already-acknowledged purchases skip straight to dispatch and, for consumables,
                // consumption.
                if (isConsumable) consumePurchase(purchase);
            }
        }
    }

    private void consumePurchase(Purchase purchase) {
        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        // Consumption completes the purchase of a consumable; the item is reported only after it
        // succeeds, so a failed consume grants nothing.
        billingClient.consumeAsync(params, (br, token) -> {
            if (br.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                mActivity.runOnUiThread(() -> {
                    // Reports currentItem, the index from the latest buyItem call, rather than an
                    // index looked up from the purchase.
                    if (iSelling != null) iSelling.itemBuyed(String.valueOf(currentItem));
                    sendAnalyticsOnce("InAppBuyed_AS", purchase);
                });
            } else {
                Log.e("SellingManager", "Consume failed: " + br.getDebugMessage());
            }
        });
    }

    private void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams ack = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        billingClient.acknowledgePurchase(ack, br -> {
            // On failure nothing is dispatched or consumed, and only a log entry remains.
            if (br.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                dispatchEntitlementIfNeeded(purchase);
                if (isConsumable) consumePurchase(purchase);
            } else {
                Log.e("SellingManager", "Acknowledge failed: " + br.getDebugMessage());
            }
        });
    }

    private void dispatchEntitlementIfNeeded(Purchase purchase) {
        // The dispatch runs on the UI thread so that ISelling is always called there from this
        // path.
        mActivity.runOnUiThread(() -> {
            if (iSelling == null) return;

            // Checked in order: subscription, premium, then non-consumable; a consumable in-app
            // purchase dispatches nothing here, because consumePurchase reports it after
            // consumption.
            if (isSubscribe) {
                iSelling.subscribeBuyed(String.valueOf(currentItemSub));
                sendAnalyticsOnce("SubscribeBuyed_AS", purchase);
            } else if (isPremium) {
                iSelling.premiumBuyed(String.valueOf(currentItemPremium));
                sendAnalyticsOnce("SubscribeBuyed_AS", purchase);
            } else if (!isConsumable) {
                // The index comes from the purchase's own product ids, so it is correct even when
                // the purchase differs from currentItem.
                int idx = findSkuPositionFromPurchase(purchase, skuList);
                if (idx >= 0) {
                    iSelling.itemBuyed(String.valueOf(idx));

                    // A no-ads item reports both itemBuyed and noAdsBuyed, and its analytics event
                    // differs from other one-time items.
                    if (isNoAdsSku(skuList[idx])) {
                        // An exception from noAdsBuyed is swallowed so that the analytics event
                        // still goes out.
                        try { iSelling.noAdsBuyed(true); } catch (Throwable ignore) {}
                        sendAnalyticsOnce("NoAdsBuyed_AS", purchase);
                    } else {
                        sendAnalyticsOnce("InAppBuyed_AS", purchase);
                    }
                }
            }
        });
    }

    // ---------------------------------------------------------------------
    // Restore / entitlement checks
    // ---------------------------------------------------------------------
    public void whatIsPurchased() {
        try {
            QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build();

            // Any OK and non-empty list of subscription purchases counts as subscribed, whatever
            // each purchase's state; only purchased ones are sent to analytics.
            billingClient.queryPurchasesAsync(params, (result, purchases) -> {
                if (iSelling == null) return;

                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                        purchases != null && !purchases.isEmpty()) {

                    // Called once with "0" however many subscriptions are owned.
                    iSelling.subscribed("0");

                    for (Purchase p : purchases) {
                        if (p == null) continue;
                        if (p.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;

                        sendAnalyticsOnce("SubscribeBuyed_AS", p);
                    }
                } else {
                    // Also reached when the query itself fails, so an error is reported to
                    // ISelling the same way as having no subscription.
                    iSelling.deactivateSub("");
                }
            });
        } catch (Exception e) {
            Log.e("SellingManager", "Error in whatIsPurchased: ", e);
        }
    }

    /**
     * Restores only the no-ads item among owned one-time purchases; other owned items are not
     * reported here.
     */
    private void restoreNonConsumables() {
        try {
            QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();

            billingClient.queryPurchasesAsync(params, (br, purchases) -> {
                // A failed query returns silently without notifying ISelling.
                if (br.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) return;
                if (iSelling == null) return;

                for (Purchase p : purchases) {
                    if (p.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;

                    int idx = findSkuPositionFromPurchase(p, skuList);
                    if (idx < 0) continue;

                    if (isNoAdsSku(skuList[idx])) {
                        if (!p.isAcknowledged()) acknowledgePurchase(p);
                        try { iSelling.noAdsBuyed(true); } catch (Throwable ignore) {}
                        sendAnalyticsOnce("NoAdsBuyed_AS", p);
                        // Stops at the first purchased no-ads item, so noAdsBuyed is called at
                        // most once per restore.
                        break;
                    }
                }
            });
        } catch (Throwable t) {
            Log.e("SellingManager", "restoreNonConsumables error", t);
        }
    }

    // ---------------------------------------------------------------------
    // NoAds helpers
    // ---------------------------------------------------------------------
    public boolean buyNoAds() {
        try {
            // Reloads the array when it is empty or not yet loaded; without a prior initSelling,
            // mActivity is null, and the exception is caught and false returned.
            if (skuList == null || skuList.length == 0) {
                skuList = mActivity.getResources().getStringArray(R.array.sellingIds);
            }

            int idx = findNoAdsPosition(skuList);
            if (idx < 0) {
                Log.e("SellingManager", "buyNoAds: NOADS sku not found in sellingIds");
                return false;
            }

            // Bought as non-consumable, so dispatchEntitlementIfNeeded resolves the no-ads index
            // from the purchase and calls noAdsBuyed.
            buyItem(String.valueOf(idx), false);
            // True means only that a flow was requested; the purchase result arrives later through
            // onPurchasesUpdated.
            return true;
        } catch (Throwable t) {
            Log.e("SellingManager", "buyNoAds error", t);
            return false;
        }
    }

    public int getNoAdsPosition() {
        try {
            if (skuList == null || skuList.length == 0) {
                skuList = mActivity.getResources().getStringArray(R.array.sellingIds);
            }
            return findNoAdsPosition(skuList);
        } catch (Throwable ignored) {
            // Any failure, including a missing activity, reads as "not found".
            return -1;
        }
    }

    public String getNoAdsSku() {
        int idx = getNoAdsPosition();
        // Returns an empty string when no no-ads id is configured.
        return (idx < 0) ? "" : skuList[idx];
    }

    private int findNoAdsPosition(String[] arr) {
        // Returns the first id that contains "noads" or "no_ads" ignoring case, for example
        // position 2 for "com.game.NoAds" in a three-item array; -1 when none match.
        for (int i = 0; i < arr.length; i++) {
            String sku = arr[i];
            if (sku != null) {
                String s = sku.toLowerCase();
                if (s.contains("noads") || s.contains("no_ads")) return i;
            }
        }
        return -1;
    }

    private boolean isNoAdsSku(String sku) {
        if (sku == null) return false;
        String s = sku.toLowerCase();
        // Matches "noads" anywhere, "_no_ads" anywhere, or a trailing "no_ads", after lowercasing;
        // for example "remove_no_ads" and "gold_noads" both match.
        return s.contains("noads") || s.contains("_no_ads") || s.endsWith("no_ads");
    }

    private int findSkuPositionFromPurchase(Purchase purchase, String[] arr) {
        try {
            List<String> products = purchase.getProducts();
            if (products != null && !products.isEmpty()) {
                // Returns the position of the first of the purchase's product ids that appears in
                // arr; any exception or no match gives -1.
                for (String pid : products) {
                    int idx = Arrays.asList(arr).indexOf(pid);
                    if (idx >= 0) return idx;
                }
            }
        } catch (Throwable ignore) {}
        return -1;
    }

    // ---------------------------------------------------------------------
    // Details
    // ---------------------------------------------------------------------
    public void getDetails() {
        // Fill SUBS details (milestones)
        String[] r_skuSubsList = mActivity.getResources().getStringArray(R.array.subsIds);

        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String id : r_skuSubsList) {
            // Null or blank ids are left out of the query.
            if (id == null || id.trim().isEmpty()) continue;
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(id)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build());
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();

        // Builds the subscription price string for ISelling, then always chains getDetailsForINN
        // at the end of the callback, whether this query succeeded or not.
        billingClient.queryProductDetailsAsync(params, (billingResult, queryResult) -> {
            List<ProductDetails> lst = (queryResult != null) ? queryResult.getProductDetailsList() : null;

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && lst != null) {
                if (!lst.isEmpty() && iSelling != null) {
                    StringBuilder data = new StringBuilder();

                    // With exactly one product, the string is its first offer's price, "$", its
                    // second offer's price or "-1", then "*" and its position, for example
                    // "1.99$-1*0" when there is no second offer.
                    if (lst.size() == 1) {
                        ProductDetails product = lst.get(0);
                        productDetailsMapSubscribe.put(product.getProductId(), product);

                        try {
                            List<ProductDetails.SubscriptionOfferDetails> offerList = product.getSubscriptionOfferDetails();
                            if (offerList != null && !offerList.isEmpty()) {
                                // Uses the first pricing phase of the first offer.
                                data.append(offerList.get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice()).append("$");
                                try {
                                    // A missing second offer throws IndexOutOfBounds, which is
                                    // caught and turned into "-1".
                                    data.append(offerList.get(1).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                                } catch (Throwable t) {
                                    data.append("-1");
                                }
                                // getSubPosition gives -1 when the product id is not in
                                // skuSubsList.
                                data.append("*").append(getSubPosition(product.getProductId()));
                            }
                        } catch (Throwable t) {
                            Log.e("SellingManager", "Error while extracting prices", t);
                        }

                    } else {
                        // The TreeMap orders prices by position in subsIds, whatever order the
                        // products arrive in: products at positions 2 and 0 give "p0$p2*0".
                        Map<Integer, String> prices = new TreeMap<>();

                        for (ProductDetails product : lst) {
                            productDetailsMapSubscribe.put(product.getProductId(), product);

                            int idx = getSubPosition(product.getProductId());
                            // Products whose id is not in skuSubsList are stored in the map but
                            // left out of the price string.
                            if (idx < 0) continue;

                            try {
                                List<ProductDetails.SubscriptionOfferDetails> offerList = product.getSubscriptionOfferDetails();
                                if (offerList != null && !offerList.isEmpty()) {
                                    String pricing = offerList.get(0)
                                            .getPricingPhases()
                                            .getPricingPhaseList()
                                            .get(0)
                                            .getFormattedPrice();
                                    prices.put(idx, pricing);
                                }
                            } catch (Throwable t) {
                                Log.e("SellingManager", "Error while extracting prices", t);
                            }
                        }

                        boolean firstPrice = true;
                        for (String price : prices.values()) {
                            if (!firstPrice) data.append("$");
                            data.append(price);
                            firstPrice = false;
                        }

                        // With several products the suffix is always "*0", and nothing is appended
                        // when no price was found.
                        if (data.length() > 0) data.append("*0");
                    }

                    // An empty string is never sent; ISelling simply gets no call.
                    if (data.length() > 0) iSelling.setSubPrices(data.toString());
                }
            } else {
                Log.e("SellingManager", "Query SUBS details failed: " + billingResult.getDebugMessage());
            }

            // chain
            getDetailsForINN();
        });
    }

    public void getDetailsForINN() {
        // Reads sellingIds from resources on each call, rather than using skuList.
        String[] r_skuList = mActivity.getResources().getStringArray(R.array.sellingIds);

        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String id : r_skuList) {
            if (id == null || id.trim().isEmpty()) continue;
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(id)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();

        billingClient.queryProductDetailsAsync(params, (billingResult, queryResult) -> {
            List<ProductDetails> lst = (queryResult != null) ? queryResult.getProductDetailsList() : null;

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && lst != null) {
                // With a null ISelling it returns before storing any details in the map.
                if (iSelling == null) return;

                StringBuilder product_data = new StringBuilder();

                for (ProductDetails product : lst) {
                    productDetailsMap.put(product.getProductId(), product);

                    ProductDetails.OneTimePurchaseOfferDetails oneTime = product.getOneTimePurchaseOfferDetails();
                    // Products without a one-time offer are skipped and get no entry in the
                    // string.
                    if (oneTime == null) continue;

                    // Each entry is "price*position_", so two items at positions 0 and 2 give
                    // "0.99*0_1.99*2_" with a trailing underscore; the position is -1 for an id
                    // missing from skuList.
                    product_data.append(oneTime.getFormattedPrice())
                            .append("*")
                            .append(getItemPosition(product.getProductId()))
                            .append("_");
                }

                // Called even when no entry was written, in which case ISelling receives an empty
                // string.
                iSelling.setPrices(product_data.toString());
            } else {
                Log.e("SellingManager", "Query INAPP details failed: " + billingResult.getDebugMessage());
            }
        });
    }

    /**
     * Sends premium prices to Unity: for each product, 6 entries separated by "_",
     * each either "basePlanId###price" or "-1" when the offer is missing.
     */
    public void getPremiumDetails() {
        // Reads premiumIDs from resources on each call; this local list is separate from the
        // premiumIds field.
        String[] premiumIds = mActivity.getResources().getStringArray(R.array.premiumIDs);

        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String id : premiumIds) {
            if (id == null || id.trim().isEmpty()) continue;
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(id)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build());
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();

        billingClient.queryProductDetailsAsync(params, (billingResult, queryResult) -> {
            List<ProductDetails> lst = (queryResult != null) ? queryResult.getProductDetailsList() : null;

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && lst != null) {
                if (iSelling == null) return;

                StringBuilder data = new StringBuilder();

                for (ProductDetails product : lst) {
                    productDetailsMapPremium.put(product.getProductId(), product);

                    // Products are written in the order the library returns them, six slots each;
                    // a product with two offers gives "b1###p1_b2###p2_-1_-1_-1_-1_".
                    for (int i = 0; i < 6; i++) {
                        try {
                            List<ProductDetails.SubscriptionOfferDetails> offers = product.getSubscriptionOfferDetails();
                            if (offers == null || i >= offers.size()) {
                                data.append("-1_");
                                continue;
                            }

                            ProductDetails.SubscriptionOfferDetails offer = offers.get(i);
                            // Any exception while reading an offer writes "-1_" for that slot, so
                            // each product still fills exactly six slots.
                            String price = offer.getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                            data.append(offer.getBasePlanId()).append("###").append(price).append("_");

                        } catch (Throwable t) {
                            data.append("-1_");
                        }
                    }
                }

                // The string is sent even if it is empty.
                iSelling.setPremiumPrices(data.toString());

            } else {
                Log.e("SellingManager", "Query PREMIUM details failed: " + billingResult.getDebugMessage());
            }
        });
    }

    /**
     * Both lookups return the index in the loaded array, or -1 when the id is absent.
     */
    private int getItemPosition(String pID) { return Arrays.asList(skuList).indexOf(pID); }
    private int getSubPosition(String pID)  { return Arrays.asList(skuSubsList).indexOf(pID); }

    // ---------------------------------------------------------------------
    // Analytics
    // ---------------------------------------------------------------------
    private void sendAnalytics(String eventName) {
        // Each SDK call has its own try, so one failing does not stop the others.
        try { GameAnalytics.addDesignEvent(eventName); } catch (Throwable ignore) {}
        try { Singular.event(eventName); } catch (Throwable ignore) {}
        try {
            // Firebase gets the event name with an empty parameter bundle.
            if (mActivity != null) FirebaseAnalytics.getInstance(mActivity.getApplicationContext()).logEvent(eventName, new Bundle());
        } catch (Throwable ignore) {}
    }

    // Short timeout HTTP Post with HttpURLConnection
    private static final class DeviceLinker {
        /**
         * A single worker thread runs linking jobs one at a time, away from the calling thread,
         * because the ID lookups and the HTTP request below block.
         */
        private static final Executor EXEC = Executors.newSingleThreadExecutor();

        static void linkTokenToDeviceIds(final Activity a, final String endpoint, final String token, final String uid) {
            EXEC.execute(() -> {
                String aifa = null;
                try {
                    // The advertising id is included only when limit ad tracking is off; any
                    // failure leaves it null.
                    AdvertisingIdClient.Info ai = AdvertisingIdClient.getAdvertisingIdInfo(a);
                    if (ai != null && !ai.isLimitAdTrackingEnabled()) aifa = ai.getId();
                } catch (Throwable ignore) {}

                String asid = null;
                try {
                    // Tasks.await blocks until the App Set id task finishes, which the library
                    // does not allow on the main thread; the executor keeps it off that thread.
                    AppSetIdInfo info = Tasks.await(AppSet.getClient(a).getAppSetIdInfo());
                    if (info != null) asid = info.getId();
                } catch (Throwable ignore) {}

                try {
                    // The token and package name are always sent; aifa, asid and uid are included
                    // only when available.
                    Map<String, String> body = new HashMap<>();
                    body.put("purchaseToken", token);
                    body.put("packageName", a.getPackageName());
                    if (aifa != null) body.put("aifa", aifa);
                    if (asid != null) body.put("asid", asid);
                    if (uid  != null) body.put("uid",  uid);

                    // Gson turns the map into a flat JSON object of string fields.
                    String json = new Gson().toJson(body);
                    postJson(endpoint, json);
                } catch (Throwable e) {
                    Log.e("DeviceLinker", "Failed to link token to device ids", e);
                }
            });
        }

        private static void postJson(String endpoint, String json) {
            HttpURLConnection c = null;
            try {
                URL url = new URL(endpoint);
                c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("POST");
                // An unreachable host fails after 8 seconds of connecting, and a stalled response
                // after 10 seconds of reading.
                c.setConnectTimeout(8000);
                c.setReadTimeout(10000);
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");

                // try-with-resources closes the request body stream before the response is read.
                try (OutputStream os = c.getOutputStream()) {
                    os.write(json.getBytes(StandardCharsets.UTF_8));
                }

                // Reading the response code completes the exchange; its value is not checked, so
                // an HTTP error status is not logged.
                c.getResponseCode();
            } catch (Throwable t) {
                Log.e("DeviceLinker", "POST failed", t);
            } finally {
                // The connection is released whether the POST succeeded or not.
                if (c != null) c.disconnect();
            }
        }
    }

    // ---------- Persistent "send analytics once" store (SharedPreferences + Gson) ----------
    // Tracks already-sent analytics so the same (event, purchase) combo doesn't fire twice.
    private static final class AnalyticsOnceStore {
        // Persisted keys (pattern: "<eventName>|<purchaseKey>")
        private static final String PREF = "sell_analytics_once"; // SharedPreferences name
        /**
         * Stored under this single key as a JSON array of "event|purchaseKey" strings, oldest
         * first.
         */
        private static final String KEY  = "sent_keys_v1";        // Stored value: JSON string of a List<String>
        /**
         * TypeToken carries the List<String> generic type that Gson needs to read the array back.
         */
        private static final Type LIST_TYPE = new TypeToken<List<String>>(){}.getType();
        /**
         * Limits how many sent keys are kept; the oldest are dropped beyond this.
         */
        private static final int MAX_KEYS = 300; // cap on stored keys

        private final Context app;

        AnalyticsOnceStore(Context ctx) {
            // Holds the application context, so the store does not keep an Activity alive.
            this.app = ctx.getApplicationContext();
        }

        // Returns true the first time for a given (eventName, purchase) combination,
        // false if this combination has already been sent.
        boolean markIfNew(String eventName, Purchase p) {
            // A null purchase gives false, so no analytics event is sent for it.
            if (p == null) return false;

            // Null-safe extraction of identifying fields from Purchase
            String orderId = null, token = null;
            // Each getter is guarded separately, so a failure in one still lets the others supply
            // a key.
            long purchaseTime = 0L;

            try { orderId = p.getOrderId(); } catch (Throwable ignore) {}
            try { token   = p.getPurchaseToken(); } catch (Throwable ignore) {}
            try { purchaseTime = p.getPurchaseTime(); } catch (Throwable ignore) {}

            // Build the purchase portion of the persisted key:
            // prefer orderId; otherwise token+time; otherwise fall back to first product id + time.
            String purchaseKey;
            // The purchase key comes from the order id when present, for example "oid:A1"; without
            // one, from token and time, for example "tok:t9:1700"; otherwise from the first
            // product id or "na" plus time, for example "fb:gold:0".
            if (orderId != null && !orderId.trim().isEmpty()) {
                purchaseKey = "oid:" + orderId.trim();
            } else if (token != null && !token.trim().isEmpty()) {
                purchaseKey = "tok:" + token.trim() + ":" + purchaseTime;
            } else {
                List<String> prods = null;
                try { prods = p.getProducts(); } catch (Throwable ignore) {}
                String first = (prods != null && !prods.isEmpty() && prods.get(0) != null) ? prods.get(0) : "na";
                purchaseKey = "fb:" + first + ":" + purchaseTime;
            }

            // Because the event name is part of the key, one purchase can trigger different
            // events, each only once.
            String finalKey = eventName + "|" + purchaseKey; // persisted key format

            // Synchronized over the class to avoid concurrent writers on the same store
            synchronized (AnalyticsOnceStore.class) {
                // The class-wide lock makes reading, checking, appending and writing the list one
                // step across all instances in the process, so two threads cannot both see the
                // same key as new.
                SharedPreferences sp = app.getSharedPreferences(PREF, Context.MODE_PRIVATE);
                String json = sp.getString(KEY, "[]");

                List<String> sent;
                try {
                    // Unreadable or null JSON starts a fresh list, so keys recorded earlier are
                    // forgotten and their events can fire again.
                    sent = new Gson().fromJson(json, LIST_TYPE);
                    if (sent == null) sent = new ArrayList<>();
                } catch (Throwable ignore) {
                    sent = new ArrayList<>();
                }

                // If the combination was already sent, skip
                if (sent.contains(finalKey)) return false;

                // Mark as sent
                sent.add(finalKey);

                // Keep only the last MAX_KEYS entries
                if (sent.size() > MAX_KEYS) {
                    // Removes the oldest entries from the front: with 301 keys, removeCount is 1
                    // and index 0 is dropped, so the event for that evicted key can fire again.
                    int removeCount = sent.size() - MAX_KEYS;
                    for (int i = 0; i < removeCount; i++) sent.remove(0);
                }

                // Persist back safely
                try {
                    // apply writes in the background, but SharedPreferences updates its in-memory
                    // copy at once, so the next read within the lock sees the new list.
                    sp.edit().putString(KEY, new Gson().toJson(sent)).apply();
                } catch (Throwable ignore) {}

                // True is returned even if the write threw, so the event still goes out.
                return true;
            }
        }
    }

    private void sendAnalyticsOnce(String eventName, Purchase p) {
        try {
            // Built lazily when initSelling has not run yet but an activity is set; without an
            // activity, nothing is sent.
            if (analyticsOnce == null) {
                // mActivity should be set by initSelling; avoid NPE if accessed early
                if (mActivity == null) return;
                analyticsOnce = new AnalyticsOnceStore(mActivity.getApplicationContext());
            }
            // Marking happens before sending, so if all SDK calls fail, the key stays marked and
            // the event is not retried.
            if (!analyticsOnce.markIfNew(eventName, p)) return; // already sent, skip
        } catch (Throwable ignore) {
            // Any storage failure skips the event instead of stopping the purchase flow.
            return; // do not break flow if storage fails
        }
        // Reached only the first time a given event and purchase key are seen.
        sendAnalytics(eventName);
    }
}

// Stand-in for Play Billing's BillingClient (com.android.billingclient:billing 3.x): a store that answers unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    /**
     * Fixed prices in micros, shown as US dollars; the library gets prices from the store.
     */
    private static final Map<String, Long> PRICES = new HashMap<>();
    static {
        PRICES.put("artcoins_150", 990_000L);
        PRICES.put("artcoins_300", 1_790_000L);
        PRICES.put("artcoins_1000", 4_990_000L);
        PRICES.put("disable_ads_month", 1_490_000L);
        PRICES.put("disable_ads_3_month", 3_990_000L);
        PRICES.put("disable_ads_12_month", 11_990_000L);
    }
    private static final long DEFAULT_PRICE = 990_000L;

    // Purchases the store knows of; only testPurchase adds one.
    private static final List<Purchase> owned = new ArrayList<>();
    // Owned purchases a billing flow has already handed to the app.
    private static final List<Purchase> delivered = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the store then owns a purchase of this sku, returned by queryPurchases and by the first billing flow for it (later ones answer ITEM_ALREADY_OWNED). */
    public static Purchase testPurchase(String sku, String skuType) {
        Purchase purchase = new Purchase(sku, skuType, "token-" + sku + "-" + System.nanoTime(), System.currentTimeMillis());
        owned.add(purchase);
        return purchase;
    }

    /** For tests only: the store no longer owns this purchase (a subscription that has ended). */
    public static void testEnd(Purchase purchase) {
        owned.remove(purchase);
        delivered.remove(purchase);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * No checks here; the library's build throws when no listener is set or
         * enablePendingPurchases was not called.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Always succeeds on the next main-looper turn and never calls onBillingServiceDisconnected,
     * whereas the library's connection can fail or drop.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Every feature reports OK here, whatever the device supports.
     */
    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult(BillingResponseCode.OK);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase p : owned) if (p.skuType.equals(skuType)) list.add(p);
        return new Purchase.PurchasesResult(list);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.skus) {
            Long micros = PRICES.get(sku);
            long amount = micros != null ? micros : DEFAULT_PRICE;
            list.add(new SkuDetails(sku, String.format(Locale.US, "$%.2f", amount / 1_000_000.0), amount));
        }
        main.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), list));
    }

    /**
     * Opens no purchase screen: gives USER_CANCELED when nothing of the sku is owned, and
     * ITEM_ALREADY_OWNED once all of it was delivered.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase p : owned) if (p.sku.equals(params.skuDetails.sku)) purchases.add(p);
        int code = purchases.isEmpty() ? BillingResponseCode.USER_CANCELED
                : delivered.containsAll(purchases) ? BillingResponseCode.ITEM_ALREADY_OWNED : BillingResponseCode.OK;
        if (code == BillingResponseCode.OK) delivered.addAll(purchases);
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(code), code == BillingResponseCode.OK ? purchases : null));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase p = find(params.purchaseToken);
        if (p != null) p.acknowledged = true;
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(result(p)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase p = find(params.purchaseToken);
        // Only in-app products are consumable; a subscription stays owned.
        if (p != null && p.skuType.equals(SkuType.SUBS)) {
            main.post(() -> responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.DEVELOPER_ERROR), params.purchaseToken));
            return;
        }
        owned.remove(p);
        delivered.remove(p);
        main.post(() -> responseListener.onConsumeResponse(result(p), params.purchaseToken));
    }

    private static Purchase find(String token) {
        for (Purchase p : owned) if (p.getPurchaseToken().equals(token)) return p;
        return null;
    }

    private static BillingResult result(Purchase p) {
        return new BillingResult(p != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
    }
}

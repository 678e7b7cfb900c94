// Stand-in for Play Billing's SkuDetails (com.android.billingclient:billing 3.x).
package com.android.billingclient.api;

public final class SkuDetails {
    final String sku;
    private final String price;
    private final long priceAmountMicros;

    /**
     * Built from plain values; the library builds SkuDetails from the store's JSON.
     */
    SkuDetails(String sku, String price, long priceAmountMicros) {
        this.sku = sku;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }
}

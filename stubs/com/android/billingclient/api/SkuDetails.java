package com.android.billingclient.api;

/** Stand-in for Play Billing's SkuDetails: the product id and type that were queried. */
public class SkuDetails {
    private final String sku;
    final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }
}

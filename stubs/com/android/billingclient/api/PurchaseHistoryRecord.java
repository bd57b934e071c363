/*
 * Stand-in for Google Play Billing (not available here): an earlier purchase (the stand-in store has none).
 */
package com.android.billingclient.api;

public class PurchaseHistoryRecord {

    private final String sku;
    private final String purchaseToken;

    public PurchaseHistoryRecord(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}

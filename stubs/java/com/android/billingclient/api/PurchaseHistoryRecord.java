/* Stand-in for Play Billing's PurchaseHistoryRecord (com.android.billingclient.api): the most recent purchase of a product, consumed or not. */
package com.android.billingclient.api;

import org.json.JSONException;

import java.util.List;

public final class PurchaseHistoryRecord {
    private final Purchase purchase;

    public PurchaseHistoryRecord(String originalJson, String signature) throws JSONException {
        this.purchase = new Purchase(originalJson, signature);
    }

    public List<String> getProducts() {
        return purchase.getProducts();
    }

    public String getPurchaseToken() {
        return purchase.getPurchaseToken();
    }

    public long getPurchaseTime() {
        return purchase.getPurchaseTime();
    }

    public String getOriginalJson() {
        return purchase.getOriginalJson();
    }

    public String getSignature() {
        return purchase.getSignature();
    }
}

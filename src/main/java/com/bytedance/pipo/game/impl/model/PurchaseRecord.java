/*
 * Wraps one billing Purchase with a subscription flag supplied by the caller, because the Purchase
 * itself is never asked for its type. The getters pass through the purchase's own values and guard
 * only the product id and the two payload fields against absence.
 */
package com.bytedance.pipo.game.impl.model;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * A Google purchase. Its payload is the order JSON the pay was launched with (the obfuscated
 * account id), its extra payload the game's extra payload (the obfuscated profile id); each is
 * "" when the purchase has none.
 */
public class PurchaseRecord {
    private final Purchase purchase;
    private final boolean subscription;

    public PurchaseRecord(Purchase purchase, boolean subscription) {
        this.purchase = purchase;
        this.subscription = subscription;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    public String getProductId() {
        List<String> products = purchase.getProducts();
        // A purchase that lists several products reports only the first.
        return products.isEmpty() ? "" : products.get(0);
    }

    public int getPurchaseState() {
        return purchase.getPurchaseState();
    }

    public boolean isSubscription() {
        return subscription;
    }

    public boolean isAcknowledged() {
        return purchase.isAcknowledged();
    }

    public String getOrderId() {
        return purchase.getOrderId();
    }

    public String getPurchaseToken() {
        return purchase.getPurchaseToken();
    }

    public String getSignature() {
        return purchase.getSignature();
    }

    public String getPurchaseInfo() {
        return purchase.getOriginalJson();
    }

    public String getPayload() {
        AccountIdentifiers ids = purchase.getAccountIdentifiers();
        // Missing identifiers and a missing account id both yield "", so callers test for
        // emptiness rather than for null.
        return ids == null || ids.getObfuscatedAccountId() == null ? "" : ids.getObfuscatedAccountId();
    }

    public String getExtraPayload() {
        AccountIdentifiers ids = purchase.getAccountIdentifiers();
        // Uses the same guard, on the profile id.
        return ids == null || ids.getObfuscatedProfileId() == null ? "" : ids.getObfuscatedProfileId();
    }

    @Override
    public String toString() {
        // Prints the purchase's original JSON exactly as the library returned it.
        return "PurchaseRecord{" + purchase.getOriginalJson() + "}";
    }
}

/*
 * Wraps a billing-library Purchase and copies its fields into the channel-neutral order fields at
 * construction. Later reads come from those copies, while getPurchase still returns the original
 * object.
 */
package com.bytedance.pipo.iap.google.model;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;
import com.bytedance.pipo.iap.model.AbsIapChannelOrderData;

/**
 * A Google Play purchase.
 */
public class GoogleIapOrderData extends AbsIapChannelOrderData {
    private final Purchase purchase;

    public GoogleIapOrderData(Purchase purchase, boolean isSubscription) {
        this.purchase = purchase;
        this.channelOrderId = purchase.getOrderId();
        // Only the first product id is kept; a purchase that lists no products gets an empty id
        // rather than null.
        this.productId = purchase.getProducts().isEmpty() ? "" : purchase.getProducts().get(0);
        this.isSubscription = isSubscription;
        this.channelToken = purchase.getPurchaseToken();
        this.isAcknowledged = purchase.isAcknowledged();
        this.orderState = purchase.getPurchaseState();
        AccountIdentifiers ids = purchase.getAccountIdentifiers();
        // Without account identifiers, obAccount and obProfile keep their default null.
        if (ids != null) {
            this.obAccount = ids.getObfuscatedAccountId();
            this.obProfile = ids.getObfuscatedProfileId();
        }
    }

    public Purchase getPurchase() {
        return purchase;
    }

    @Override
    public boolean isOrderStateSuccess() {
        return orderState == Purchase.PurchaseState.PURCHASED;
    }

    @Override
    public String toString() {
        // toString returns the store's raw purchase JSON, so logging an order prints the full
        // purchase.
        return purchase.getOriginalJson();
    }
}

/*
 * Checks the purchase record the panel returned, and only a PURCHASED one goes on. A paid purchase
 * has its token and receipt copied onto the order, which is marked purchased, saved and handed to
 * the upload.
 */
package com.bytedance.pipo.game.impl.state.nomal;

import com.android.billingclient.api.Purchase;
import com.bytedance.pipo.game.api.PipoResult;
import com.bytedance.pipo.game.impl.GooglePayManager;
import com.bytedance.pipo.game.impl.PayCallback;
import com.bytedance.pipo.game.impl.PayContext;
import com.bytedance.pipo.game.impl.model.PayOrder;
import com.bytedance.pipo.game.impl.model.PayStep;
import com.bytedance.pipo.game.impl.model.PurchaseRecord;
import com.bytedance.pipo.game.impl.state.PayState;

/**
 * Takes the purchase the panel returned. A paid one goes on to the token upload; a pending one
 * ends the pay with 203/2034, and is uploaded once Google reports it paid.
 */
public class PerformPayState extends PayState {

    public PerformPayState(GooglePayManager manager, PayContext payContext, PayCallback callback) {
        super(manager, payContext, callback);
    }

    @Override
    public PayStep getStep() {
        return PayStep.UploadToken;
    }

    @Override
    public void execute(PayOrder order) {
        // Set by CreateOrderState just before it moves the order here.
        PurchaseRecord record = order.getPurchaseRecord();
        // Any state other than PURCHASED ends the pay with 2034.
        if (record.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            finish(order, new PipoResult(203, 2034, "purchase is pending: " + order.getProductId()));
            return;
        }
        order.setPurchaseToken(record.getPurchaseToken()).setReceipt(record.getPurchaseInfo());
        order.markPurchased();
        // Saved before the upload starts, so the stored order already holds the token and its
        // purchased state while the request is in flight.
        manager.updateOrderState(order);
        next(order);
    }
}

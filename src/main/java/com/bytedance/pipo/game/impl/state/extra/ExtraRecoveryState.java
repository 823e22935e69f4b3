/*
 * Entry state for orders that did not come through the purchase panel. It copies the token and
 * receipt from a Google purchase when there is one, marks the order purchased and hands it to the
 * next state, the token upload named by getStep.
 */
package com.bytedance.pipo.game.impl.state.extra;

import com.bytedance.pipo.game.impl.GooglePayManager;
import com.bytedance.pipo.game.impl.PayCallback;
import com.bytedance.pipo.game.impl.PayContext;
import com.bytedance.pipo.game.impl.model.PayOrder;
import com.bytedance.pipo.game.impl.model.PayStep;
import com.bytedance.pipo.game.impl.model.PurchaseRecord;
import com.bytedance.pipo.game.impl.state.PayState;

/**
 * Starts an order that did not start here. An order built from a Google purchase takes its token
 * and receipt from it (a cached one has them already); then the token is uploaded.
 */
public class ExtraRecoveryState extends PayState {

    public ExtraRecoveryState(GooglePayManager manager, PayContext payContext, PayCallback callback) {
        super(manager, payContext, callback);
    }

    @Override
    public PayStep getStep() {
        return PayStep.ExtraUploadToken;
    }

    @Override
    public void execute(PayOrder order) {
        PurchaseRecord record = order.getPurchaseRecord();
        // Without a record, the token and receipt must already be on the order, as on one rebuilt
        // from cache.
        if (record != null) {
            order.setPurchaseToken(record.getPurchaseToken()).setReceipt(record.getPurchaseInfo());
        }
        // The order is not saved with updateOrderState here; the next state runs straight away.
        order.markPurchased();
        next(order);
    }
}

/*
 * A single callback carries both query results and billing-flow updates, so both share one
 * handling path.
 */
package com.bytedance.pipo.game.impl.listener;

import com.bytedance.pipo.game.impl.model.BillingResponse;
import com.bytedance.pipo.game.impl.model.PurchaseRecord;

import java.util.List;

/** Receives purchases from Google: a query's result, or the purchases a billing flow updated. */
public interface QueryListener {
    /**
     * isSub tells whether the records are subscriptions or in-app purchases.
     */
    void onQueryFinished(boolean isSub, BillingResponse result, List<PurchaseRecord> records);
}

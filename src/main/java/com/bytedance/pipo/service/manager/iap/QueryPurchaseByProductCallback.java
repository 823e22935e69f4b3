/*
 * Answers queryPurchaseByProductId on both services with a single purchase, not a list.
 */
package com.bytedance.pipo.service.manager.iap;

import com.bytedance.pipo.iap.common.ability.IapResult;
import com.bytedance.pipo.iap.model.AbsIapChannelOrderData;

/** The player's purchase of the product, or null when there is none. */
public interface QueryPurchaseByProductCallback {
    void onResponse(IapResult result, AbsIapChannelOrderData purchase);
}

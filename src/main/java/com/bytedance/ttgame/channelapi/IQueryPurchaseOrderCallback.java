/*
 * QueryPurchaseResultCallback fills it; result carries success, code and message even when order
 * is null.
 */
package com.bytedance.ttgame.channelapi;

import java.util.Map;

/** The result of a purchase query and the purchase found (productId, orderId, purchaseToken, acknowledged, orderState), or null. */
public interface IQueryPurchaseOrderCallback {
    void onResponse(IIapResult result, Map<String, Object> order);
}

/*
 * Request for queryPurchaseHistory; whether subscriptions are asked for is fixed at construction.
 */
package com.bytedance.pipo.service.manager.iap;


public class QueryPurchaseHistoryParams {
    public final boolean isSubscription;

    public QueryPurchaseHistoryParams(boolean isSubscription) {
        this.isSubscription = isSubscription;
    }
}

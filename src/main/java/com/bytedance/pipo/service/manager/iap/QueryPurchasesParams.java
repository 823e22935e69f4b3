/*
 * Request for queryPurchases; whether subscriptions are queried is fixed at construction.
 */
package com.bytedance.pipo.service.manager.iap;


public class QueryPurchasesParams {
    public final boolean isSubscription;

    public QueryPurchasesParams(boolean isSubscription) {
        this.isSubscription = isSubscription;
    }
}

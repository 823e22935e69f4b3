/*
 * Passed to queryPurchaseByProductId to say whether the user asked for the query.
 */
package com.bytedance.pipo.service.manager.iap;

public enum QueryPurchaseReason {
    AUTOMATIC, USER_ACTION
}

/* Stand-in for Play Billing's PurchaseHistoryResponseListener (com.android.billingclient.api). */
package com.android.billingclient.api;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult billingResult, java.util.List<PurchaseHistoryRecord> records);
}

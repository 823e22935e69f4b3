/*
 * Single-method callback, so a lambda can receive the outcome of showInAppMessages.
 */
package com.bytedance.pipo.service.manager.iap;


/** The store's in-app message outcome: its response code and the purchase it was about, if any. */
public interface ChannelInAppMessageCallback {
    void onResponse(int responseCode, String purchaseToken);
}

/*
 * Set through GooglePayFacade.setRewardsListener, which hands it to GameCore. It receives Play
 * Billing Purchase objects as they are.
 */
package com.bytedance.pipo.game;

import com.android.billingclient.api.Purchase;

import java.util.List;

/** Told of the promo purchases made outside the app (the list may be empty). */
public interface RewardsListener {
    void onRewardsReceived(List<Purchase> purchases);
}

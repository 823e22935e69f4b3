/*
 * Answers querySubscriptionProducts and queryHasSubscriptionProducts with a list of channel orders
 * rather than product details.
 */
package com.bytedance.pipo.service.manager.iap;

import com.bytedance.pipo.iap.common.ability.IapResult;
import com.bytedance.pipo.iap.model.AbsIapChannelOrderData;

import java.util.List;

public interface QuerySubscriptionProductsCallback {
    void onResponse(IapResult result, List<AbsIapChannelOrderData> purchases);
}

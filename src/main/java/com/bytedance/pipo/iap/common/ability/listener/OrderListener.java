/*
 * Receives the purchases a channel reports on its own, together with that update's result. It also
 * receives the answer to a query of unfinished purchases for one payment method.
 */
package com.bytedance.pipo.iap.common.ability.listener;

import com.bytedance.pipo.iap.common.ability.IapResult;
import com.bytedance.pipo.iap.model.AbsIapChannelOrderData;
import com.bytedance.pipo.iap.model.AbsResult;
import com.bytedance.pipo.iap.model.IapPaymentMethod;

import java.util.List;

/**
 * Hears purchases a channel reports outside a launched flow, and its queries of unfinished ones.
 */
public interface OrderListener {
    void onPurchasesUpdated(IapResult result, List<AbsIapChannelOrderData> purchases);

    void onQueryFinished(IapPaymentMethod paymentMethod, AbsResult result, List<AbsIapChannelOrderData> items);
}

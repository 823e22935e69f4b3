/*
 * Receives the outcome of a channel order query: the channel it ran on, its result and the orders
 * found.
 */
package com.bytedance.pipo.iap.listenter;

import com.bytedance.pipo.iap.model.AbsIapChannelOrderData;
import com.bytedance.pipo.iap.model.AbsResult;
import com.bytedance.pipo.iap.model.IapPaymentMethod;

import java.util.List;

public interface IapResultListener {
    void onQueryFinished(IapPaymentMethod paymentMethod, AbsResult result, List<AbsIapChannelOrderData> items);
}

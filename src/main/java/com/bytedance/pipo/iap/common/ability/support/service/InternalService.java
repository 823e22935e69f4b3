/*
 * Declares the calls a pay state makes back into its running service: report a finished order,
 * obtain the state handler for another payment method, and resume an unacknowledged channel
 * purchase.
 */
package com.bytedance.pipo.iap.common.ability.support.service;

import com.bytedance.pipo.iap.common.ability.model.OrderData;
import com.bytedance.pipo.iap.common.ability.state.PayStateHandler;
import com.bytedance.pipo.iap.model.AbsIapChannelOrderData;
import com.bytedance.pipo.iap.model.IapPaymentMethod;

/**
 * What the pay states need from the service that runs them.
 */
public interface InternalService {
    void onIapOrderFinished(OrderData order);

    PayStateHandler getChannelState(IapPaymentMethod paymentMethod, Object... args);

    void continueUnAckOrder(IapPaymentMethod method, AbsIapChannelOrderData data);
}

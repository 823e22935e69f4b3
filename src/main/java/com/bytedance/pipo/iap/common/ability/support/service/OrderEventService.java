/*
 * Declares a listener registry and the notifications sent to it as an order moves through its
 * stages. Most stages have a success call and a matching error call that carries an IapResult.
 * These cover the payment method, payment, validation, finishing and cancelling, plus closing, the
 * final result and the end of the order. Listeners join through addListener and leave through
 * removeListener.
 */
package com.bytedance.pipo.iap.common.ability.support.service;

import com.bytedance.pipo.iap.common.ability.IapResult;
import com.bytedance.pipo.iap.common.ability.interfaze.IapEventListener;
import com.bytedance.pipo.iap.common.ability.model.OrderData;
import com.bytedance.pipo.iap.model.IapPaymentMethod;

public interface OrderEventService {
    void addListener(IapEventListener listener);

    void removeListener(IapEventListener listener);

    void notifyPaymentMethod(IapPaymentMethod payMethod);

    void notifyPaymentMethodError(IapPaymentMethod payMethod, IapResult error);

    void notifyOrderFailed(OrderData orderData, IapResult iapResult);

    void notifyOrder(OrderData orderData);

    /**
     * Unlike the other notifications, this one also reports whether the purchase had already been
     * consumed.
     */
    void notifyOrderResult(OrderData orderData, IapResult iapResult, boolean hasConsumed);

    void notifyOrderClosed(OrderData orderData);

    void notifyOrderCancelError(OrderData orderData, IapResult iapResult);

    void notifyOrderPaid(OrderData orderData);

    void notifyOrderPaidError(OrderData orderData, IapResult iapResult);

    void notifyOrderFinish(OrderData orderData);

    void notifyOrderValidated(OrderData orderData);

    void notifyOrderFinishError(OrderData orderData, IapResult iapResult);

    void notifyOrderEnd(OrderData orderData);

    void notifyOrderValidateError(OrderData orderData, IapResult result);

    void notifyOrderError(OrderData orderData, IapResult iapResult);
}

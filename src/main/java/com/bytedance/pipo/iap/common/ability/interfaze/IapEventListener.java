/*
 * Lists the callbacks a host or internal observer can receive about payment channels and orders.
 * Every method has an empty default, so an implementer overrides only what it needs. The order
 * callbacks carry the OrderData, and the failure callbacks also carry an IapResult. The report
 * methods are tracking points that EventTracker fans out to its observers and to the order's own
 * observer, and EventTracker also turns onOrderError into reportPurchaseResult.
 */
package com.bytedance.pipo.iap.common.ability.interfaze;

import com.bytedance.pipo.iap.common.ability.IapResult;
import com.bytedance.pipo.iap.common.ability.model.OrderData;
import com.bytedance.pipo.iap.model.IapPaymentMethod;

/**
 * Payment events: the channel's readiness, each order's progress and its final result
 * (onOrderError, with code 0 on success), and the tracking points. Every method is optional.
 */
public interface IapEventListener {
    default void onPaymentMethod(IapPaymentMethod paymentMethod) {
    }

    default void onPaymentMethodError(IapPaymentMethod paymentMethod, IapResult result) {
    }

    default void onOrder(OrderData order) {
    }

    default void onOrderClosed(OrderData order) {
    }

    default void onOrderPaid(OrderData order) {
    }

    default void onOrderFinish(OrderData order) {
    }

    default void onOrderValidated(OrderData order) {
    }

    default void onOrderEnd(OrderData order) {
    }

    default void onOrderFailed(OrderData order, IapResult result) {
    }

    default void onOrderCancelError(OrderData order, IapResult result) {
    }

    default void onOrderPaidError(OrderData order, IapResult result) {
    }

    default void onOrderFinishError(OrderData order, IapResult result) {
    }

    default void onOrderValidateError(OrderData order, IapResult result) {
    }

    default void onOrderError(OrderData order, IapResult result) {
    }

    default void onOrderResult(OrderData order, IapResult result, boolean hasConsumed) {
    }

    default void onEvent(OrderData order, IapResult result) {
    }

    /**
     * The report methods come in start and end pairs for each step; each end call carries that
     * step's result.
     */
    default void reportPurchaseCallStart(OrderData order) {
    }

    default void reportPurchaseCallEnd(OrderData order, IapResult result) {
    }

    default void reportPurchaseStart(OrderData order, IapResult result) {
    }

    default void reportUserCompletePayment(OrderData order, IapResult result) {
    }

    default void reportValidateReceiptStart(OrderData order) {
    }

    default void reportValidateReceiptEnd(OrderData order, IapResult result) {
    }

    default void reportFinishTransactionStart(OrderData order) {
    }

    default void reportFinishTransactionEnd(OrderData order, IapResult result) {
    }

    default void reportPurchaseResult(OrderData order, IapResult result) {
    }
}

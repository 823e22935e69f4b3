/*
 * Base for handlers that close an order in one pay state. A subclass names its PayState, and
 * complete finishes the OrderData, stops its pay monitor and then tells the internal service, in
 * that order. setOrderData must run before complete, because complete reads orderData without a
 * null check.
 */
package com.bytedance.pipo.iap.common.ability.state;

import com.bytedance.pipo.iap.common.ability.IapResult;
import com.bytedance.pipo.iap.common.ability.model.OrderData;
import com.bytedance.pipo.iap.common.ability.monitor.OrderPayMonitor;
import com.bytedance.pipo.iap.common.ability.support.service.InternalService;

public abstract class PayStateHandler {
    private final String tag = PayStateHandler.class.getSimpleName();
    protected InternalService service;
    protected OrderData orderData;

    public PayStateHandler(InternalService service) {
        this.service = service;
    }

    public void setOrderData(OrderData orderData) {
        this.orderData = orderData;
    }

    public abstract com.bytedance.pipo.iap.common.ability.enums.PayState getPayState();

    public final void complete(IapResult result) {
        // With async validation, an order still in ValidateReceipt, ExtraValidateReceipt or
        // Consume is left open: it is not finished, not reported to the monitor and not passed to
        // the service.
        if(orderData.isValidateAsync() && (orderData.getPayState() == com.bytedance.pipo.iap.common.ability.enums.PayState.ValidateReceipt || orderData.getPayState() == com.bytedance.pipo.iap.common.ability.enums.PayState.ExtraValidateReceipt || orderData.getPayState() == com.bytedance.pipo.iap.common.ability.enums.PayState.Consume)) {
            return;
        }
        orderData.finish();

        // 订单完成前就停止支付监控
        reportMonitor(result);
        service.onIapOrderFinished(orderData);
    }

    private void reportMonitor(IapResult result) {
        OrderPayMonitor iapPayMonitor = orderData.getIapPayMonitor();
        if (null != iapPayMonitor) {
            // The monitor records this handler's own state, not the state stored on the order.
            iapPayMonitor.finish(result, getPayState());
        }
    }

    public OrderData getOrderData() {
        return orderData;
    }

}

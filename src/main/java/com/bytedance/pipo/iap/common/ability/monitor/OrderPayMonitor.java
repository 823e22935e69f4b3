/*
 * Times one order's payment and reports how it ended. start reads the uptime clock and announces
 * the order through the shared event service. finish stores the elapsed time and the given pay
 * state on the same OrderData, then passes the order and the result to notifyOrderError.
 */
package com.bytedance.pipo.iap.common.ability.monitor;

import android.os.SystemClock;

import com.bytedance.pipo.iap.common.ability.AbilityHub;
import com.bytedance.pipo.iap.common.ability.IapResult;
import com.bytedance.pipo.iap.common.ability.enums.PayState;
import com.bytedance.pipo.iap.common.ability.model.OrderData;
import com.bytedance.pipo.payment.common.lib.BaseMonitor;
import com.bytedance.pipo.payment.common.lib.support.PaymentContext;

/**
 * Tracks how long an order's payment takes and reports its final state.
 */
public class OrderPayMonitor extends BaseMonitor {
    private final String tag = OrderPayMonitor.class.getSimpleName();
    private OrderData orderData;
    private long startTime = 0L;


    public OrderPayMonitor(OrderData orderData) {
        this.orderData = orderData;
    }

    public void start() {
        // Uptime is monotonic, so changes to the wall clock cannot skew the measured duration.
        startTime = SystemClock.uptimeMillis();
        notifyOrderStart();
    }

    private void notifyOrderStart() {
        AbilityHub.getInstance()
                .getEventService()
                .notifyOrder(orderData);
    }

    private long takeElapsed() {
        // Without a prior start the elapsed time is 0, and resetting startTime makes a second
        // finish also report 0; a start at 1000 and a finish at 1450 gives 450.
        long elapsed = startTime > 0 ? (SystemClock.uptimeMillis() - startTime) : 0;

        startTime = 0L;
        return elapsed;
    }

    public void finish(IapResult iapResult, PayState payState) {
        PaymentContext.getInstance().getLogger().info(tag, "removeMessages with obj:" + orderData.orderId);
        orderData.setTotalDuration(takeElapsed());
        orderData.setPayState(payState);
        AbilityHub.getInstance()
                .getEventService()
                .notifyOrderError(orderData, iapResult);
    }

}

/*
 * Measures one order's Google Play payment and reports it. The clock starts when the monitor is
 * built. A success or failure call then stores the elapsed uptime on the order, reports the
 * completed payment to the event tracker and notifies the event service: failure paths send
 * paid-error and success sends paid.
 */
package com.bytedance.pipo.iap.google.monitor;

import android.os.SystemClock;

import com.bytedance.pipo.iap.common.ability.AbilityHub;
import com.bytedance.pipo.iap.common.ability.IapResult;
import com.bytedance.pipo.iap.common.ability.model.OrderData;
import com.bytedance.pipo.payment.common.lib.BaseMonitor;

/**
 * Times an order's Google Play payment from launch to the store's answer and announces whether
 * the player paid.
 */
public class GooglePayMonitor extends BaseMonitor {
    private final OrderData orderData;
    /**
     * uptimeMillis is monotonic, so the stored duration is unaffected by wall-clock changes.
     */
    private final long startTime = SystemClock.uptimeMillis();

    public GooglePayMonitor(OrderData orderData) {
        this.orderData = orderData;
    }

    /** purchaseState is the store's state of the purchase (0 when there is none). */
    public void onPayResult(int purchaseState, IapResult result) {
        orderData.setChannelPayDuration(SystemClock.uptimeMillis() - startTime);
        AbilityHub.getInstance().getEventTracker().reportUserCompletePayment(orderData, result);
        AbilityHub.getInstance().getEventService().notifyOrderPaidError(orderData, result);
    }

    public void onLaunchFailed(IapResult result) {
        // A launch result with code 0 reports nothing here; any other code is reported as a failed
        // payment with purchase state 0.
        if (result.getCode() != 0) {
            onPayResult(0, result);
        }
    }

    public void onPaySuccess(int purchaseState) {
        orderData.setChannelPayDuration(SystemClock.uptimeMillis() - startTime);
        AbilityHub.getInstance().getEventTracker().reportUserCompletePayment(orderData, IapResult.success());
        AbilityHub.getInstance().getEventService().notifyOrderPaid(orderData);
    }
}

/*
 * Wraps one order's receipt validation in events. onValidateStart records the start time and
 * reports the start. onValidateEnd stores the duration on the order, reports the end, and notifies
 * either validated or validate-error depending on the result.
 */
package com.bytedance.pipo.iap.monitor;

import android.os.SystemClock;

import com.bytedance.pipo.iap.common.ability.AbilityHub;
import com.bytedance.pipo.iap.common.ability.IapResult;
import com.bytedance.pipo.iap.common.ability.model.OrderData;
import com.bytedance.pipo.payment.common.lib.BaseMonitor;

/**
 * Times one receipt validation of an order and announces its start and outcome.
 */
public class ValidateReceiptMonitor extends BaseMonitor {
    private final OrderData orderData;
    private long startTime;

    public ValidateReceiptMonitor(OrderData orderData) {
        this.orderData = orderData;
    }

    public void onValidateStart() {
        startTime = SystemClock.uptimeMillis();
        AbilityHub.getInstance().getEventTracker().reportValidateReceiptStart(orderData);
    }

    /** count is the number of requests the validation took. */
    public void onValidateEnd(IapResult result, int count) {
        // If onValidateEnd runs without onValidateStart, startTime is still 0, so the duration is
        // stored as 0 rather than the whole uptime.
        orderData.setValidateDuration(startTime > 0 ? SystemClock.uptimeMillis() - startTime : 0);
        AbilityHub.getInstance().getEventTracker().reportValidateReceiptEnd(orderData, result);
        if (result.isSuccess()) {
            AbilityHub.getInstance().getEventService().notifyOrderValidated(orderData);
        } else {
            AbilityHub.getInstance().getEventService().notifyOrderValidateError(orderData, result);
        }
    }
}

/*
 * Gives each billing-init stage a default that only writes a log line under one tag, so a subclass
 * overrides just the stages it acts on; the class is abstract although none of its methods are.
 */
package com.bytedance.pipo.game.impl.listener;

import com.bytedance.pipo.game.impl.model.BillingResponse;
import com.bytedance.pipo.game.impl.util.PayLog;

/** Told when the connection to Google Play billing starts, succeeds or fails. */
public abstract class InitListener {
    public void onStart() {
        PayLog.info("{GooglePay}", "billing init start");
    }

    public void onSuccess() {
        PayLog.info("{GooglePay}", "billing init success");
    }

    public void onFailure(BillingResponse result) {
        PayLog.error("{GooglePay}", "billing init failed: " + result);
    }
}

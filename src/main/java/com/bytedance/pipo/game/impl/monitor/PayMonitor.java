/*
 * Sends a start event when the order begins, then a single result event with the elapsed time when
 * the first result arrives; later results are ignored. start must run before onResult, or the
 * start time stays 0 and the duration becomes the time since boot.
 */
package com.bytedance.pipo.game.impl.monitor;

import android.os.SystemClock;

import com.bytedance.pipo.game.PayResultReporter;
import com.bytedance.pipo.game.api.ExtraInfo;
import com.bytedance.pipo.game.api.PayChannel;
import com.bytedance.pipo.game.api.PipoResult;
import com.bytedance.pipo.game.impl.PayCallback;

/**
 * Times one order from start to its first result and reports both. The results themselves reach
 * the game through the pay states, not through the monitor.
 */
public class PayMonitor {
    private final String productId;
    private final String orderId;
    private final long requestId;
    private final PayChannel channel;
    private final ExtraInfo extraInfo;
    private long startTime;
    private boolean finished;

    public PayMonitor(String productId, String orderId, long requestId, PayChannel channel, PayCallback callback, ExtraInfo extraInfo) {
        this.productId = productId;
        this.orderId = orderId;
        this.requestId = requestId;
        this.channel = channel;
        this.extraInfo = extraInfo;
    }

    public void start() {
        // elapsedRealtime is monotonic and counts deep sleep, so changes to the wall clock do not
        // skew the duration.
        startTime = SystemClock.elapsedRealtime();
        PayResultReporter.sendEvent("pipo_game_pay_monitor_start", PayResultReporter.params("product_id", productId,
                "order_id", orderId, "request_id", requestId, "channel", channel.name()));
    }

    /**
     * Synchronized, so two results racing from different threads still send only one event.
     */
    public synchronized void onResult(PipoResult result, ExtraInfo info) {
        if (finished) {
            return;
        }
        finished = true;
        // The order id comes first from the result's extra info, then from the one given at
        // construction, and only then from the stored id; for example, result info with order id X
        // reports X even if the monitor was built with another id.
        ExtraInfo order = info != null ? info : extraInfo;
        PayResultReporter.sendEvent("pipo_game_pay_monitor_result", PayResultReporter.params("product_id", productId,
                "order_id", order == null ? orderId : order.getOrderId(), "request_id", requestId, "channel", channel.name(),
                "code", result.getCode(), "sub_code", result.getSubCode(), "duration", SystemClock.elapsedRealtime() - startTime));
    }
}

/*
 * Turns pay-stack happenings into named events on PayResultReporter, one event name per method,
 * with the fields built as key and value pairs by params. One eagerly built instance is shared,
 * and the methods keep no state of their own.
 */
package com.bytedance.pipo.game.impl.event;

import com.bytedance.pipo.game.PayResultReporter;
import com.bytedance.pipo.game.api.PipoResult;
import com.bytedance.pipo.game.impl.model.BillingResponse;
import com.bytedance.pipo.game.impl.model.PayOrder;
import com.bytedance.pipo.game.impl.model.PayStep;

/** Reports the steps and orders of the game pay stack to the host's event log. */
public class PayEventTracker {
    private static final PayEventTracker INSTANCE = new PayEventTracker();

    public static PayEventTracker getInstance() {
        return INSTANCE;
    }

    public void trackEvent(String tag, String message) {
        PayResultReporter.sendEvent("pipo_game_pay_event", PayResultReporter.params("tag", tag, "message", message));
    }

    /** A step that waited for billing init; result is null when init succeeded. */
    public void trackStep(String step, BillingResponse result) {
        // A null result is sent as code 0 with a null message, so a successful init reads as code
        // 0.
        PayResultReporter.sendEvent("pipo_game_pay_step", PayResultReporter.params("step", step,
                "code", result == null ? 0 : result.getCode(), "message", result == null ? null : result.getMessage()));
    }

    public void trackFailure(PayOrder order, PipoResult result, PayStep step) {
        // The order and the result must be non-null; a missing step is sent as a null step name.
        PayResultReporter.sendEvent("pipo_game_pay_failure", PayResultReporter.params("product_id", order.getProductId(),
                "order_id", order.getOrderId(), "step", step == null ? null : step.name(), "code", result.getCode(),
                "sub_code", result.getSubCode(), "message", result.getMessage()));
    }

    public void trackOrder(PayOrder order, String scene) {
        // The order's channel must be non-null, since its enum name is read for the channel field.
        PayResultReporter.sendEvent("pipo_game_pay_order", PayResultReporter.params("product_id", order.getProductId(),
                "order_id", order.getOrderId(), "channel", order.getChannel().name(), "scene", scene));
    }

    public void trackOrderStart(PayOrder order) {
        PayResultReporter.sendEvent("pipo_game_pay_order_start", PayResultReporter.params("product_id", order.getProductId(),
                "order_id", order.getOrderId(), "channel", order.getChannel().name()));
    }
}

/*
 * Both IapConfiguration and PaymentConfig keep a field of this type.
 */
package com.bytedance.pipo.payment.common.lib.callback;

import org.json.JSONObject;

/**
 * Receives the payment events (name and payload) for the host's event tracking.
 */
public interface EventCallback {
    void onEvent(String name, JSONObject params);
}

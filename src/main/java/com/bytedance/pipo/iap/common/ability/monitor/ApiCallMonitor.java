/*
 * Times one trade server call from onStart until its result and reports the path, trade order,
 * product, outcome, code and message through IapEventTracker.reportNetwork. onFinish and
 * onNetworkResult do the same thing.
 */
package com.bytedance.pipo.iap.common.ability.monitor;

import android.os.SystemClock;

import com.bytedance.pipo.iap.model.AbsResult;
import com.bytedance.pipo.payment.common.lib.BaseMonitor;

import org.json.JSONObject;

/**
 * Reports one trade server call (path, order, product, outcome, duration) as a network event.
 */
public class ApiCallMonitor extends BaseMonitor {
    private final String path;
    private final String orderId;
    private final String productId;
    private long startTime;

    public ApiCallMonitor(String path) {
        this(path, null, null);
    }

    public ApiCallMonitor(String path, String orderId, String productId) {
        this.path = path;
        this.orderId = orderId;
        this.productId = productId;
    }

    public void onStart() {
        startTime = SystemClock.uptimeMillis();
    }

    public void onFinish(boolean success, AbsResult result) {
        onNetworkResult(success, result);
    }

    public void onNetworkResult(boolean success, AbsResult result) {
        JSONObject params = new JSONObject();
        addField(params, "path", path);
        addField(params, "trade_order_id", orderId);
        addField(params, "channel_sku_id", productId);
        addField(params, "result", success ? "1" : "0");
        // A null result is reported as code "0" with an empty message. Otherwise the code is the
        // code and detail code joined by a slash, such as "3/105".
        addField(params, "code", result == null ? "0" : result.getCode() + "/" + result.getDetailCode());
        addField(params, "error_msg", result == null ? "" : result.getMessage());
        // Without an earlier onStart, the duration is 0 rather than the device's whole uptime.
        addField(params, "duration", startTime > 0 ? SystemClock.uptimeMillis() - startTime : 0);
        IapEventTracker.reportNetwork(params);
    }
}

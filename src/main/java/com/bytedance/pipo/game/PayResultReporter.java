/*
 * Turns pay service steps into named events with JSON params, logs each one, and forwards it to
 * the host's ApiAdapter when NetConfig has one. All methods are static and share only initTime,
 * which init() sets so that reportInit can send how long init took. Every report builds its params
 * through params(), so null values drop out of the event.
 */
package com.bytedance.pipo.game;

import android.os.SystemClock;

import com.bytedance.pipo.game.api.ApiAdapter;
import com.bytedance.pipo.game.api.ExtraInfo;
import com.bytedance.pipo.game.api.PayInfo;
import com.bytedance.pipo.game.api.PipoResult;
import com.bytedance.pipo.game.impl.net.NetConfig;
import com.bytedance.pipo.game.impl.util.PayLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** Reports the pay service's init, pays and promo queries to the host's event log. */
public class PayResultReporter {
    /**
     * Elapsed-realtime millis recorded at init(). reportInit subtracts it from the current value:
     * init at 10000 and a result at 10450 gives a duration of 450.
     */
    private static long initTime;

    public static void init() {
        initTime = SystemClock.elapsedRealtime();
    }

    public static void reportInit(PipoResult result) {
        sendEvent("pipo_game_pay_init", params("code", code(result), "message", message(result),
                "duration", SystemClock.elapsedRealtime() - initTime));
    }

    public static void reportPayStart(PayInfo payInfo) {
        sendEvent("pipo_game_pay_start", params("product_id", payInfo == null ? null : payInfo.getProductId()));
    }

    public static void reportPaySuccess(PipoResult result, ExtraInfo extraInfo) {
        reportPay(1, result, extraInfo);
    }

    public static void reportPayFailure(PipoResult result, ExtraInfo extraInfo) {
        reportPay(0, result, extraInfo);
    }

    /**
     * success is sent as the int 1 or 0. The order and product ids come from extraInfo and drop
     * out when it is null.
     */
    private static void reportPay(int success, PipoResult result, ExtraInfo extraInfo) {
        sendEvent("pipo_game_pay_result", params("result", success, "code", code(result), "message", message(result),
                "order_id", extraInfo == null ? null : extraInfo.getOrderId(),
                "product_id", extraInfo == null ? null : extraInfo.getProductId()));
    }

    /** 0 after init finished, 1 after an activity resumed. */
    public static void reportState(int state) {
        sendEvent("pipo_game_pay_state", params("state", state));
    }

    /** Result of looking for promo purchases: "1" with their product ids, or "0". */
    public static void report(String result, List<String> productIds) {
        sendEvent("ooap_purchase_query", params("result", result, "channel_product_ids", new JSONArray(productIds)));
    }

    /**
     * Every event is logged. It is only sent when NetConfig returns an adapter; otherwise it goes
     * no further than the log.
     */
    public static void sendEvent(String event, JSONObject params) {
        PayLog.info("{GooglePay}", "event " + event + " " + params);
        ApiAdapter adapter = NetConfig.getApiAdapter();
        if (adapter != null) {
            adapter.sendEvent(event, params);
        }
    }

    /** Builds event params from alternating keys and values; null values are left out. */
    public static JSONObject params(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            // Entries are read in pairs, and the i + 1 < length test drops a trailing key that has
            // no value. For example, ("a", 1, "b", null, "c") gives {"a":1}, because putOpt also
            // skips the null value. Every key must be a String for the cast.
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                json.putOpt((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            PayLog.error("{GooglePay}", e.toString());
        }
        return json;
    }

    /**
     * A null result reports code -1 and, through message(), a null message, which params() then
     * leaves out.
     */
    private static int code(PipoResult result) {
        return result == null ? -1 : result.getCode();
    }

    private static String message(PipoResult result) {
        return result == null ? null : result.getMessage();
    }
}

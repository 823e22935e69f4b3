/*
 * Builds one JSON payload per step of the v4 pay flow and hands it to the main internal service's
 * sendLog. The product-query and price events carry their own fields. The pay-step events share
 * one payload of product, purchase, role and server ids, built by pay.
 */
package gsdk.impl.pay.toutiao;

import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.rocketapi.pay.RocketPayInfo;

import org.json.JSONException;
import org.json.JSONObject;

/** The v4 pay's steps, sent to the SDK's event log. */
public final class PayEventTracker {
    private PayEventTracker() {
    }

    public static void onQueryProductsStart() {
        send("gsdk_query_products_start", new JSONObject());
    }

    public static void onQueryProductsResult(String result, Integer code, String message, String goods) {
        try {
            // A JSONException from any put drops the whole event. With org.json, putting a null
            // value removes the key instead of failing, so a null code or goods simply leaves that
            // field out.
            send("gsdk_query_products_result", new JSONObject().put("result", result).put("error_code", code)
                    .put("error_msg", message).put("goods", goods));
        } catch (JSONException ignored) {
        }
    }

    public static void onGoodsPricesReport(String prices) {
        try {
            send("gsdk_goods_prices", new JSONObject().put("prices", prices));
        } catch (JSONException ignored) {
        }
    }

    public static void onPayStart(RocketPayInfo payInfo, String purchaseId) {
        send("gsdk_pay_start", pay(payInfo, purchaseId));
    }

    public static void onPayNotSupported(RocketPayInfo payInfo, String purchaseId) {
        send("gsdk_pay_not_supported", pay(payInfo, purchaseId));
    }

    public static void onCreateOrderStart(RocketPayInfo payInfo, String purchaseId) {
        send("gsdk_create_order_start", pay(payInfo, purchaseId));
    }

    /**
     * On a JSONException the event is still sent, with an empty payload. A null payInfo is not
     * guarded and throws before any JSON is built.
     */
    private static JSONObject pay(RocketPayInfo payInfo, String purchaseId) {
        try {
            return new JSONObject().put("product_id", payInfo.productId).put("purchase_id", purchaseId)
                    .put("role_id", payInfo.roleId).put("server_id", payInfo.serverId);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static void send(String event, JSONObject params) {
        IMainInternalService main = ModuleManager.INSTANCE.getService(IMainInternalService.class);
        // If the main service is missing, the event is dropped silently.
        if (main != null) {
            main.sendLog(event, params);
        }
    }
}

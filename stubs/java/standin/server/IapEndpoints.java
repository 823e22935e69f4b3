package standin.server;

import com.android.billingclient.api.PlayStoreStandIn;
import com.android.billingclient.api.Purchase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the pipo trade server's IAP endpoints: receipt validation (only purchases the
 * stand-in store issued, each for one trade order; a valid one is settled in the store), trade
 * closing, the error guide map and device reports. Answers {"code", "message", "data"}; biz_content marked is_encrypt=1 is Base64, as the
 * security stand-in's identity crypt leaves it.
 */
public final class IapEndpoints {
    private static final String PATH = "/pipo/trade/subscription/v3/";
    private final Map<String, String> tradeOrderByToken = new ConcurrentHashMap<>();
    private final Set<String> closedOrders = ConcurrentHashMap.newKeySet();
    private final Map<String, String> devices = new ConcurrentHashMap<>();
    private final AtomicInteger orderCount = new AtomicInteger();

    private IapEndpoints() {
    }

    public static void install(StandInServer server) {
        IapEndpoints endpoints = new IapEndpoints();
        server.route(PATH + "validate_receipt", endpoints::validateReceipt)
                .route(PATH + "close_trade", endpoints::closeTrade)
                .route(PATH + "query_errors_map", request -> ok(new JSONObject().put("errors", new JSONArray()
                        .put(guide("206", "", "USER_CANCEL", "The payment was cancelled."))
                        .put(guide("203", "2034", "PAYMENT_PENDING", "The payment is pending; the item arrives once it completes.")))))
                .route(PATH + "report_device_info", request -> {
                    endpoints.devices.put(request.params().getOrDefault("did", ""), request.params().getOrDefault("app_id", ""));
                    return ok(new JSONObject());
                });
    }

    private static JSONObject guide(String code, String detailCode, String errorCode, String message) throws Exception {
        return new JSONObject().put("code", code).put("detail_code", detailCode).put("error_code", errorCode)
                .put("error_message", message).put("guide_link", "");
    }

    private static StandInServer.Response ok(JSONObject data) throws Exception {
        return new StandInServer.Response(200, new JSONObject().put("code", 0).put("message", "success").put("data", data).toString());
    }

    private static JSONObject bizContent(StandInServer.Request request) throws Exception {
        Map<String, String> params = request.params();
        String biz = params.getOrDefault("biz_content", "{}");
        if ("1".equals(params.get("is_encrypt"))) {
            biz = new String(Base64.getMimeDecoder().decode(biz), StandardCharsets.UTF_8);
        }
        return new JSONObject(biz);
    }

    private StandInServer.Response validateReceipt(StandInServer.Request request) throws Exception {
        JSONObject biz = bizContent(request);
        String token = biz.optString("channel_token");
        String orderId = biz.optString("pipo_trade_order_id");
        Purchase purchase = PlayStoreStandIn.findPurchase(token);
        JSONObject data = new JSONObject().put("merchant_user_id", biz.optString("merchant_user_id"));
        if (purchase == null) {
            return ok(data.put("verify_status", "NONE_RETRY").put("error_code", "4001").put("error_message", "the store did not issue this purchase"));
        }
        if (!purchase.getProducts().contains(biz.optString("channel_sku_id"))) {
            return ok(data.put("verify_status", "NONE_RETRY").put("error_code", "4002").put("error_message", "the purchase is for another product"));
        }
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return ok(data.put("verify_status", "DIRECT_RETRY").put("error_code", "4003").put("error_message", "the purchase is not completed"));
        }
        if (closedOrders.contains(orderId)) {
            return ok(data.put("verify_status", "NONE_RETRY").put("error_code", "4004").put("error_message", "the trade order is closed"));
        }
        if (orderId.isEmpty()) {
            orderId = "T" + orderCount.incrementAndGet();
        }
        String tradeOrder = tradeOrderByToken.putIfAbsent(token, orderId);
        if (tradeOrder != null && !tradeOrder.equals(orderId) && !biz.optString("pipo_trade_order_id").isEmpty()) {
            return ok(data.put("verify_status", "NONE_RETRY").put("error_code", "4005").put("error_message", "the purchase paid another trade order"));
        }
        PlayStoreStandIn.settle(token);
        return ok(data.put("verify_status", "SUCCESS").put("pipo_trade_order_id", tradeOrder != null ? tradeOrder : orderId));
    }

    private StandInServer.Response closeTrade(StandInServer.Request request) throws Exception {
        String orderId = bizContent(request).optString("pipo_trade_order_id");
        if (tradeOrderByToken.containsValue(orderId)) {
            return new StandInServer.Response(200, new JSONObject().put("code", 4006).put("message", "the trade order is paid").toString());
        }
        closedOrders.add(orderId);
        return ok(new JSONObject());
    }
}

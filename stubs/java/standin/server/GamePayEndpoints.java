/* Stand-in for the game pay server (create order, token upload, compensation, payment source, minors checks),
 * installed on the StandInServer. Plain logic: it numbers orders, grants an order only for a paid purchase token the
 * Play Billing stand-in issued for that product (each token once), lists the goods a test's own call put on sale, and
 * tells minors from a birthday. */
package standin.server;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PlayStoreStandIn;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.Period;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class GamePayEndpoints {
    private static final AtomicInteger lastOrderId = new AtomicInteger(10000);
    private static final Map<String, String> orderProducts = new ConcurrentHashMap<>();
    private static final Map<String, String> grantedTokens = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> minorsChecks = new ConcurrentHashMap<>();
    private static final JSONArray goods = new JSONArray();

    private GamePayEndpoints() {
    }

    public static void install(StandInServer server) {
        server.route("/game/pay/create_order", request -> createOrder(request.params()));
        server.route("/game/pay/upload_token", request -> uploadToken(request.params(), false));
        server.route("/game/pay/compensate", request -> uploadToken(request.params(), true));
        server.route("/game/pay/source_init", request -> sourceInit(request.params()));
        server.route("/game/minors/verify", request -> verifyMinors(request.params()));
        server.route("/game/minors/verify_token", request -> verifyMinorsToken(request.params()));
    }

    /** Test hook: puts goods on sale (price in cents). */
    public static synchronized void addGoods(String productId, int goodsType, long price, String currency) throws JSONException {
        goods.put(new JSONObject().put("productId", productId).put("goodsType", goodsType).put("currencyType", currency)
                .put("price", price).put("priceDesc", currency + " " + price / 100.0).put("discountPrice", price));
    }

    private static StandInServer.Response answer(int code, String message, JSONObject data) throws JSONException {
        return new StandInServer.Response(200, new JSONObject().put("code", code).put("message", message).putOpt("data", data).toString());
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static StandInServer.Response createOrder(Map<String, String> params) throws JSONException {
        if (empty(params.get("product_id")) || empty(params.get("sdk_open_id"))) {
            return answer(1001, "product_id and sdk_open_id are required", null);
        }
        String orderId = String.valueOf(lastOrderId.incrementAndGet());
        orderProducts.put(orderId, params.get("product_id"));
        return answer(0, "success", new JSONObject().put("order_id", orderId));
    }

    /** A normal upload needs an order made here; compensation also grants orders made elsewhere (promo, older orders). */
    private static synchronized StandInServer.Response uploadToken(Map<String, String> params, boolean compensate) throws JSONException {
        String token = params.get("purchase_token");
        String productId = params.get("product_id");
        Purchase purchase = empty(token) ? null : PlayStoreStandIn.findPurchase(token);
        if (purchase == null || !purchase.getProducts().contains(productId)) {
            return answer(1002, "purchase token was not issued for " + productId, null);
        }
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return answer(1003, "purchase is not paid", null);
        }
        String orderId = params.get("order_id");
        String granted = grantedTokens.get(token);
        if (granted != null) {
            return answer(0, "already granted", new JSONObject().put("order_id", granted));
        }
        if (!compensate && !productId.equals(orderProducts.get(orderId))) {
            return answer(1004, "no order " + orderId + " for " + productId, null);
        }
        if (empty(orderId)) {
            orderId = String.valueOf(lastOrderId.incrementAndGet());
        }
        grantedTokens.put(token, orderId);
        return answer(0, "success", new JSONObject().put("order_id", orderId));
    }

    private static synchronized StandInServer.Response sourceInit(Map<String, String> params) throws JSONException {
        if (empty(params.get("pid"))) {
            return answer(1001, "pid is required", null);
        }
        return answer(0, "success", new JSONObject().put("goods", new JSONArray(goods.toString())));
    }

    /** A birthday (yyyy-MM-dd) gives whether the player is a minor, under a token that later checks can name. */
    private static StandInServer.Response verifyMinors(Map<String, String> params) throws JSONException {
        LocalDate birthday;
        try {
            birthday = LocalDate.parse(params.get("birthday"));
        } catch (RuntimeException e) {
            return answer(1001, "birthday must be yyyy-MM-dd", null);
        }
        String token = UUID.randomUUID().toString();
        JSONObject check = new JSONObject().put("token", token)
                .put("minor", Period.between(birthday, LocalDate.now()).getYears() < 18);
        minorsChecks.put(token, check);
        return answer(0, "success", check);
    }

    private static StandInServer.Response verifyMinorsToken(Map<String, String> params) throws JSONException {
        JSONObject check = empty(params.get("token")) ? null : minorsChecks.get(params.get("token"));
        return check == null ? answer(1005, "unknown token", null) : answer(0, "success", check);
    }
}

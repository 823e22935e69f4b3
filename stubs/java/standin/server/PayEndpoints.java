/* Stand-in for the SDK server's pay API (goods query, order creation, minors' limits), installed on the StandInServer.
 * Plain logic: each request's "data" is the parameters encrypted as the pay module's IPayService does it (AES-CBC,
 * key from the iapKey's SHA-256, IV in front, Base64) and so is each answer's data. It lists the goods a test's own
 * call put on sale, numbers orders and gives each the trade's pipo context for the payment core, and keeps each
 * player's minors' limit, which may be set once. Answers {"code", "msg", "log_id", "data"}. */
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class PayEndpoints {
    private static final JSONArray goods = new JSONArray();
    private static final AtomicInteger lastOrderId = new AtomicInteger(50000);
    private static final Map<String, String> minorLimits = new ConcurrentHashMap<>();
    private final SecretKeySpec key;

    private PayEndpoints(String iapKey) throws Exception {
        key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                .digest(iapKey.getBytes(StandardCharsets.UTF_8)), 16), "AES");
    }

    /** Installs the pay API for the app whose channel config has this iapKey. */
    public static void install(StandInServer server, String iapKey) throws Exception {
        PayEndpoints endpoints = new PayEndpoints(iapKey);
        server.route("/gsdk/pay/query_goods", request -> endpoints.handle(request, endpoints::queryGoods))
                .route("/gsdk/pay/create_order", request -> endpoints.handle(request, endpoints::createOrder))
                .route("/gsdk/pay/set_minor_limit", request -> endpoints.handle(request, endpoints::setMinorLimit))
                .route("/gsdk/pay/get_minor_limit", request -> endpoints.handle(request, endpoints::getMinorLimit));
    }

    /** Test hook: puts goods on sale (price in cents). */
    public static synchronized void addGoods(String productId, int goodsType, long price, String currency) throws JSONException {
        goods.put(new JSONObject().put("productId", productId).put("goodsType", goodsType).put("currencyType", currency)
                .put("price", price).put("priceDesc", currency + " " + price / 100.0).put("discountPrice", price));
    }

    private interface Api {
        JSONObject answer(JSONObject params) throws Exception;
    }

    private StandInServer.Response handle(StandInServer.Request request, Api api) throws Exception {
        JSONObject params;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] all = Base64.getDecoder().decode(request.params().getOrDefault("data", ""));
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(all, 0, 16));
            params = new JSONObject(new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8));
        } catch (Exception e) {
            params = null;
        }
        JSONObject answer = params == null ? refuse(1000, "data does not decrypt") : api.answer(params);
        answer.put("log_id", UUID.randomUUID().toString());
        Object data = answer.remove("data");
        if (data != null) {
            answer.put("data", encrypt(data.toString()));
        }
        return new StandInServer.Response(200, answer.toString());
    }

    private String encrypt(String text) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] all = Arrays.copyOf(iv, 16 + encrypted.length);
        System.arraycopy(encrypted, 0, all, 16, encrypted.length);
        return Base64.getEncoder().encodeToString(all);
    }

    private static JSONObject refuse(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("msg", message);
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("code", 0).put("msg", "success").put("data", data);
    }

    private JSONObject queryGoods(JSONObject params) throws JSONException {
        if (params.optString("sdk_open_id").isEmpty()) {
            return refuse(1001, "sdk_open_id is required");
        }
        synchronized (PayEndpoints.class) {
            return ok(new JSONObject().put("goods", new JSONArray(goods.toString())));
        }
    }

    private synchronized JSONObject createOrder(JSONObject params) throws JSONException {
        String productId = params.optString("product_id");
        if (params.optString("sdk_open_id").isEmpty() || !goods.toString().contains("\"productId\":\"" + productId + "\"")) {
            return refuse(1002, "no goods " + productId + " on sale for this player");
        }
        String orderId = String.valueOf(lastOrderId.incrementAndGet());
        JSONObject context = new JSONObject().put("MerchantId", "gsdk_merchant").put("MerchantUserId", params.optString("sdk_open_id"))
                .put("ChannelSkuId", productId).put("TradeProduct", "ONE_OFF").put("PipoTradeOrderId", orderId);
        return ok(new JSONObject().put("order_id", orderId)
                .put("pipo_context", Base64.getEncoder().encodeToString(context.toString().getBytes(StandardCharsets.UTF_8))));
    }

    private JSONObject setMinorLimit(JSONObject params) throws JSONException {
        String openId = params.optString("sdk_open_id");
        String content = params.optString("content");
        if (content.isEmpty()) {
            return refuse(1001, "content is required");
        }
        String set = minorLimits.putIfAbsent(openId, content);
        return set == null || set.equals(content) ? ok(null) : refuse(44008, "the minor's limit is already set");
    }

    private JSONObject getMinorLimit(JSONObject params) throws JSONException {
        return ok(new JSONObject().put("sdk_open_id", params.optString("sdk_open_id"))
                .put("content", minorLimits.getOrDefault(params.optString("sdk_open_id"), "")));
    }
}

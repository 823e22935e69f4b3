/*
 * Runs the first part of a purchase in three asynchronous hops: product query at Google, order
 * creation on the pay server, and launch of the billing flow. Each hop starts from the previous
 * hop's callback, so the order gains its product info, then its order id, then its purchase
 * record. Any failure ends the order through finish with its own code. A matching purchase goes on
 * to the next state.
 */
package com.bytedance.pipo.game.impl.state.nomal;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.bytedance.pipo.game.api.PayInfo;
import com.bytedance.pipo.game.api.PipoResult;
import com.bytedance.pipo.game.impl.BillingManager;
import com.bytedance.pipo.game.impl.GooglePayManager;
import com.bytedance.pipo.game.impl.PayCallback;
import com.bytedance.pipo.game.impl.PayContext;
import com.bytedance.pipo.game.impl.model.BillingResponse;
import com.bytedance.pipo.game.impl.model.PayOrder;
import com.bytedance.pipo.game.impl.model.PayStep;
import com.bytedance.pipo.game.impl.model.ProductInfo;
import com.bytedance.pipo.game.impl.model.PurchaseRecord;
import com.bytedance.pipo.game.impl.net.NetEndpoints;
import com.bytedance.pipo.game.impl.state.PayState;
import com.bytedance.pipo.game.impl.util.PayCache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Gets the product from Google, creates the order on the pay server and opens Google's purchase
 * panel. The purchase goes on to PerformPay. Failures: 216 product query, 212 create order,
 * 217 launch, 206 user cancel, 203 other Google error (203/2032: no purchase that verifies).
 */
public class CreateOrderState extends PayState {
    /**
     * The activity the purchase panel opens over.
     */
    private final Activity activity;
    private final BillingManager billingManager;

    public CreateOrderState(Activity activity, GooglePayManager manager, BillingManager billingManager, PayContext payContext, PayCallback callback) {
        super(manager, payContext, callback);
        this.activity = activity;
        this.billingManager = billingManager;
    }

    @Override
    public PayStep getStep() {
        return PayStep.PerformPay;
    }

    @Override
    public void execute(PayOrder order) {
        // Subscription orders are queried as SUBS, others as INAPP; the type must match the one
        // the product is listed under.
        String type = order.isSubscription() ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
        billingManager.queryProductDetails(type, Collections.singletonList(order.getProductId()), (result, infos) -> {
            // An empty list counts as a failure even with an OK code. Only one id is asked for, so
            // the first product is the one wanted.
            if (result.getCode() != BillingClient.BillingResponseCode.OK || infos.isEmpty()) {
                finish(order, new PipoResult(216, result.getCode(), "query product details failed: " + order.getProductId() + " " + result.getMessage()));
                return;
            }
            ProductInfo info = infos.get(0);
            order.setProductInfo(info);
            // The actual amount is the text of getPriceAmountMicros, e.g. 990000 becomes "990000",
            // and the currency comes from the same product. Both are sent with the order creation
            // and the upload.
            order.setActualAmount(String.valueOf(info.getPriceAmountMicros())).setActualCurrency(info.getCurrency());
            createOrder(order);
        });
    }

    private void createOrder(PayOrder order) {
        PayInfo payInfo = order.getRequest().getPayInfo();
        Map<String, String> params = new HashMap<>();
        params.put("product_id", order.getProductId());
        params.put("sdk_open_id", order.getSdkOpenId());
        params.put("role_id", order.getRequest().getRoleId());
        params.put("server_id", order.getRequest().getServerId());
        params.put("extra_payload", order.getExtraPayload());
        // The flag is sent as decimal text.
        params.put("flag", String.valueOf(order.getRequest().getFlag()));
        params.put("purchase_id", payInfo.getPurchaseId());
        params.put("amount", String.valueOf(payInfo.getAmount()));
        params.put("currency", payInfo.getCurrency());
        params.put("region", payInfo.getAppRegion());
        params.put("actual_amount", order.getActualAmount());
        params.put("actual_currency", order.getActualCurrency());
        NetEndpoints.post(NetEndpoints.CREATE_ORDER, params, (code, message, data) -> {
            // code is the server's, or -1 for a network failure, and becomes the second code of
            // the 212 result.
            if (code != 0 || data == null) {
                finish(order, new PipoResult(212, code, "create order failed: " + message));
                return;
            }
            // optString yields "" when the answer has no order_id, and that empty id is then used
            // for the payload key and the upload.
            order.setOrderId(data.optString("order_id"));
            // The extra payload is stored under the order id before the panel opens, so getPayload
            // can still read it if the app stops mid-purchase.
            PayCache.savePayload(GooglePayManager.getAppContext(), order.getOrderId(), order.getExtraPayload());
            launch(order);
        });
    }

    private void launch(PayOrder order) {
        // The listener may report purchases of several products; only the first one with this
        // order's product id is taken.
        BillingResponse launched = billingManager.launchBillingFlow(activity, order, (isSub, result, records) -> {
            // Cancel is checked before the general non-OK case so it gets its own 206.
            if (result.getCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                finish(order, new PipoResult(206, result.getCode(), "user canceled"));
                return;
            }
            if (result.getCode() != BillingClient.BillingResponseCode.OK) {
                finish(order, new PipoResult(203, result.getCode(), "google pay failed: " + result.getMessage()));
                return;
            }
            for (PurchaseRecord record : records) {
                if (record.getProductId().equals(order.getProductId())) {
                    order.setPurchaseRecord(record);
                    next(order);
                    return;
                }
            }
            // An OK result without a record for this product ends as 203 with 2032.
            finish(order, new PipoResult(203, 2032, "no verified purchase of " + order.getProductId()));
        });
        // The launch result is checked after the listener is registered; a panel that fails to
        // open ends the order as 217 with the billing code.
        if (launched.getCode() != BillingClient.BillingResponseCode.OK) {
            finish(order, new PipoResult(217, launched.getCode(), "launch billing flow failed: " + launched.getMessage()));
        }
    }
}

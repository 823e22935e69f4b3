/*
 * Posts the purchase token along with the order, player and price details to path(). On success it
 * marks the cached token finished, consumes the purchase and ends the order with success. On
 * failure it retries through next, or caches the token and ends the order. path() is the hook a
 * subclass uses to choose its endpoint.
 */
package com.bytedance.pipo.game.impl.state.nomal;

import android.text.TextUtils;

import com.bytedance.pipo.game.api.PipoResult;
import com.bytedance.pipo.game.impl.BillingManager;
import com.bytedance.pipo.game.impl.GooglePayManager;
import com.bytedance.pipo.game.impl.PayCallback;
import com.bytedance.pipo.game.impl.PayContext;
import com.bytedance.pipo.game.impl.model.PayOrder;
import com.bytedance.pipo.game.impl.model.PayStep;
import com.bytedance.pipo.game.impl.net.NetEndpoints;
import com.bytedance.pipo.game.impl.state.PayState;
import com.bytedance.pipo.game.impl.util.PayCache;

import java.util.HashMap;
import java.util.Map;

/**
 * Uploads the purchase token to the pay server, which grants the order; then the purchase is
 * consumed (a subscription acknowledged) and the order succeeds. A failed upload of a request
 * that allows retries is tried again (MAX_TRIES in all); the last failure keeps the token in
 * PayCache for compensation and ends the order with 214.
 */
public class UploadTokenState extends PayState {
    /**
     * Counted through order.nextUploadTry, so the count belongs to the order and carries over
     * between state instances.
     */
    static final int MAX_TRIES = 3;
    /**
     * The wait grows with each try: RETRY_DELAY_MILLIS times the try number.
     */
    static final long RETRY_DELAY_MILLIS = 1000;

    private final BillingManager billingManager;

    public UploadTokenState(GooglePayManager manager, BillingManager billingManager, PayContext payContext, PayCallback callback) {
        super(manager, payContext, callback);
        this.billingManager = billingManager;
    }

    @Override
    public PayStep getStep() {
        return PayStep.UploadToken;
    }

    protected String path() {
        return NetEndpoints.UPLOAD_TOKEN;
    }

    @Override
    public void execute(PayOrder order) {
        // Taken before the request is sent, so it counts this attempt.
        int tries = order.nextUploadTry();
        Map<String, String> params = new HashMap<>();
        params.put("order_id", order.getOrderId());
        params.put("product_id", order.getProductId());
        params.put("purchase_token", order.getPurchaseToken());
        params.put("receipt", order.getReceipt());
        params.put("sdk_open_id", order.getSdkOpenId());
        params.put("role_id", order.getRequest().getRoleId());
        params.put("server_id", order.getRequest().getServerId());
        params.put("app_id", order.getRequest().getAppId());
        params.put("extra_payload", order.getExtraPayload());
        params.put("level", String.valueOf(order.getLevel()));
        params.put("scene", order.getScene());
        params.put("actual_amount", order.getActualAmount());
        params.put("actual_currency", order.getActualCurrency());
        NetEndpoints.post(path(), params, (code, message, data) -> {
            if (code == 0) {
                // An order that arrived without an id takes the one the server returns.
                if (TextUtils.isEmpty(order.getOrderId()) && data != null) {
                    order.setOrderId(data.optString("order_id"));
                }
                // The cached entry is marked finished before consuming; if no entry has this
                // token, nothing changes.
                PayCache.finishToken(order.getPurchaseToken());
                // Success is reported only once consume, or acknowledge for a subscription, calls
                // back.
                billingManager.consume(order.getPurchaseToken(), order.isSubscription(),
                        () -> finish(order, new PipoResult(0, 0, "pay success")));
                return;
            }
            // Retries need a request that allows them. After try 1 the upload runs again in 1000
            // ms, after try 2 in 2000 ms, and a failure on try 3 (MAX_TRIES) falls through.
            if (order.getRequest().isRetry() && tries < MAX_TRIES) {
                // next leads back to an upload, as getStep names the upload step.
                payContext.postDelayed(() -> next(order), RETRY_DELAY_MILLIS * tries);
                return;
            }
            // The token is kept before the failure goes out, replacing any older entry for the
            // same token.
            PayCache.saveToken(order);
            finish(order, new PipoResult(214, code, "upload token failed: " + message));
        });
    }
}

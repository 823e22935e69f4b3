/*
 * Builds and sends the close-trade call for one order. execute takes the failure result and the
 * actor and reports the start to IapEventTracker. It then builds Info from the order's merchant,
 * user, trade order and product and passes the request to AbilityHub's network. When the call
 * returns, it reports the end with the elapsed time and tells the event service either that the
 * order closed or that cancelling failed. getBizContent is the JSON body of that request.
 */
package com.bytedance.pipo.iap.common.ability.model.api.entity;

import android.os.SystemClock;

import com.bytedance.pipo.iap.common.ability.AbilityHub;
import com.bytedance.pipo.iap.common.ability.IapResult;
import com.bytedance.pipo.iap.common.ability.model.OrderData;
import com.bytedance.pipo.iap.common.ability.monitor.IapEventTracker;
import com.bytedance.pipo.iap.model.AbsResult;
import com.bytedance.pipo.payment.common.lib.callback.ResultCallback;

import org.json.JSONObject;

/**
 * Asks the trade server to close a trade order that will not be paid.
 */
public class CloseTradeRequest extends BaseRequest {
    private final Info info;

    public CloseTradeRequest(Info info) {
        this.info = info;
        // The merchant id is set on BaseRequest as well as being copied into the body.
        setMerchantId(info.merchantId);
    }

    public Info getInfo() {
        return info;
    }

    @Override
    public String getBizContent() {
        JSONObject json = new JSONObject();
        try {
            // A null value, such as a missing reason or detail code, drops its key, because
            // org.json removes a key that is put with null.
            json.put("merchant_id", info.merchantId).put("merchant_user_id", info.merchantUserId)
                    .put("pipo_trade_order_id", info.pipoTradeOrderId).put("channel_sku_id", info.channelSkuId)
                    .put("actor", info.actor.name()).put("reason", info.closeReason.getReason())
                    .put("detail_code", info.closeReason.getDetailCode());
        } catch (Exception ignore) {
        }
        return json.toString();
    }

    /**
     * Closes the order's trade because of result, as actor, and tells the order's listeners
     * whether it closed.
     */
    public static void execute(OrderData order, IapResult result, Actor actor) {
        // The failure's message and detail code become the close reason sent to the server and
        // reported at the start.
        CloseReason reason = new CloseReason(result.getMessage(), result.getDetailCode());
        IapEventTracker.INSTANCE.reportCloseTradeStart(order, reason);
        // uptimeMillis is monotonic, so the reported duration is not thrown off by wall-clock
        // changes.
        long start = SystemClock.uptimeMillis();
        CloseTradeRequest request = new CloseTradeRequest(new Info(order.merchantId, order.uid, order.orderId,
                order.getProductId(), actor, reason));
        AbilityHub.getInstance().getNetwork().closeTrade(order.getRequestHost(), request, order.getProductId(),
                new ResultCallback<CloseTradeData>() {
                    @Override
                    public void onSuccess(CloseTradeData data) {
                        IapEventTracker.INSTANCE.reportCloseTradeEnd(order, IapResult.success(),
                                SystemClock.uptimeMillis() - start);
                        AbilityHub.getInstance().getEventService().notifyOrderClosed(order);
                    }

                    @Override
                    public void onFailed(AbsResult failure) {
                        // A plain AbsResult is wrapped so that the tracker and listeners always
                        // receive an IapResult.
                        IapResult error = IapResult.from(failure);
                        IapEventTracker.INSTANCE.reportCloseTradeEnd(order, error, SystemClock.uptimeMillis() - start);
                        AbilityHub.getInstance().getEventService().notifyOrderCancelError(order, error);
                    }
                });
    }

    /**
     * The constructor is package-private, so Info is built only inside this package, as execute
     * does.
     */
    public static class Info {
        final String merchantId;
        final String merchantUserId;
        final String pipoTradeOrderId;
        final String channelSkuId;
        final Actor actor;
        final CloseReason closeReason;

        Info(String merchantId, String merchantUserId, String pipoTradeOrderId, String channelSkuId, Actor actor,
                CloseReason closeReason) {
            this.merchantId = merchantId;
            this.merchantUserId = merchantUserId;
            this.pipoTradeOrderId = pipoTradeOrderId;
            this.channelSkuId = channelSkuId;
            this.actor = actor;
            this.closeReason = closeReason;
        }

        public String getPipoTradeOrderId() {
            return pipoTradeOrderId;
        }
    }
}

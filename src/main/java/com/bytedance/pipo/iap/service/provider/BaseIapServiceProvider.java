/*
 * Turns an unacknowledged channel purchase into an EXTRA-type order and drives it through extra
 * receipt validation, as a base that IAP providers share. restoreOrderByValidateReceipt either
 * reuses a stored order or builds one from a fresh context. It then copies the channel purchase
 * details onto the order and passes it to extraValidateReceipt when a merchant id is present.
 * extraValidateReceipt attaches a pay monitor, records the order in mPayingRequests, reports it as
 * in progress and starts ExtraValidateReceiptState. Subclasses supply the internal service and
 * share the init flag, weak activity and in-flight list declared here.
 */
package com.bytedance.pipo.iap.service.provider;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.pipo.iap.common.ability.AbilityHub;
import com.bytedance.pipo.iap.common.ability.IapResult;
import com.bytedance.pipo.iap.common.ability.PayRequest;
import com.bytedance.pipo.iap.common.ability.model.DecryptResult;
import com.bytedance.pipo.iap.common.ability.model.OrderData;
import com.bytedance.pipo.iap.common.ability.model.PIPOContextHelper;
import com.bytedance.pipo.iap.common.ability.model.enums.PayType;
import com.bytedance.pipo.iap.common.ability.monitor.OrderPayMonitor;
import com.bytedance.pipo.iap.common.ability.support.service.InternalService;
import com.bytedance.pipo.iap.enums.ExtraScene;
import com.bytedance.pipo.iap.model.AbsIapChannelOrderData;
import com.bytedance.pipo.iap.model.IapPaymentMethod;
import com.bytedance.pipo.iap.state.extra.ExtraValidateReceiptState;
import com.bytedance.pipo.payment.common.lib.support.PaymentContext;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseIapServiceProvider {
    private final String TAG = BaseIapServiceProvider.class.getSimpleName();
    /**
     * Init flag shared with subclasses, which set it in init and test it before channel work.
     */
    protected AtomicBoolean mInitEd = new AtomicBoolean(false);
    /**
     * Held weakly so the provider does not keep an Activity alive; get() may return null once it
     * is collected.
     */
    protected WeakReference<Activity> mActivity = new WeakReference<>(null);
    /**
     * In-flight orders, in a synchronized list so each add, remove and toArray snapshot is atomic;
     * subclasses match entries by product id to skip restoring a purchase that is already being
     * paid.
     */
    protected List<OrderData> mPayingRequests = Collections.synchronizedList(new ArrayList<>());

    protected abstract InternalService getIapInternalService();

    protected void restoreOrderByValidateReceipt(IapPaymentMethod paymentMethod, AbsIapChannelOrderData orderData,
            String extra, ExtraScene extraScene) {
        if (orderData == null) {
            return;
        }
        OrderData order = null;
        // With the unacknowledged-restore feature on, an order already stored under the channel
        // order id is reused so its existing context is kept.
        if (PaymentContext.getInstance().getFeatures().isUnAckRestoreEnabled()) {
            order = AbilityHub.getInstance().getOrderStore().find(orderData.getChannelOrderId());
        }
        // Otherwise a context is built from config and the purchase: a subscription gets
        // TradeProduct AUTO_RENEW, a one-off purchase gets ONE_OFF, and each restore gets its own
        // random traceId.
        if (order == null) {
            PIPOContextHelper.PIPOContext context = new PIPOContextHelper.PIPOContext();
            context.MerchantUserId = PaymentContext.getInstance().getConfig().getIapConfig().userIdProvider.getUserId();
            context.MerchantId = PaymentContext.getInstance().getConfig().getIapConfig().merchantId;
            context.ChannelSkuId = orderData.getProductId();
            context.TradeProduct = orderData.isSubscription() ? "AUTO_RENEW" : "ONE_OFF";
            context.GP_obfuscatedAccountId = orderData.getObAccount();
            context.GP_obfuscatedProfileId = orderData.getObProfile();
            context.traceId = UUID.randomUUID().toString();
            order = new OrderData(paymentMethod, new PayRequest.Builder()
                    .decryptResult(new DecryptResult(PIPOContextHelper.toJson(context), "")).build(), PayType.EXTRA);
        }
        // Set even on a reused order, since it may have been stored with another pay type.
        order.setPayType(PayType.EXTRA);
        // A null extra leaves any payload already on a reused order in place.
        if (extra != null) {
            order.setExtraPayload(extra);
        }
        order.setExtraScene(extraScene);
        order.setAbsIapChannelOrderData(orderData);
        order.setProductId(orderData.getProductId());
        order.setOrderFromOtherSystem(orderData.isOrderFromOtherSystem());
        order.setChannelUserId(orderData.getChannelUserId());
        // Without a merchant id the order is only logged and dropped: it is never added to
        // mPayingRequests or validated.
        if (TextUtils.isEmpty(order.merchantId)) {
            PaymentContext.getInstance().getLogger().error(TAG, "mid is empty");
        } else {
            extraValidateReceipt(order);
        }
    }

    protected void extraValidateReceipt(OrderData orderData) {
        PaymentContext.getInstance().getLogger().debug(TAG,"PipoPayManger: build payload for execute unfinished order"
                        + " success,then will start ExtraValidateReceiptState,orderId is:"
                        + orderData.orderId + ", merchantId is :" + orderData.merchantId
                        + ", userId is:" + orderData.uid + ", extraPayload is: "
                        + orderData.extraPayload + ", extraScene is: " + orderData.getExtraScene());
        // A fresh monitor replaces any monitor left on a reused order.
        orderData.setIapPayMonitor(new OrderPayMonitor(orderData));
        // Added before validation starts so a second restore of the same product is skipped while
        // this one runs.
        mPayingRequests.add(orderData);
        if (orderData.getIapPayMonitor() != null) {
            orderData.getIapPayMonitor().start();
        }
        AbilityHub.getInstance().getEventTracker().reportPurchaseCallEnd(orderData, IapResult.inProgress());
        new ExtraValidateReceiptState(getIapInternalService()).start(orderData);
    }
}

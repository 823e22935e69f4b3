/*
 * Holds the process-wide payment services in one instance: the event dispatcher, the trade API, an
 * event tracker built on that dispatcher, the store of paid orders, the product interceptor and
 * the cached error guides. The role getters all return this same object, so code asking for the
 * reporter, order store, pay observer or interceptors reaches these members. Shared fields are a
 * concurrent map or volatile, so a value written on one thread is seen on others.
 */
package com.bytedance.pipo.iap.common.ability;

import com.bytedance.pipo.iap.common.ability.model.OrderData;
import com.bytedance.pipo.iap.common.ability.model.api.entity.BaseResponse;
import com.bytedance.pipo.iap.common.ability.model.api.entity.DynamicErrorsData;
import com.bytedance.pipo.iap.common.ability.monitor.IapEventTracker;
import com.bytedance.pipo.iap.common.ability.support.impl.EventTracker;
import com.bytedance.pipo.iap.common.ability.support.impl.OrderEventDispatcher;
import com.bytedance.pipo.iap.common.ability.support.impl.TradeApiImpl;
import com.bytedance.pipo.iap.common.ability.support.service.BaseTradeApi;
import com.bytedance.pipo.iap.common.ability.support.service.OrderEventService;
import com.bytedance.pipo.iap.model.AbsResult;
import com.bytedance.pipo.payment.common.lib.callback.ProductInterceptor;
import com.bytedance.pipo.payment.common.lib.callback.ResultCallback;
import com.bytedance.pipo.payment.common.lib.support.PaymentContext;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The payment abilities the states share: order events, the trade server, event tracking, and the
 * store of paid orders. The reporter, the pay observer, the order store and the interceptors are
 * this same object.
 */
public final class AbilityHub {
    /**
     * get() and getInstance() both return this object.
     */
    public static final AbilityHub instance = new AbilityHub();
    private static final String TAG = "AbilityHub";

    private final OrderEventService eventService = new OrderEventDispatcher();
    private final BaseTradeApi network = new TradeApiImpl();
    /**
     * The tracker is given eventService, so tracked events go through the same dispatcher that
     * getEventService returns.
     */
    private final EventTracker eventTracker = new EventTracker(eventService);
    /**
     * Keyed by channel order id; a later report with the same id replaces the earlier order.
     */
    private final Map<String, OrderData> paidOrders = new ConcurrentHashMap<>();
    /**
     * Null until setInterceptor is called.
     */
    private volatile ProductInterceptor interceptor;
    /**
     * Null until loadDynamicErrors succeeds.
     */
    private volatile DynamicErrorsData dynamicErrors;

    private AbilityHub() {
    }

    public static AbilityHub get() {
        return instance;
    }

    public static AbilityHub getInstance() {
        return instance;
    }

    public OrderEventService getEventService() {
        return eventService;
    }

    public BaseTradeApi getNetwork() {
        return network;
    }

    public EventTracker getEventTracker() {
        return eventTracker;
    }

    // reporter

    public AbilityHub getReporter() {
        return this;
    }

    /** Keeps an order the store has answered, under its channel order id, for later restores. */
    public void report(OrderData order) {
        // Orders without channel data or a channel order id are not kept.
        if (order.getAbsIapChannelOrderData() != null && order.getAbsIapChannelOrderData().getChannelOrderId() != null) {
            paidOrders.put(order.getAbsIapChannelOrderData().getChannelOrderId(), order);
        }
    }

    /** Reports a purchase's final result (the order may be unknown). */
    public void report(OrderData order, IapResult result) {
        eventTracker.reportPurchaseResult(order, result);
    }

    // order store

    public AbilityHub getOrderStore() {
        return this;
    }

    public OrderData find(String channelOrderId) {
        // A null id returns null without a lookup, since ConcurrentHashMap does not accept null
        // keys.
        return channelOrderId == null ? null : paidOrders.get(channelOrderId);
    }

    // pay observer

    public AbilityHub getPayObserver() {
        return this;
    }

    public void onPayLaunch(OrderData order) {
        // The purchase start is reported with an in-progress result.
        eventTracker.reportPurchaseStart(order, IapResult.inProgress());
    }

    public void onPayPanelShown(OrderData order) {
        // Panel events are only logged.
        PaymentContext.getInstance().getLogger().info(TAG, "pay panel shown: " + order.getProductId());
    }

    public void onPayPanelDismissed(OrderData order) {
        PaymentContext.getInstance().getLogger().info(TAG, "pay panel dismissed: " + order.getProductId());
    }

    public void onProductQueried(OrderData order, IapResult result, boolean isFinish) {
        // Reports the order's product as a one-element list, or an empty list when the order has
        // none.
        IapEventTracker.INSTANCE.reportSkuInfoEnd(true, order.getAbsIapProduct() == null
                ? Collections.emptyList() : Collections.singletonList(order.getAbsIapProduct()), result, order);
    }

    // interceptors

    public AbilityHub getInterceptors() {
        return this;
    }

    public void setInterceptor(ProductInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public ProductInterceptor getInterceptor() {
        return interceptor;
    }

    // dynamic errors

    public DynamicErrorsData getDynamicErrors() {
        return dynamicErrors;
    }

    /** Fetches the server's error guides, which IapResult.errorGuideForUser reads. */
    public void loadDynamicErrors() {
        // The query is asynchronous; the field is filled later from the callback.
        network.queryDynamicErrors("", new ResultCallback<BaseResponse<DynamicErrorsData>>() {
            @Override
            public void onSuccess(BaseResponse<DynamicErrorsData> response) {
                // Replaces the whole set of guides.
                dynamicErrors = response.getData();
            }

            @Override
            public void onFailed(AbsResult result) {
                // On failure the guides already held stay in place.
                PaymentContext.getInstance().getLogger().warn(TAG, "query dynamic errors failed: " + result);
            }
        });
    }
}

/*
 * The in-app purchase service. Nearly every channel operation takes an IapPaymentMethod to pick
 * the store channel it runs on. Service-wide calls (init, hasInitialized, observers, the product
 * interceptor, onAppResume) take no method. Results arrive through the callback types of this
 * package or through IAP listeners, and a few feature checks return directly.
 * PaymentServiceManager hands out one shared instance.
 */
package com.bytedance.pipo.service.manager.iap;

import android.app.Activity;

import com.bytedance.pipo.iap.common.ability.IapResult;
import com.bytedance.pipo.iap.common.ability.PayRequest;
import com.bytedance.pipo.iap.common.ability.interfaze.IapEventListener;
import com.bytedance.pipo.iap.common.ability.state.PayStateHandler;
import com.bytedance.pipo.iap.listenter.IapResultListener;
import com.bytedance.pipo.iap.listenter.QueryChannelUserIdListener;
import com.bytedance.pipo.iap.model.AbsIapChannelOrderData;
import com.bytedance.pipo.iap.model.IapPaymentMethod;
import com.bytedance.pipo.payment.common.lib.callback.ProductInterceptor;
import com.bytedance.pipo.service.manager.iap.google.ConsumeIapProductListener;

import java.util.List;
import java.util.Map;

/**
 * The in-app purchase service behind the general IAP solution.
 */
public interface IapExternalService {
    void init();

    /**
     * Takes the pay state now running and returns the one that follows it.
     */
    PayStateHandler getNextState(PayStateHandler currentState);

    Map<String, String> getRiskInfo();

    void launchIapPay(Activity activity, IapPaymentMethod paymentMethod, PayRequest payRequest, IapEventListener listener);

    void queryProductDetails(IapPaymentMethod paymentMethod, List<String> skuList, boolean isSub,
            QueryProductDetailsCallback callback);

    /**
     * The product id is single and isSub is a boxed Boolean, so null can be passed; the answer
     * comes as one product, with its pipo context.
     */
    void queryProductDetailsCacheFirst(IapPaymentMethod paymentMethod, String productId, Boolean isSub,
            QueryAbsIapProductCallback callback);

    void querySubscriptionProducts(IapPaymentMethod paymentMethod, QuerySubscriptionProductsCallback callback);

    void queryUnAckOrder(IapPaymentMethod paymentMethod, IapResultListener listener);

    void continueUnAckOrder(IapPaymentMethod method, AbsIapChannelOrderData data, String extraPayload);

    void consumeProduct(IapPaymentMethod paymentMethod, boolean isSub, String token, ConsumeIapProductListener listener);

    void addIapObserver(IapEventListener listener);

    void removeIapObserver(IapEventListener listener);

    boolean hasInitialized();

    boolean isSupportIapChannel(IapPaymentMethod paymentMethod);

    void getChannelUserId(IapPaymentMethod paymentMethod, QueryChannelUserIdListener listener);

    void jumpToNotExpiredSubscriptionManagerPage(IapPaymentMethod paymentMethod, String productId, String packageName);

    void jumpToSubscriptionManagerPage(IapPaymentMethod paymentMethod);

    void onAppResume();

    void setProductInterceptor(ProductInterceptor interceptor);

    boolean isFeatureSupported(IapPaymentMethod paymentMethod, String feature);

    /**
     * Returns an IapResult directly, apart from the response code and token that the callback
     * receives for the in-app message.
     */
    IapResult showInAppMessages(IapPaymentMethod paymentMethod, Activity activity, ChannelInAppMessageCallback callback);

    void queryPurchaseHistory(IapPaymentMethod paymentMethod, QueryPurchaseHistoryParams params,
            QueryPurchaseHistoryCallback callback);

    void queryPurchases(IapPaymentMethod paymentMethod, QueryPurchasesParams params, QueryPurchasesCallback callback);

    /**
     * The only channel query with no IapPaymentMethod parameter. Its signature matches the Google
     * channel's method of the same name, so it names only the product, the subscription flag and
     * the reason.
     */
    void queryPurchaseByProductId(String productId, boolean isSub, QueryPurchaseReason reason,
            QueryPurchaseByProductCallback callback);

    void getChannelConfigAsync(IapPaymentMethod paymentMethod, GetChannelConfigParams params,
            GetChannelConfigCallback callback);
}

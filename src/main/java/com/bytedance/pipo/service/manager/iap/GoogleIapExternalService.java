/*
 * The contract of the Google Play channel, which PaymentServiceManager gets from GoogleIapManager.
 * init reports through InitCallback, and most queries answer later through their own callback
 * types. isSupportGooglePay, isFeatureSupported and showInAppMessages return their answer
 * directly. The IAP service exposes most of the same operations with an added IapPaymentMethod.
 */
package com.bytedance.pipo.service.manager.iap;

import android.app.Activity;

import com.bytedance.pipo.iap.common.ability.IapResult;
import com.bytedance.pipo.iap.common.ability.listener.OrderListener;
import com.bytedance.pipo.iap.common.ability.support.service.InternalService;
import com.bytedance.pipo.iap.google.helper.RestoreOrderService;
import com.bytedance.pipo.iap.google.state.GooglePayState;
import com.bytedance.pipo.iap.listenter.IapResultListener;
import com.bytedance.pipo.iap.model.AbsIapProduct;
import com.bytedance.pipo.iap.model.AbsResult;
import com.bytedance.pipo.payment.common.lib.callback.PaymentCallback;
import com.bytedance.pipo.service.manager.iap.google.ConsumeIapProductListener;

import java.util.List;

/**
 * The Google Play channel as the IAP service uses it.
 */
public interface GoogleIapExternalService {

    /** Tells whether the billing connection came up (code 0) or why not. */
    interface InitCallback {
        void onInitFinished(AbsResult result);
    }

    void init(InitCallback callback);

    void setGpListener(OrderListener listener);

    GooglePayState getGoogleState(InternalService service, Activity activity);

    void queryProductDetails(List<String> productIds, boolean isSub, PaymentCallback<AbsIapProduct> callback);

    /**
     * Takes a single id and a boxed Boolean, so null is a possible flag value.
     * queryProductDetails, by contrast, takes a list of ids and a primitive flag.
     */
    void queryProductDetailsCacheFirst(String productId, Boolean isSub, QueryAbsIapProductCallback callback);

    void queryHasSubscriptionProducts(QuerySubscriptionProductsCallback callback);

    void queryUnAckEdOrderFromChannel(IapResultListener listener);

    /**
     * The listener gets an AbsResult, unlike the query callbacks, which receive an IapResult.
     */
    void consumeProduct(boolean isConsume, String purchaseToken, ConsumeIapProductListener listener);

    void queryPurchaseHistory(QueryPurchaseHistoryParams params, QueryPurchaseHistoryCallback callback);

    void queryPurchases(QueryPurchasesParams params, QueryPurchasesCallback callback);

    void queryPurchaseByProductId(String productId, boolean isSub, QueryPurchaseReason reason,
            QueryPurchaseByProductCallback callback);

    RestoreOrderService getRestoreGoogleOrderService();

    boolean isSupportGooglePay();

    boolean isFeatureSupported(String feature);

    void getChannelConfigAsync(GetChannelConfigParams params, GetChannelConfigCallback callback);

    void jumpToSubscriptionManagerPage();

    void jumpToNotExpiredSubscriptionManagerPage(String productId, String packageName);

    /**
     * Returns an IapResult at once, separate from the response code and purchase token that the
     * callback later receives.
     */
    IapResult showInAppMessages(Activity activity, ChannelInAppMessageCallback callback);
}

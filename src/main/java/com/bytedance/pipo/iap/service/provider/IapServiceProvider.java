/*
 * Implements the IAP service for the app and for the pay state machine, sending most work to the
 * GOOGLE channel's external service. init must run first: it sets the shared flag, registers the
 * event observer and, when Google pay is enabled, starts the channel and reports its result. A new
 * purchase flows through launchIapPay, executeNewPayInternal and payInternal, which records it in
 * mPayingRequests and hands it to the channel's pay state; getNextState moves PerformPay and
 * AmazonPay states on to receipt validation. Unacknowledged purchases come back through
 * onQueryFinished and continueUnAckOrder into the base restore path, and finished orders leave
 * mPayingRequests in onIapOrderFinished.
 */
package com.bytedance.pipo.iap.service.provider;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.pipo.iap.common.ability.AbilityHub;
import com.bytedance.pipo.iap.common.ability.IapResult;
import com.bytedance.pipo.iap.common.ability.PayRequest;
import com.bytedance.pipo.iap.common.ability.enums.PayState;
import com.bytedance.pipo.iap.common.ability.interfaze.IapEventListener;
import com.bytedance.pipo.iap.common.ability.listener.OrderListener;
import com.bytedance.pipo.iap.common.ability.model.OrderData;
import com.bytedance.pipo.iap.common.ability.model.api.entity.GoogleProrationMode;
import com.bytedance.pipo.iap.common.ability.model.enums.PayType;
import com.bytedance.pipo.iap.common.ability.monitor.ChannelMonitor;
import com.bytedance.pipo.iap.common.ability.monitor.IapEventTracker;
import com.bytedance.pipo.iap.common.ability.monitor.OrderPayMonitor;
import com.bytedance.pipo.iap.common.ability.state.PayStateHandler;
import com.bytedance.pipo.iap.common.ability.support.service.InternalService;
import com.bytedance.pipo.iap.common.ability.util.CommonParams;
import com.bytedance.pipo.iap.enums.ExtraScene;
import com.bytedance.pipo.iap.listenter.IapResultListener;
import com.bytedance.pipo.iap.listenter.QueryChannelUserIdListener;
import com.bytedance.pipo.iap.model.AbsIapChannelOrderData;
import com.bytedance.pipo.iap.model.AbsIapProduct;
import com.bytedance.pipo.iap.model.AbsResult;
import com.bytedance.pipo.iap.model.IapPaymentMethod;
import com.bytedance.pipo.iap.state.nomal.ValidateReceiptState;
import com.bytedance.pipo.payment.common.lib.callback.PaymentCallback;
import com.bytedance.pipo.payment.common.lib.callback.ProductInterceptor;
import com.bytedance.pipo.payment.common.lib.support.PaymentContext;
import com.bytedance.pipo.payment.common.lib.support.impl.PipoSecurityServiceImpl;
import com.bytedance.pipo.service.manager.PaymentServiceManager;
import com.bytedance.pipo.service.manager.annotation.ServiceProvider;
import com.bytedance.pipo.service.manager.iap.ChannelInAppMessageCallback;
import com.bytedance.pipo.service.manager.iap.GetChannelConfigCallback;
import com.bytedance.pipo.service.manager.iap.GetChannelConfigParams;
import com.bytedance.pipo.service.manager.iap.IapExternalService;
import com.bytedance.pipo.service.manager.iap.QueryAbsIapProductCallback;
import com.bytedance.pipo.service.manager.iap.QueryProductDetailsCallback;
import com.bytedance.pipo.service.manager.iap.QueryPurchaseByProductCallback;
import com.bytedance.pipo.service.manager.iap.QueryPurchaseHistoryCallback;
import com.bytedance.pipo.service.manager.iap.QueryPurchaseHistoryParams;
import com.bytedance.pipo.service.manager.iap.QueryPurchaseReason;
import com.bytedance.pipo.service.manager.iap.QueryPurchasesCallback;
import com.bytedance.pipo.service.manager.iap.QueryPurchasesParams;
import com.bytedance.pipo.service.manager.iap.QuerySubscriptionProductsCallback;
import com.bytedance.pipo.service.manager.iap.google.ConsumeIapProductListener;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@ServiceProvider
public class IapServiceProvider extends BaseIapServiceProvider implements OrderListener,
        InternalService, IapExternalService {

    private final String TAG = IapServiceProvider.class.getSimpleName();

    /**
     * Observer registered with the event tracker in init; set to IapEventTracker.INSTANCE the
     * first time it is needed.
     */
    private IapEventTracker mEventIapObserver;
    /**
     * Handles unacknowledged-order query results that reach this provider through onQueryFinished.
     */
    private final IapResultListener mQueryUnAckEdOrderListener = new IapResultListener() {
        @Override
        public void onQueryFinished(IapPaymentMethod paymentMethod, AbsResult result,
                List<AbsIapChannelOrderData> items) {
            PaymentContext.getInstance().getLogger().info(TAG, "PipoPayManger: query history purchase finished, paymentMethod is "
                    + paymentMethod.channelName);
            // A null result or list, a nonzero code or an empty list ends handling without
            // restoring anything.
            if (result == null || items == null) {
                return;
            }
            if (result.getCode() != 0) {
                PaymentContext.getInstance().getLogger().error(TAG, "PipoPayManger: query history purchase failed, error: "
                            + result.getMessage());
                return;
            }
            if (items.isEmpty()) {
                PaymentContext.getInstance().getLogger().warn(TAG, "PipoPayManger: query history purchase finished, item is empty.");
                return;
            }
            PaymentContext.getInstance().getLogger().info(TAG, "PipoPayManger: query history purchase finished, item count: "
                        + items.size());
            for (AbsIapChannelOrderData purchase : items) {
                PaymentContext.getInstance().getLogger().info(TAG, "PipoPayManger: deal with the unfinished order, paymentMethod: "
                            + paymentMethod.channelName + " purchase :" + purchase
                        + ", isSubscription:" + purchase.isSubscription()
                        + ", isAcknowledged:" + purchase.isAcknowledged()
                        + ", purchase state:" + purchase.getOrderState());
                // Only purchases in a success state are restored; others are just logged.
                if (!purchase.isOrderStateSuccess()) {
                    continue;
                }
                String channelOrderId = purchase.getChannelOrderId();
                // GOOGLE purchases need a channel order id while AMAZON purchases pass without
                // one; each goes through the two-argument continueUnAckOrder, which still checks
                // init and in-flight products.
                if ((paymentMethod == IapPaymentMethod.GOOGLE
                        && !TextUtils.isEmpty(channelOrderId)) || paymentMethod == IapPaymentMethod.AMAZON) {
                    continueUnAckOrder(paymentMethod, purchase);
                }
            }
        }
    };

    @Override
    public void launchIapPay(Activity activity, IapPaymentMethod paymentMethod, PayRequest payRequest,
            IapEventListener listener) {
        // Replaced on every launch so the pay state built later receives this caller's Activity.
        mActivity = new WeakReference<>(activity);
        OrderData orderData = new OrderData(paymentMethod, payRequest, PayType.NORMAL);
        orderData.setPayState(PayState.PerformPay);
        orderData.setIapObserver(listener);
        // The monitor starts before the init and parameter checks, so the order is monitored even
        // when those checks fail.
        OrderPayMonitor orderPayMonitor = new OrderPayMonitor(orderData);
        orderData.setIapPayMonitor(orderPayMonitor);
        orderPayMonitor.start();
        if (!initCheck(orderData)) {
            return;
        }
        IapResult payParamCheckResult = checkIapRequest(payRequest);
        // A non-null result means the request failed validation; the call end and the final result
        // are both reported and nothing is queued.
        if (payParamCheckResult != null) {
            AbilityHub.getInstance().getEventTracker().reportPurchaseCallEnd(orderData, payParamCheckResult);
            AbilityHub.getInstance().getEventTracker().reportPurchaseResult(orderData, payParamCheckResult);
            return;
        }
        executeNewPayInternal(orderData);
        // Google restore validation is triggered after each new pay, but only when Google pay is
        // enabled in config.
        if (PaymentContext.getInstance().getConfig().getIapConfig().googlePayEnabled) {
            continueUnAckOrder(IapPaymentMethod.GOOGLE);
        }
    }

    /**
     * When init has not run, reports a 218/2180 result as both call end and purchase result, then
     * returns the flag; the continueUnAckOrder overloads pass null as the order.
     */
    private boolean initCheck(OrderData orderData) {
        if (!mInitEd.get()) {
            Log.e(TAG, "SDK don't initialize");
            IapResult checkFailedResult = new IapResult(218, 2180,
                    "PipoPayManger.executeNewPay:pipo sdk has not init.");
            AbilityHub.getInstance().getEventTracker().reportPurchaseCallEnd(orderData, checkFailedResult);
            AbilityHub.getInstance().getEventTracker().reportPurchaseResult(orderData, checkFailedResult);
        }
        return mInitEd.get();
    }

    /**
     * In this class getChannelUserId answers at once with empty strings, so payInternal runs on
     * the caller's thread with an empty channel user id.
     */
    protected void executeNewPayInternal(OrderData orderData) {
        getChannelUserId(orderData.getIapPaymentMethod(),
                (channelId, channelName) -> {
                    orderData.setChannelUserId(channelId);
                    payInternal(orderData);
                });
    }

    private void payInternal(OrderData orderData) {
        // The order enters mPayingRequests before a pay state is looked up, so a restore of the
        // same product is held back from this point on.
        AbilityHub.getInstance().getEventTracker().reportPurchaseCallEnd(orderData, IapResult.inProgress());
        mPayingRequests.add(orderData);
        PaymentContext.getInstance().getLogger().debug(TAG, "PipoPayManger: executeNewPayInternal success with productId:  "
                + orderData.getProductId());
        // Arguments go in the order getChannelState casts them, internal service then Activity;
        // the Activity is null if the weak reference was cleared.
        PayStateHandler payStateHandler = getChannelState(orderData.getIapPaymentMethod(),
                getIapInternalService(), mActivity.get());
        // A channel without a pay state here fails the order (218/2181) and frees its product.
        if (payStateHandler == null) {
            mPayingRequests.remove(orderData);
            AbilityHub.getInstance().getEventTracker().reportPurchaseResult(orderData, new IapResult(218, 2181,
                    "PipoPayManger.executeNewPay:payment method not supported: " + orderData.getIapPaymentMethod().channelName));
            return;
        }
        payStateHandler.setOrderData(orderData);
    }

    /**
     * Returns null when the request is usable, otherwise the first failure: an empty pipoContext
     * gives 2183 with the decrypt error message when there is one, and an old subscription token
     * paired with the SERVER_ERROR proration mode gives 2182.
     */
    private IapResult checkIapRequest(PayRequest payRequest) {
        if (TextUtils.isEmpty(payRequest.pipoContext)) {
            String errorMsg = "pipo_context went wrong";
            if (!TextUtils.isEmpty(payRequest.pipoContextDecryptErrorMessage)) {
                errorMsg = payRequest.pipoContextDecryptErrorMessage;
            }
            return new IapResult(218, 2183, errorMsg);
        }
        if (!TextUtils.isEmpty(payRequest.oldSubSubscribeToken)
                && payRequest.replaceSkusProrationMode == GoogleProrationMode.SERVER_ERROR.getValue()) {
            PaymentContext.getInstance().getLogger().error(TAG, "up/down grade params error");
            return new IapResult(218, 2182,
                    "PipoPayManger.executeNewPay:change type params error");
        }
        return null;
    }

    @Override
    public void queryProductDetails(IapPaymentMethod paymentMethod, List<String> skuList, boolean isSub,
            QueryProductDetailsCallback callback) {
        // Only GOOGLE is served; for any other method the callback is never called.
        if (hasInitialized()) {
            if (paymentMethod == IapPaymentMethod.GOOGLE) {
                PaymentServiceManager.get().getGoogleIapExternalService().queryProductDetails(skuList, isSub,
                        new PaymentCallback<AbsIapProduct>() {
                            @Override
                            public void onResult(AbsResult absResult, List<AbsIapProduct> items) {
                                if (callback != null) {
                                    // Channel code 0 maps to 0/0; any other code maps to 301 with
                                    // the channel's detail code, and the items are passed through
                                    // either way.
                                    if (absResult.getCode() == 0) {
                                        IapResult iapResult = new IapResult(0, 0,
                                                "query success in queryProductDetails.");
                                        callback.onResponse(iapResult, items);
                                    } else {
                                        PaymentContext.getInstance().getLogger().error(TAG,
                                                "query product list details from channel service has error, result: " + absResult);
                                        IapResult iapResult = new IapResult(301, absResult.getDetailCode(),
                                                "query product list details from chanel service has error, result: " + absResult.getMessage());
                                        callback.onResponse(iapResult, items);
                                    }
                                }
                            }
                        });
            }
        } else if (callback != null && PaymentContext.getInstance().getConfig().getSdkConfig() != null) {
            // Reached only when the callback and the SDK config are both non-null; otherwise
            // nothing is reported.
            callback.onResponse(new IapResult(212, "sdk has no initialized"), null);
        }
    }

    @Override
    public void querySubscriptionProducts(IapPaymentMethod paymentMethod,
            QuerySubscriptionProductsCallback callback) {
        if (hasInitialized()) {
            if (paymentMethod == IapPaymentMethod.GOOGLE) {
                PaymentServiceManager.get().getGoogleIapExternalService().queryHasSubscriptionProducts(callback);
            }
        } else {
            callback.onResponse(new IapResult(1, "not init"), null);
        }
    }

    @Override
    public void queryUnAckOrder(IapPaymentMethod paymentMethod, IapResultListener listener) {
        if (hasInitialized()) {
            PaymentContext.getInstance().getLogger().debug(TAG, "queryUnAckEdOrderFromChannel for " + paymentMethod.channelName + " channel");
            if (paymentMethod == IapPaymentMethod.GOOGLE) {
                PaymentServiceManager.get().getGoogleIapExternalService().queryUnAckEdOrderFromChannel(listener);
            } else {
                // Any non-GOOGLE method is answered at once with error code 1 and null items.
                listener.onQueryFinished(paymentMethod,
                        new AbsResult().withErrorCode(1).withMessage("invalid payment_method"), null);
            }
        } else {
            listener.onQueryFinished(paymentMethod, new AbsResult().withErrorCode(1).withMessage("not init"), null);
        }
    }

    @Override
    public void consumeProduct(IapPaymentMethod paymentMethod, boolean isSub, String afToken,
            ConsumeIapProductListener listener) {
        if (hasInitialized()) {
            if (paymentMethod == IapPaymentMethod.GOOGLE) {
                // The channel call receives the negation of isSub as its first argument.
                PaymentServiceManager.get().getGoogleIapExternalService().consumeProduct(!isSub, afToken, listener);
            }
        } else {
            listener.onConsumeFinished(new AbsResult().withErrorCode(1).withMessage("not init"));
        }
    }

    /**
     * Restarts validation of stored GOOGLE purchases through the restore service; other methods
     * are ignored.
     */
    private void continueUnAckOrder(IapPaymentMethod paymentMethod) {
        if (paymentMethod == IapPaymentMethod.GOOGLE) {
            PaymentServiceManager.get().getGoogleIapExternalService().getRestoreGoogleOrderService().startValidateIfNeeded();
        }
    }

    @Override
    public void addIapObserver(IapEventListener listener) {
        AbilityHub.getInstance().getEventTracker().addObserver(listener);
    }

    @Override
    public void removeIapObserver(IapEventListener listener) {
        AbilityHub.getInstance().getEventTracker().removeObserver(listener);
    }

    @Override
    public boolean hasInitialized() {
        // Logs on every call while uninitialized; the flag turns true as soon as init starts,
        // before the Google channel reports back.
        if (!mInitEd.get()) {
            Log.e(TAG, "SDK don't initialize");
        }
        return mInitEd.get();
    }

    @Override
    public boolean isSupportIapChannel(IapPaymentMethod paymentMethod) {
        // Only GOOGLE can be reported as supported, and only after init.
        if (hasInitialized() && paymentMethod == IapPaymentMethod.GOOGLE) {
            return PaymentServiceManager.get().getGoogleIapExternalService().isSupportGooglePay();
        }
        return false;
    }

    @Override
    public void getChannelUserId(IapPaymentMethod paymentMethod, QueryChannelUserIdListener channelUserIdListener) {
        // Always answers synchronously with an empty id and name, for every payment method.
        channelUserIdListener.onUserDataResponse("", "");
    }

    @Override
    public void jumpToNotExpiredSubscriptionManagerPage(IapPaymentMethod paymentMethod, String productId,
            String packageName) {
        if (hasInitialized() && paymentMethod == IapPaymentMethod.GOOGLE) {
            PaymentServiceManager.get().getGoogleIapExternalService().jumpToNotExpiredSubscriptionManagerPage(
                    productId,
                    packageName);
        }
    }

    @Override
    public void jumpToSubscriptionManagerPage(IapPaymentMethod paymentMethod) {
        if (hasInitialized() && paymentMethod == IapPaymentMethod.GOOGLE) {
            PaymentServiceManager.get().getGoogleIapExternalService().jumpToSubscriptionManagerPage();
        }
    }

    @Override
    public void setProductInterceptor(ProductInterceptor interceptor) {
        if (hasInitialized()) {
            PaymentContext.getInstance().getLogger().debug(TAG, "setProductInterceptor , interceptor = " + interceptor);
            AbilityHub.getInstance().getInterceptors().setInterceptor(interceptor);
        }
    }

    @Override
    public void init() {
        // getAndSet lets init run only once; a repeat call only reports 401/4011 for GOOGLE, and
        // only when Google pay is enabled.
        if (mInitEd.getAndSet(true)) {
            if (PaymentContext.getInstance().getConfig().getIapConfig().googlePayEnabled) {
                AbilityHub.getInstance().getEventTracker()
                        .notifyChannelResult(IapPaymentMethod.GOOGLE,
                                new IapResult(401, 4011,
                                        "init failed because repeated init"));
            }
            return;
        }

        if (mEventIapObserver == null) {
            mEventIapObserver = IapEventTracker.INSTANCE;
        }
        AbilityHub.getInstance().getEventTracker().addObserver(mEventIapObserver);

        if (PaymentContext.getInstance().getConfig().getIapConfig().googlePayEnabled) {
            AbilityHub.getInstance().getEventTracker().registerChannel(IapPaymentMethod.GOOGLE);
            // The monitor starts before the channel init call and is finished in the callback with
            // the raw result, null included.
            ChannelMonitor channelMonitor = new ChannelMonitor(IapPaymentMethod.GOOGLE);
            channelMonitor.start();
            // Registered before the channel init call, so it is in place for any callback the
            // channel sends from then on.
            PaymentServiceManager.get().getGoogleIapExternalService().setGpListener(this);
            PaymentServiceManager.get().getGoogleIapExternalService().init(result -> {
                channelMonitor.finish(result);
                // Code 0 reports 0/0; any other code reports 401/4012 with the channel code and
                // message; a null result reports 401/4012 with a fixed message.
                if (result != null) {
                    if (result.getCode() == 0) {
                        AbilityHub.getInstance().getEventTracker()
                                .notifyChannelResult(IapPaymentMethod.GOOGLE,
                                        new IapResult(0, 0,
                                                "init success"));
                    } else {
                        AbilityHub.getInstance().getEventTracker()
                                .notifyChannelResult(IapPaymentMethod.GOOGLE,
                                        new IapResult(401,
                                                4012,
                                                "google response code is: " + result.getCode()
                                                        + " message is : "
                                                        + result.getMessage()));
                    }
                } else {
                    IapResult initFailure = new IapResult(401,
                            4012,
                            "google init failed");
                    AbilityHub.getInstance().getEventTracker().notifyChannelResult(IapPaymentMethod.GOOGLE,
                            initFailure);
                }
            });
        }
    }

    @Override
    public PayStateHandler getChannelState(IapPaymentMethod paymentMethod, Object... args) {
        // args must hold an InternalService followed by an Activity; other methods get no state,
        // which payInternal turns into a failed order.
        if (paymentMethod == IapPaymentMethod.GOOGLE) {
            return PaymentServiceManager.get().getGoogleIapExternalService().getGoogleState((InternalService) args[0],
                    (Activity) args[1]);
        }
        return null;
    }

    @Override
    public PayStateHandler getNextState(PayStateHandler currentState) {
        // PerformPay and AmazonPay both continue to ValidateReceiptState; every other state gets
        // null.
        PayState state = currentState.getPayState();
        switch (state) {
            case PerformPay:
            case AmazonPay:
                return new ValidateReceiptState(getIapInternalService());
            default:
                return null;
        }
    }

    @Override
    public void continueUnAckOrder(IapPaymentMethod method, AbsIapChannelOrderData data, String gid) {
        // The host-supplied gid becomes the extra payload and the scene is fixed to Host; unlike
        // the two-argument form, no in-flight product check is made.
        if (initCheck(null)) {
            restoreOrderByValidateReceipt(method, data, gid, ExtraScene.Host);
        }
    }

    @Override
    public void continueUnAckOrder(IapPaymentMethod method, AbsIapChannelOrderData data) {
        // The scene comes from the purchase itself and no extra payload is passed, so a reused
        // order keeps its own.
        if (initCheck(null) && canContinueUnAckOrder(method, data)) {
            restoreOrderByValidateReceipt(method, data, null, data.getExtraScene());
        }
    }

    private boolean canContinueUnAckOrder(IapPaymentMethod paymentMethod, AbsIapChannelOrderData purchase) {
        if (!hasInitialized()) {
            return false;
        }
        String productId = purchase.getProductId();
        // toArray takes a snapshot of the synchronized list, so the loop does not clash with
        // concurrent adds or removes. For example, with an in-flight order for product A, a
        // purchase of A returns false while a purchase of B returns true.
        Object[] objects = mPayingRequests.toArray();
        for (Object object : objects) {
            OrderData orderData = (OrderData) object;
            if (TextUtils.equals(orderData.getProductId(), productId)) {
                PaymentContext.getInstance().getLogger().info(TAG, productId + " is paying, need not restore! ");
                return false;
            }
        }
        PaymentContext.getInstance().getLogger().info(TAG, "PipoPayManger: execute un validate receipt order:" + purchase.getChannelOrderId() +
                " then will query the sku details from " + paymentMethod.channelName + " service");
        return true;
    }

    @Override
    public void onAppResume() {
    }

    @Override
    public void onPurchasesUpdated(IapResult purchaseResult, List<AbsIapChannelOrderData> purchases) {
    }

    @Override
    public void onIapOrderFinished(OrderData order) {
        // Orders not yet finished stay in mPayingRequests, which keeps their product blocked from
        // restore.
        if (order.isFinished()) {
            mPayingRequests.remove(order);
        }
    }

    @Override
    public void onQueryFinished(IapPaymentMethod paymentMethod, AbsResult result, List<AbsIapChannelOrderData> items) {
        // Results that reach this provider as an IapResultListener get the same restore filter as
        // mQueryUnAckEdOrderListener.
        mQueryUnAckEdOrderListener.onQueryFinished(paymentMethod, result, items);
    }

    @Override
    public void queryProductDetailsCacheFirst(IapPaymentMethod paymentMethod, String token, Boolean isCache,
            QueryAbsIapProductCallback callback) {
        if (hasInitialized()) {
            if (paymentMethod == IapPaymentMethod.GOOGLE) {
                PaymentServiceManager.get().getGoogleIapExternalService().queryProductDetailsCacheFirst(token, isCache, callback);
            }
        } else {
            callback.onResponse(new IapResult(1, "not init"), null, null, null);
        }
    }

    @Override
    public Map<String, String> getRiskInfo() {
        // The preorder scene is reported first; each call then adds a new random trace_id to the
        // common params.
        PaymentContext.getInstance().getReporter().report(PipoSecurityServiceImpl.SCENE_PREORDER);
        Map<String, String> map = CommonParams.getCommonParams();
        map.put("trace_id", UUID.randomUUID().toString());
        return map;
    }

    @Override
    public IapResult showInAppMessages(IapPaymentMethod paymentMethod, Activity activity,
            ChannelInAppMessageCallback callback) {
        if (paymentMethod == IapPaymentMethod.GOOGLE) {
            return PaymentServiceManager.get().getGoogleIapExternalService().showInAppMessages(activity, callback);
        }
        // Non-GOOGLE methods get a default IapResult without any channel call.
        return new IapResult();
    }

    @Override
    public void queryPurchaseHistory(IapPaymentMethod paymentMethod, QueryPurchaseHistoryParams queryParams,
            QueryPurchaseHistoryCallback queryCallback) {
        // Non-GOOGLE methods return without calling the callback; queryPurchases and
        // getChannelConfigAsync behave the same way.
        if (paymentMethod == IapPaymentMethod.GOOGLE) {
            PaymentServiceManager.get().getGoogleIapExternalService().queryPurchaseHistory(queryParams, queryCallback);
        }
    }

    @Override
    public void queryPurchases(IapPaymentMethod paymentMethod, QueryPurchasesParams queryParams,
            QueryPurchasesCallback queryCallback) {
        if (paymentMethod == IapPaymentMethod.GOOGLE) {
            PaymentServiceManager.get().getGoogleIapExternalService().queryPurchases(queryParams, queryCallback);
        }
    }


    @Override
    public void queryPurchaseByProductId(String skuId, boolean isSub,
            QueryPurchaseReason reason, QueryPurchaseByProductCallback callback) {
        // Goes straight to the GOOGLE service with no init check and no payment method check.
        PaymentServiceManager.get().getGoogleIapExternalService().queryPurchaseByProductId(
                skuId,
                isSub,
                reason,
                callback);
    }

    @Override
    public void getChannelConfigAsync(IapPaymentMethod paymentMethod, GetChannelConfigParams params,
            GetChannelConfigCallback callback) {
        if (paymentMethod == IapPaymentMethod.GOOGLE) {
            PaymentServiceManager.get().getGoogleIapExternalService().getChannelConfigAsync(params,
                    callback);
        }
    }

    @Override
    public boolean isFeatureSupported(IapPaymentMethod paymentMethod, String featureType) {
        if (hasInitialized()) {
            if (paymentMethod == IapPaymentMethod.GOOGLE) {
                return PaymentServiceManager.get().getGoogleIapExternalService().isFeatureSupported(featureType);
            } else if (paymentMethod == IapPaymentMethod.AMAZON) {
            }
        }
        // AMAZON, like any other non-GOOGLE method or an uninitialized SDK, falls through to
        // false.
        return false;
    }

    @Override
    protected InternalService getIapInternalService() {
        // getChannelState and getNextState pass this provider as the InternalService of each state
        // they build.
        return this;
    }
}

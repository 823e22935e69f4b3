/*
 * Runs Google Play Billing for a game SDK behind the GameApi interface. It connects a
 * BillingManager once in init, starts new purchases at CreateOrderState, and answers
 * product-detail queries. It also recovers purchases that were paid but never finished: cached
 * tokens, purchases Google still lists, and promo_code purchases. Recovery orders enter at
 * ExtraRecoveryState through dispatchOrder or executeUnFinishedTokenState. The pendingOrders list
 * and the unfinishedProductIds set are shared by the pay paths and by the public updateOrderState.
 * initConfig and activityRef are static, and most calls return early or dereference
 * billingManager, so init must come first.
 */
package com.bytedance.pipo.game.impl;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.bytedance.pipo.game.GameApi;
import com.bytedance.pipo.game.GameCallback;
import com.bytedance.pipo.game.InitConfig;
import com.bytedance.pipo.game.ProductDetailsReceiver;
import com.bytedance.pipo.game.ErrorMapper;
import com.bytedance.pipo.game.GlobalConfig;
import com.bytedance.pipo.game.RewardsListener;
import com.bytedance.pipo.game.PayResultReporter;
import com.bytedance.pipo.game.api.ExtraInfo;
import com.bytedance.pipo.game.api.PayChannel;
import com.bytedance.pipo.game.api.PayError;
import com.bytedance.pipo.game.api.PayInfo;
import com.bytedance.pipo.game.api.PayRequest;
import com.bytedance.pipo.game.api.PipoResult;
import com.bytedance.pipo.game.api.Product;
import com.bytedance.pipo.game.api.SubscriptionProduct;
import com.bytedance.pipo.game.impl.event.PayEventTracker;
import com.bytedance.pipo.game.impl.listener.InitListener;
import com.bytedance.pipo.game.impl.listener.ProductDetailsListener;
import com.bytedance.pipo.game.impl.listener.QueryListener;
import com.bytedance.pipo.game.impl.model.BillingResponse;
import com.bytedance.pipo.game.impl.model.PayResult;
import com.bytedance.pipo.game.impl.model.PayOrder;
import com.bytedance.pipo.game.impl.model.PayStep;
import com.bytedance.pipo.game.impl.model.ProductConverter;
import com.bytedance.pipo.game.impl.model.ProductInfo;
import com.bytedance.pipo.game.impl.model.PurchaseRecord;
import com.bytedance.pipo.game.impl.monitor.PayMonitor;
import com.bytedance.pipo.game.impl.net.GameLogger;
import com.bytedance.pipo.game.impl.net.NetConfig;
import com.bytedance.pipo.game.impl.state.PayState;
import com.bytedance.pipo.game.impl.state.extra.ExtraRecoveryState;
import com.bytedance.pipo.game.impl.state.extra.ExtraUploadTokenState;
import com.bytedance.pipo.game.impl.state.nomal.CreateOrderState;
import com.bytedance.pipo.game.impl.state.nomal.PerformPayState;
import com.bytedance.pipo.game.impl.state.nomal.UploadTokenState;
import com.bytedance.pipo.game.impl.util.PayCache;
import com.bytedance.pipo.game.impl.util.PayLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayManager implements GameApi {

    /**
     * Orders started by startCreateOrder or dispatchOrder, held until updateOrderState sees
     * isRemovable. The synchronized wrapper makes each single add, remove or get atomic.
     * startExtraUploadToken reads element 0 as its first sdkOpenId candidate.
     */
    private List<PayOrder> pendingOrders = Collections.synchronizedList(new ArrayList<>());
    /**
     * Product ids that may still have a paid but uncompleted purchase. executeNewPay asks Google
     * again before it allows another buy of an id in this set. Ids are added by dispatchOrder and
     * updateOrderState, and removed only when an order reports isUnfinishedDone.
     */
    private Set<String> unfinishedProductIds = Collections.synchronizedSet(new HashSet<>());

    /**
     * getAndSet in init flips this exactly once, so any later init takes the repeated-init branch,
     * even while the first connection is still pending. isReady returns this flag, not the billing
     * connection state.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    private BillingManager billingManager;
    PayCallback callback;
    /**
     * Static, so getAppContext can reach the application context without an instance. It is
     * assigned only on the non-repeated path of init.
     */
    private static InitConfig initConfig;
    private PayContext payContext;

    /**
     * The activity from the latest executeNewPay, held weakly. get() may return null, and
     * CreateOrderState is built with whatever it returns.
     */
    private static WeakReference<Activity> activityRef = new WeakReference<>(null);

    private RewardsListener rewardsListener;
    /**
     * Tags orders that executeUnFinishedTokenState and startExtraUploadToken track. launchPay,
     * compensate and promo consumption all change it.
     */
    private String payScene = "";
    private String userId;

    /**
     * A repeated call changes no state. It passes the new adapter's state to the stored config's
     * gameAdapter and, if a callback exists, reports 401/4011. The first call creates payContext
     * and callback before anything can report through them. It then applies the global and network
     * config and sets the startup scene. Next it builds the BillingManager with restoreListener,
     * connects with the iapKey, and lets ensureInitialized report 0/0 or 401/4012 through
     * initListener.
     */
    @Override
    public void init(InitConfig config) {
        PayEventTracker.getInstance().trackEvent(getClass().getSimpleName(), "pay start initOnApplication");
        if (initialized.getAndSet(true)) {
            if (initConfig != null) {
                initConfig.gameAdapter.onInit(config.gameAdapter.getState());
            }
            if (callback != null) {
                callback.onInitResult(new PipoResult(401, 4011, "init failed because repeated init"));
            }
            return;
        }

        initConfig = config;
        payContext = PayContext.create();
        callback = new PayCallback(initConfig.gameAdapter, payContext);

        //全局配置
        GlobalConfig.apply(initConfig.sdkConfig);

        //网络配置
        NetConfig.setConfig(initConfig.netConfig);

        payScene = "client_startup";

        billingManager = BillingManager.create(initConfig.context, restoreListener);
        billingManager.connect(initConfig.iapKey);

        ensureInitialized(initListener);
    }

    @Override
    public void onInitFinished() {
        // Replays cached tokens, then queries purchases for promo items through
        // unfinishedListener. Reports state 0, where onResume reports 1.
        executeUnFinishedTokenState();
        reattachPurchaseListener();
        PayResultReporter.reportState(0);
    }

    /**
     * A client that is not ready gets onStart, then BillingManager.init decides between onSuccess
     * and onFailure. A ready client gets onSuccess directly, so the caller's continuation, such as
     * executeNewPay, runs straight away inside this call.
     */
    private void ensureInitialized(InitListener listener) {
        if (!billingManager.isReady()) {
            listener.onStart();
            billingManager.init(listener);
        } else {
            listener.onSuccess();
        }
    }

    /**
     * Starts a purchase query whose results go to unfinishedListener, which handles only promo
     * purchases. Before init, billingManager is null and nothing happens.
     */
    private void reattachPurchaseListener() {
        if (billingManager != null) {
            billingManager.queryPurchases(unfinishedListener);
        }
    }

    /**
     * Used only for the readiness check in init. It turns a failing BillingResponse into 401/4012,
     * with Google's code and message inside the text.
     */
    private InitListener initListener = new InitListener() {
        @Override
        public void onSuccess() {
            super.onSuccess();
            if (callback != null) {
                callback.onInitResult(new PipoResult(0, 0, "init success"));
            }
        }

        @Override
        public void onFailure(BillingResponse result) {
            super.onFailure(result);
            if (callback != null) {
                callback.onInitResult(new PipoResult(401, 4012, "google response code is: " + result.getCode() + " message is : " + result.getMessage()));
            }
        }
    };

    /**
     * Before init this returns without any callback. With a ready client the purchase starts at
     * once. Otherwise it reconnects first, and a failed reconnect reports code 210 on the NOMAL
     * channel, with Google's response code as the subcode and the request attached.
     */
    @Override
    public void launchPay(Activity activity, PayRequest request) {
        if (!initialized.get() || billingManager == null) {
            return;
        }
        //执行新流程
        if (billingManager.isReady()) {
            executeNewPay(activity, request);
        } else {
            ensureInitialized(new InitListener() {
                @Override
                public void onSuccess() {
                    PayEventTracker.getInstance().trackStep("newPay", null);
                    super.onSuccess();
                    executeNewPay(activity, request);
                }

                @Override
                public void onFailure(BillingResponse result) {
                    PayEventTracker.getInstance().trackStep("newPay", result);
                    super.onFailure(result);

                    if (callback != null) {
                        callback.onResult(new PipoResult(210, result.code, result.message).setRequest(request).setChannel(PayChannel.NOMAL), null);
                    }
                }
            });
        }
    }

    /**
     * Keeps the activity for later states, and rejects a null request with 201/2011. It builds a
     * NOMAL order with its own monitor and starts the monitor before any branch, so every outcome
     * below reaches it. After dispatching, each new pay also replays unfinished tokens under the
     * client_pay scene.
     */
    private void executeNewPay(Activity activity, PayRequest payRequest) {
        PayLog.info(TAG, "executeNewPay");
        activityRef = new WeakReference<>(activity);
        if (payRequest == null) {
            if (callback != null) {
                callback.onResult(new PipoResult(201, 2011, "GooglePayManger.executeNewPay:pipoRequest is null.").setRequest(payRequest).setChannel(PayChannel.NOMAL), null);
            }
            return;
        }

        PayOrder payOrder = new PayOrder(payRequest, PayChannel.NOMAL);
        PayMonitor monitor = new PayMonitor(payOrder.getProductId(), payOrder.getOrderId(), payRequest.getId(), PayChannel.NOMAL, callback, payOrder.getExtraInfo());
        payOrder.setMonitor(monitor);
        monitor.start();
        // Example: gem_100 stayed in the set after a paid order whose upload failed. If Google's
        // purchase list still has a gem_100 record, the pay fails with 208. If no record matches,
        // startCreateOrder runs as usual.
        if (unfinishedProductIds.contains(payOrder.getProductId()) && billingManager != null) {
            billingManager.queryPurchases((isSub, result, records) -> {
                boolean find = false;
                // A failed query, a null list or an empty list leaves find false, so the pay goes
                // ahead rather than being blocked.
                if (records != null && result != null && result.getCode() == BillingClient.BillingResponseCode.OK && !records.isEmpty()) {
                    for (PurchaseRecord record : records) {
                        if (TextUtils.equals(record.getProductId(), payOrder.getProductId())) {
                            find = true;
                            break;
                        }
                    }
                }

                if (find) {
                    String errorText = "GooglePayManger: executeNewPay failed because cur productId is unfinished :" + payOrder.getProductId() + ", then call back unFinish error";
                    PayLog.error(TAG, errorText);
                    ExtraInfo extraInfo = payOrder.getExtraInfo();
                    PipoResult failedResult = new PipoResult()
                            .setCode(208)
                            .setChannel(PayChannel.NOMAL)
                            .setMessage("executeNewPay failed because cur productId is unfinished");

                    // The monitor and the tracker get the short 208 result. The game callback gets
                    // the longer text, including the product id, plus the order's ExtraInfo.
                    monitor.onResult(failedResult, null);
                    PayEventTracker.getInstance().trackFailure(payOrder, failedResult, null);

                    callback.onResult(new PipoResult()
                            .setCode(208)
                            .setMessage(errorText)
                            .setChannel(PayChannel.NOMAL), extraInfo);
                } else {
                    startCreateOrder(payOrder);
                }
            });
        } else {
            startCreateOrder(payOrder);
        }
        payScene = "client_pay";
        executeUnFinishedTokenState();
    }

    /**
     * Builds CreateOrderState with the weakly held activity, executes it, and only then adds the
     * order to pendingOrders.
     */
    private void startCreateOrder(PayOrder payOrder) {
        PayLog.info(TAG, "GooglePayManger: executeNewPayInternal success with productId:  " + payOrder.getProductId() + " and not trade to pipo");
        payOrder.markStarted();
        PayLog.info(TAG, "GooglePayManger: executeNewPayInternal constract GooglePayState");
        CreateOrderState createOrderState = new CreateOrderState(activityRef.get(), this, billingManager, payContext, callback);
        PayLog.info(TAG, "GooglePayManger: executeNewPayInternal start execute");
        createOrderState.execute(payOrder);
        pendingOrders.add(payOrder);
    }


    /**
     * goodsType 3 selects subscriptions, and every other value means in-app products. Before init
     * this returns without a callback. With a client that is not ready, a failed reconnect reports
     * 302, with Google's code as the subcode, to onSubsResult or onInappResult according to
     * goodsType.
     */
    @Override
    public void queryProductDetails(String orderInfo, int goodsType, List<String> productIds, String requestId, ProductDetailsReceiver receiver) {
        if (!initialized.get() || billingManager == null) {
            return;
        }

        if (billingManager.isReady()) {
            queryProductDetailsFromGoogle(productIds, goodsType, requestId, receiver);
        } else {
            ensureInitialized(new InitListener() {
                @Override
                public void onSuccess() {
                    PayEventTracker.getInstance().trackStep("queryProductDetails", null);
                    super.onSuccess();
                    queryProductDetailsFromGoogle(productIds, goodsType, requestId, receiver);
                }

                @Override
                public void onFailure(BillingResponse result) {
                    PayEventTracker.getInstance().trackStep("queryProductDetails", result);
                    super.onFailure(result);
                    if (callback != null) {
                        PipoResult errorResult = new PipoResult().setCode(302).setSubCode(result.code).setMessage(result.message).setRequestId(requestId);
                        if (goodsType == 3) {
                            callback.onSubsResult(errorResult, null, receiver);
                        } else {
                            callback.onInappResult(errorResult, null, receiver);
                        }
                    }
                }
            });

        }
    }

    /**
     * On an OK code the ProductInfo list is converted to SubscriptionProduct or Product and
     * reported with 0/0. Any other code reports 301 with Google's code as the subcode, still
     * passing whatever the converter returns for the list received.
     */
    private void queryProductDetailsFromGoogle(List<String> productIds, int goodsType, String requestId, ProductDetailsReceiver receiver) {
        PayLog.info(TAG, "GooglePayManger: query product list details from google service, goodsType " + goodsType + ", productIds: " + (productIds == null ? "" : productIds.toString()));
        billingManager.queryProductDetails(goodsType == 3 ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP, productIds, new ProductDetailsListener() {
            @Override
            public void onProductDetailsResponse(BillingResponse result, List<ProductInfo> productInfoList) {
                if (result.getCode() == BillingClient.BillingResponseCode.OK) {
                    if (callback != null) {
                        PipoResult success = new PipoResult(0, 0, "query success in queryProductDetails.").setRequestId(requestId);
                        if (goodsType == 3) {
                            List<SubscriptionProduct> subsInfoList = ProductConverter.toSubscriptions(productInfoList);
                            callback.onSubsResult(success, subsInfoList, receiver);
                        } else {
                            List<Product> productInfo = ProductConverter.toProducts(productInfoList);
                            callback.onInappResult(success, productInfo, receiver);
                        }
                    }
                } else {
                    PayLog.error(TAG, "GooglePayManger: query product list details from google service has error, result: " + result);
                    PipoResult error = new PipoResult(301, result.getCode(), "query product list details from google service has error, result: " + result.getMessage()).setRequestId(requestId);
                    if (goodsType == 3) {
                        List<SubscriptionProduct> subsInfoList = ProductConverter.toSubscriptions(productInfoList);
                        callback.onSubsResult(error, subsInfoList, receiver);
                    } else {
                        List<Product> productInfo = ProductConverter.toProducts(productInfoList);
                        callback.onInappResult(error, productInfo, receiver);
                    }
                }
            }
        });
    }

    @Override
    public InitConfig getInitConfig() {
        return initConfig;
    }

    /**
     * True from the first init call onward, even if the billing connection then failed. Use
     * isBillingReady for the connection state.
     */
    @Override
    public boolean isReady() {
        return initialized.get();
    }


    /**
     * Hands the listener straight to BillingManager. Before init the listener is never called.
     */
    @Override
    public void queryOrders(QueryListener listener) {
        if (isReady() && billingManager != null) {
            billingManager.queryPurchases(listener);
        }
    }

    /**
     * Runs the same promo-purchase check as onInitFinished, but reports state 1 instead of 0.
     */
    @Override
    public void onResume() {
        reattachPurchaseListener();
        PayResultReporter.reportState(1);
    }

    /**
     * Builds a fresh state for the step the given state reports. Each new state shares this
     * manager, payContext and callback, and some also get billingManager. CreateOrder uses the
     * activity held right now, which may be null. Any step not listed returns null.
     */
    public PayState getNextState(PayState payState) {
        PayState next = null;
        PayStep step = payState.getStep();
        switch (step) {
            case CreateOrder:
                next = new CreateOrderState(activityRef.get(), this, billingManager, payContext, callback);
                break;
            case PerformPay:
                next = new PerformPayState(this, payContext, callback);
                break;
            case UploadToken:
                next = new UploadTokenState(this, billingManager, payContext, callback);
                break;
            case ExtraUploadToken:
                next = new ExtraUploadTokenState(this, billingManager, payContext, callback);
                break;
        }
        return next;
    }

    /**
     * Removable orders leave pendingOrders. An order that reports isUnfinishedDone clears its
     * product's mark. Otherwise a PURCHASED record that is neither pending upload nor completed
     * marks the product. Example: gem_100 is paid, but its upload failed and is not queued, so
     * gem_100 is added and the next launchPay for it asks Google first.
     */
    public void updateOrderState(PayOrder payOrder) {
        if (payOrder.isRemovable()) {
            pendingOrders.remove(payOrder);
        }

        if (payOrder.isUnfinishedDone()) {
            PayLog.info(TAG, "GooglePayManger: mUnfinishedProductIds.remove:" + payOrder.getProductId());
            unfinishedProductIds.remove(payOrder.getProductId());
        } else {
            PurchaseRecord record = payOrder.getPurchaseRecord();
            if (record != null && record.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (!payOrder.isPendingUpload() && !payOrder.isCompleted()) {
                    unfinishedProductIds.add(payOrder.getProductId());
                }
            }
        }
    }

    /**
     * Only PURCHASED records that carry a Google order id or a payload are re-uploaded, through
     * handlePurchase. PENDING records, records with neither field, and promo_code products are
     * skipped. Both subscription and in-app results are processed.
     */
    private QueryListener restoreListener = new QueryListener() {
        @Override
        public void onQueryFinished(boolean isSub, BillingResponse result, List<PurchaseRecord> records) {
            if (!checkQueryResult(result, records)) {
                for (PurchaseRecord record : records) {
                    PayLog.info(TAG, "GooglePayManger: deal with the unfinished order : purchase :" + record + ", isSubscription:" + record.isSubscription() + ", isAcknowledged:" + record.isAcknowledged() + ", purchase state:" + record.getPurchaseState());
                    //the state is purchased, it is unfinished
                    if (record.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        String orderId = record.getOrderId();
                        String payload = record.getPayload();
                        if ((!TextUtils.isEmpty(orderId) || !TextUtils.isEmpty(payload))) {
                            if (!isPromoPurchase(record.getPurchase())) {
                                handlePurchase(record);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Ignores subscription results. A promo purchase is collected if it is acknowledged and has a
     * payload, whatever its state; otherwise it is collected only if PURCHASED. The reporter gets
     * "1" with the product ids, or "0" with an empty list when none were found or the query was
     * unusable. The rewards listener gets the list, possibly empty, only after a usable query.
     */
    private QueryListener unfinishedListener = new QueryListener() {
        @Override
        public void onQueryFinished(boolean isSub, BillingResponse result, List<PurchaseRecord> records) {
            if (isSub) {
                PayLog.info(TAG, "re onQueryFinished isSub");
                return;
            }
            if (!checkQueryResult(result, records)) {
                List<Purchase> promoPurchaseList = new ArrayList<>();
                for (PurchaseRecord record : records) {
                    PayLog.info(TAG, "purchase info:" + record.getPurchaseInfo() + "payload:" + record.getPayload());
                    PayLog.info(TAG, "GooglePayManger: deal with the unfinished order : purchase :" + record + ", isSubscription:" + record.isSubscription() + ", isAcknowledged:" + record.isAcknowledged() + ", purchase state:" + record.getPurchaseState());
                    if (isPromoPurchase(record.getPurchase())) {
                        PayLog.info(TAG, "GooglePayManger: find ooap purchase processing...");
                        if (record.isAcknowledged() && !TextUtils.isEmpty(record.getPayload())) {
                            PayLog.info(TAG, "GooglePayManger: find ooap purchase 掉单 补一下...");
                            promoPurchaseList.add(record.getPurchase());
                        } else {
                            if (record.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                                continue;
                            }
                            PayLog.info(TAG, "GooglePayManger: find ooap purchase:" + record);
                            promoPurchaseList.add(record.getPurchase());
                        }
                    }
                }
                if (promoPurchaseList.isEmpty()) {
                    PayResultReporter.report("0", Collections.emptyList());
                } else {
                    List<String> promoList = new ArrayList<>();
                    for (Purchase purchase : promoPurchaseList) {
                        promoList.add(getProductId(purchase));
                    }
                    PayResultReporter.report("1", promoList);
                }
                if (rewardsListener != null) {
                    rewardsListener.onRewardsReceived(promoPurchaseList);
                }
            } else {
                PayResultReporter.report("0", Collections.emptyList());
            }
        }
    };

    /**
     * Looks up details for the record's single product, then starts an extra upload. A failed
     * lookup still uploads, with null ProductInfo. A successful lookup starts one upload per
     * returned entry whose id matches, so a list without a match starts nothing.
     */
    @Override
    public void handlePurchase(PurchaseRecord record) {
        if (!isReady()) {
            return;
        }

        PayLog.info(TAG, "GooglePayManger: execute un upload token order:" + record.getOrderId() + " then will query the sku details from google service");

        List<String> productIds = new ArrayList<>();
        productIds.add(record.getProductId());
        billingManager.queryProductDetails(record.isSubscription() ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP, productIds, (result, productInfoList) -> {
            PayLog.info(TAG, "GooglePayManger: query the sku details(" + record.getOrderId() + ")from google service finished ,result is : " + result);
            if (result.getCode() != BillingClient.BillingResponseCode.OK) {
                startExtraUploadToken(record, null, record.isSubscription());
            } else {
                for (ProductInfo productInfo : productInfoList) {
                    if (productInfo.getProductId().equals(record.getProductId())) {
                        startExtraUploadToken(record, productInfo, record.isSubscription());
                    }
                }
            }
        });
    }


    /**
     * Null, empty and whitespace-only ids are ignored, so a value of "  " keeps the previous id.
     */
    @Override
    public void setUserId(String userId) {
        if (userId == null || TextUtils.isEmpty(userId.trim())) {
            return;
        }
        this.userId = userId;
    }

    /**
     * Saves the three identifiers with PayCache.save, then replays unfinished tokens under the
     * replenishment scene.
     */
    @Override
    public void compensate(String openId, String roleId, String serverId) {
        PayCache.save(openId, roleId, serverId);

        PayLog.info(TAG, "GooglePayManger: start compensate, openId: " + openId + " serverId: " + serverId + "roleId: " + roleId);
        payScene = "client_call_for_replenishment_interface";
        executeUnFinishedTokenState();
    }


    /**
     * Needs init to have run first; billingManager is null before that.
     */
    @Override
    public boolean isFeatureSupported(String feature) {
        return billingManager.isSupported(feature);
    }

    /**
     * Reads from billingManager directly, so it needs init first, like isFeatureSupported.
     */
    @Override
    public int getState() {
        return billingManager.getState();
    }

    /**
     * Unlike isReady, this reports whether the billing client itself is ready. It also needs init
     * first.
     */
    @Override
    public boolean isBillingReady() {
        return billingManager.isReady();
    }

    /**
     * Gets the promo purchase list from unfinishedListener. A later call replaces the listener,
     * and null stops the delivery.
     */
    @Override
    public void setRewardsListener(RewardsListener rewardsListener) {
        this.rewardsListener = rewardsListener;
        PayLog.info(TAG, "GooglePayManger: registerRewardsOutside");
    }

    /**
     * Opens no purchase flow. It looks for existing promo_code purchases whose product id equals
     * payInfo's, ignoring case, and sends each match to executeOoapConsume. A promo query with no
     * match, an unusable query, or no BillingManager makes onPayFailed run with a result from
     * ErrorMapper.map(-1, ...). Subscription query results return early without calling
     * gameCallback.
     */
    @Override
    public void launchPay(Activity activity, PayInfo payInfo, GameCallback gameCallback) {
        PayLog.info(TAG, "GooglePayManger: rewardsPurchaseOutside start");
        if (billingManager != null) {
            billingManager.queryPurchases(new QueryListener() {
                @Override
                public void onQueryFinished(boolean isSub, BillingResponse result, List<PurchaseRecord> records) {
                    if (isSub) {
                        PayLog.info(TAG, "re onQueryFinished isSub");
                        return;
                    }
                    if (!checkQueryResult(result, records)) {
                        boolean isSuccess = false;
                        for (PurchaseRecord record : records) {
                            PayLog.info(TAG, "purchase info:" + record.getPurchaseInfo() + "payload:" + record.getPayload());
                            if (isPromoPurchase(record.getPurchase())) {
                                PayLog.info(TAG, "GooglePayManger: ooap queryPurchases success" + getProductId(record.getPurchase()) + "productId:" + payInfo.getProductId());
                                if (payInfo.getProductId().equalsIgnoreCase(getProductId(record.getPurchase()))) {
                                    isSuccess = true;
                                    executeOoapConsume(activity, record, payInfo, gameCallback);
                                }
                            }
                        }
                        // isSuccess is set only for a promo record with the requested id, so a
                        // non-promo purchase of the same id still counts as not found.
                        if (!isSuccess) {
                            PayError payError = ErrorMapper.map(-1, "query purchases success but not find ooap productId:" + payInfo.getProductId());
                            PayResult payFailure = PayResult.of(payError.getCode(), payError.getMessage());
                            gameCallback.onPayFailed(payFailure);
                        }
                    } else {
                        PayError payError = ErrorMapper.map(-1, "query purchases failed or purchases is empty");
                        PayResult payFailure = PayResult.of(payError.getCode(), payError.getMessage());
                        gameCallback.onPayFailed(payFailure);
                    }
                }
            });
        } else {
            PayLog.info(TAG, "GooglePayManger: query purchases but mBillingManager is empty");
            PayError payError = ErrorMapper.map(-1, "query purchases but mBillingManager is empty");
            PayResult payFailure = PayResult.of(payError.getCode(), payError.getMessage());
            gameCallback.onPayFailed(payFailure);
        }
    }

    /**
     * Builds an OOAP_PAY order from the caller's PayInfo with retry disabled. The purchase record
     * is attached so recovery can work on that exact purchase. The order is then tracked under the
     * client_ooap_pay scene and run through dispatchOrder.
     */
    private void executeOoapConsume(Activity activity, PurchaseRecord record, PayInfo payInfo, GameCallback gameCallback) {
        PayLog.info(TAG, "GooglePayManger: build payload for execute unfinished ooap order ,then will start executeConsumeForOOap,productId is:" + payInfo.getProductId() + ", roleId is :" + payInfo.getRoleId() + ", serverId is:" + payInfo.getServerId() + " payInfo is: " + payInfo + "origin purchase is: " + record.getPurchase() + "purchase is: " + record);
        PayRequest payRequest = new PayRequest(SystemClock.uptimeMillis()).setRetry(false);
        String orderId = record.getOrderId();
        // Promo purchases may have no Google order id. The fallback is "PROMO-" plus the current
        // epoch milliseconds, for example PROMO-1700000000000.
        if (TextUtils.isEmpty(orderId)) {
            orderId = "PROMO-" + System.currentTimeMillis();
        }
        payRequest.setRoleId(payInfo.getRoleId()).setSdkOpenId(payInfo.getSdkOpenId()).setServerId(payInfo.getServerId()).setExtraPayload(payInfo.getExtraPayload()).setFlag(payInfo.getFlag());
        PayOrder payOrder = new PayOrder(payRequest, PayChannel.OOAP_PAY).setProductId(payInfo.getProductId());
        payOrder.setPurchaseRecord(record);
        payOrder.setOrderId(orderId).setSdkOpenId(payInfo.getSdkOpenId());
        payOrder.setExtraInfo(payInfo.extra);
        payOrder.setLevel(payInfo.getLevel());
        payOrder.setExtraPayload(payInfo.getExtraPayload());
        // Unlike executeNewPay's monitor, this one has a null callback and null ExtraInfo.
        payOrder.setMonitor(new PayMonitor(payOrder.getProductId(), payOrder.getOrderId(), payRequest.getId(), PayChannel.OOAP_PAY, null, null));
        payScene = "client_ooap_pay";
        PayEventTracker.getInstance().trackOrder(payOrder, payScene);
        dispatchOrder(payOrder);
    }


    /**
     * Builds an EXTRA_TOKEN order from the purchase's developer payload JSON. sdkOpenId first
     * comes from the payload of the first pending order, but a parsed payload always overwrites it
     * with optString("userId"), which gives "" when the key is missing. Empty user, role and
     * server ids are then filled from PayCache open info. extraPayload comes from the payload
     * cached under orderId, or else from the purchase record. The retry flag follows
     * isSubscription.
     */
    private void startExtraUploadToken(PurchaseRecord purchaseRecord, ProductInfo productInfo, boolean isSubscription) {
        String sdkOpenId = "";
        if (pendingOrders.size() != 0) {
            PayOrder tempOrder = pendingOrders.get(0);
            sdkOpenId = tempOrder.getPayload();
        }

        JSONObject payloadJson = null;
        try {
            // A payload that is not JSON leaves payloadJson null. The order then carries only the
            // product, record and ProductInfo, and the empty-info check below is skipped.
            payloadJson = new JSONObject(purchaseRecord.getPayload());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String roleId = "";
        String serverId = "";
        String orderId = "";
        String extraPayload = "";
        boolean orderIdIsLegacy = false;
        if (payloadJson != null) {
            PayLog.info(TAG, "GooglePayManger: build payload for execute unfinished order , payload from google service is:" + payloadJson.toString());
            orderId = payloadJson.optString("orderId");
            // Examples: "newstr42" is legacy, and so is "" because parseInt throws. "12345" is not
            // legacy, while "9999999999" is legacy because it overflows int.
            orderIdIsLegacy = isLegacyOrderId(orderId);
            sdkOpenId = payloadJson.optString("userId");
            roleId = payloadJson.optString("roleId");
            serverId = payloadJson.optString("serverId");
            JSONObject openInfo = PayCache.getOpenInfo();
            if (openInfo != null) {
                if (TextUtils.isEmpty(sdkOpenId)) {
                    sdkOpenId = openInfo.optString("open_id");
                }
                if (TextUtils.isEmpty(roleId)) {
                    roleId = openInfo.optString("role_id");
                }
                if (TextUtils.isEmpty(serverId)) {
                    serverId = openInfo.optString("server_id");
                }
            }
            JSONObject payloadFromChache = PayCache.getPayload(getAppContext(), orderId);
            if (payloadFromChache != null) {
                PayLog.info(TAG, "GooglePayManger: build payload for execute unfinished order , payloadFromChache is:" + payloadFromChache.toString());
                extraPayload = payloadFromChache.optString("extra_payload", "");
            }
            if (TextUtils.isEmpty(extraPayload)) {
                extraPayload = purchaseRecord.getExtraPayload();
            }
            // All four must be empty to abort. The failure goes to the game callback as 201/2012,
            // with the user and product ids in ExtraInfo.
            if (TextUtils.isEmpty(roleId) && TextUtils.isEmpty(serverId) && TextUtils.isEmpty(orderId) && TextUtils.isEmpty(purchaseRecord.getPurchaseInfo())) {
                ExtraInfo extraInfo = new ExtraInfo();
                extraInfo.setUserId(sdkOpenId);
                extraInfo.setProductId(purchaseRecord.getProductId());
                PipoResult result = new PipoResult();
                result.setCode(201);
                result.setSubCode(2012);
                result.setMessage("execute un finished order failed because order info from purchase is null");
                callback.onResult(result, extraInfo);
                return;
            }
        }
        PayLog.info(TAG, "GooglePayManger: build payload for execute unfinished order success" + ",then will start ExtraUploadTokenState,orderId is:" + orderId + ", roleId is :" + roleId + ", userId is:" + sdkOpenId + " extraPayload is: " + extraPayload);
        PayRequest payRequest = new PayRequest(SystemClock.uptimeMillis()).setRetry(isSubscription);
        PayOrder payOrder = new PayOrder(payRequest, PayChannel.EXTRA_TOKEN).setProductId(purchaseRecord.getProductId());
        payOrder.setPurchaseRecord(purchaseRecord);
        payOrder.setProductInfo(productInfo);
        // A legacy order id keeps the parsed role, server, user and order ids off the request and
        // the order.
        if (payloadJson != null && !orderIdIsLegacy) {
            payRequest.setRoleId(roleId).setSdkOpenId(sdkOpenId).setServerId(serverId).setExtraPayload(extraPayload);
            payOrder.setOrderId(orderId).setSdkOpenId(sdkOpenId);
        }
        payOrder.setMonitor(new PayMonitor(payOrder.getProductId(), payOrder.getOrderId(), payRequest.getId(), PayChannel.EXTRA_TOKEN, null, null));
        PayEventTracker.getInstance().trackOrder(payOrder, payScene);
        dispatchOrder(payOrder);

    }

    /**
     * Returns true when the query is unusable: a null result or list, a non-OK code, or an empty
     * list. Callers go on only when it returns false.
     */
    private boolean checkQueryResult(BillingResponse result, List<PurchaseRecord> records) {
        if (result == null || records == null) {
            return true;
        }
        if (result.getCode() != BillingClient.BillingResponseCode.OK) {
            PayLog.error(TAG, "GooglePayManger: query history purchase failed, error: " + result.getMessage());
            return true;
        }

        if (records.isEmpty()) {
            PayLog.error(TAG, "GooglePayManger: query history purchase finished, item is empty.");
            return true;
        }
        PayLog.info(TAG, "GooglePayManger: query history purchase finished, item count: " + records.size());
        return false;
    }

    /**
     * With no cached tokens it asks Google through restoreListener instead. Otherwise each cached
     * JSON entry becomes an EXTRA_TOKEN order with its stored identity, receipt, token and actual
     * amount, tagged with the current payScene. Each entry runs in its own ExtraRecoveryState.
     * Unlike dispatchOrder, this path adds nothing to pendingOrders or unfinishedProductIds. An
     * entry that throws JSONException is printed and skipped, and the loop goes on.
     */
    private void executeUnFinishedTokenState() {
        GameLogger.log(TAG, "executeUnFinishedTokenState");
        PayCache.clear();
        JSONArray array = PayCache.getUnfinishedTokens();
        if (array.length() == 0) {
            if (billingManager != null) {
                billingManager.queryPurchases(restoreListener);
            }
            return;
        }

        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject jsonObject = array.getJSONObject(i);
                PayRequest request = new PayRequest(SystemClock.uptimeMillis()).setAppId(jsonObject.optString("app_id")).setSdkOpenId(jsonObject.optString("sdk_open_id"))
                        .setRoleId(jsonObject.optString("role_id")).setServerId(jsonObject.optString("server_id"));
                PayOrder order = new PayOrder(request, PayChannel.EXTRA_TOKEN);
                order.setProductId(jsonObject.optString("product_id")).setOrderId(jsonObject.optString("order_id")).setSdkOpenId(jsonObject.optString("sdk_open_id")).setReceipt(jsonObject.optString("receipt"))
                        .setPurchaseToken(jsonObject.optString("purchase_token")).setScene(payScene).setActualAmount(jsonObject.optString("actual_amount")).setActualCurrency(jsonObject.optString("actual_currency"));
                PayMonitor monitor = new PayMonitor(order.getProductId(), order.getOrderId(), request.getId(), PayChannel.EXTRA_TOKEN, null, null);
                order.setMonitor(monitor);
                PayEventTracker.getInstance().trackOrder(order, payScene);
                ExtraRecoveryState state = new ExtraRecoveryState(this, payContext, callback);
                state.execute(order);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    private static final String TAG = "{GooglePay}";

    /**
     * Returns the first product of the purchase, or "" when the list is empty or its first entry
     * is empty, so the result is never null. Later products of a multi-product purchase are
     * ignored.
     */
    public String getProductId(Purchase purchase) {
        List<String> skus = purchase.getProducts();
        if (skus.isEmpty()) {
            PayLog.error(TAG, "Purchase productid is null ：" + purchase.getOriginalJson());
        }
        String productId = skus.isEmpty() ? "" : skus.get(0);
        PayLog.info(TAG, "Purchase get Productid:" + productId);
        if (!TextUtils.isEmpty(productId)) {
            return productId;
        } else {
            return "";
        }
    }

    /**
     * A case-sensitive prefix test. An empty product id is never a promo purchase.
     */
    private boolean isPromoPurchase(Purchase purchase) {
        return getProductId(purchase).startsWith("promo_code");
    }

    private boolean isLegacyOrderId(String orderId) {
        if (orderId.startsWith("newstr")) {
            return true;
        }
        try {
            Integer.parseInt(orderId);
        } catch (Exception e) {
            return true;
        }
        return false;
    }

    /**
     * Marks the product unfinished before recovery runs, so a new launchPay() for it goes through the
     * purchase re-check. The order joins pendingOrders after execute has been called.
     */
    private void dispatchOrder(PayOrder order) {
        unfinishedProductIds.add(order.getProductId());
        if (order.getMonitor() != null) {
            order.getMonitor().start();
        }
        PayEventTracker.getInstance().trackOrderStart(order);
        ExtraRecoveryState recoveryState = new ExtraRecoveryState(this, payContext, callback);
        recoveryState.execute(order);
        pendingOrders.add(order);
    }

    /**
     * Uses the application context from the stored config once init has run. Before that it falls
     * back to the last activity given to executeNewPay, which may be null.
     */
    public static Context getAppContext() {
        if (initConfig != null) {
            return initConfig.context.getApplicationContext();
        }
        return activityRef.get();
    }

}

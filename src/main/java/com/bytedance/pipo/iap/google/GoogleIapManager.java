/*
 * Runs the Google Play channel as a process-wide singleton over a single Play Billing client.
 * Every call that touches the client goes through connect, which builds or reuses the client and
 * runs the work once it is ready; otherwise the setup failure goes to the call's failure path. A
 * purchase goes launchPay, then product query, then buildBillingParams, then launch, which stores
 * the flow's listener in pendingPurchase. Play's later answer arrives in onPurchasesUpdated, which
 * routes it to that listener or, when no flow is pending, to the order listener set through
 * setGpListener. Queried products are cached by id for cache-first lookups.
 */
package com.bytedance.pipo.iap.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.bytedance.pipo.iap.common.ability.AbilityHub;
import com.bytedance.pipo.iap.common.ability.IapResult;
import com.bytedance.pipo.iap.common.ability.PayRequest;
import com.bytedance.pipo.iap.common.ability.listener.OrderListener;
import com.bytedance.pipo.iap.common.ability.model.OrderData;
import com.bytedance.pipo.iap.common.ability.monitor.IapEventTracker;
import com.bytedance.pipo.iap.common.ability.support.service.InternalService;
import com.bytedance.pipo.iap.common.ability.util.CommonParams;
import com.bytedance.pipo.iap.enums.IapResultCode;
import com.bytedance.pipo.iap.google.helper.GoogleIapHelper;
import com.bytedance.pipo.iap.google.helper.RestoreOrderService;
import com.bytedance.pipo.iap.google.interfaze.impl.GoogleBillingAdapter;
import com.bytedance.pipo.iap.google.listener.PurchaseResultListener;
import com.bytedance.pipo.iap.google.model.GoogleIapOrderData;
import com.bytedance.pipo.iap.google.model.GoogleIapProduct;
import com.bytedance.pipo.iap.google.model.GoogleProductDetails;
import com.bytedance.pipo.iap.google.state.GooglePayState;
import com.bytedance.pipo.iap.listenter.IapResultListener;
import com.bytedance.pipo.iap.model.AbsIapChannelOrderData;
import com.bytedance.pipo.iap.model.AbsIapProduct;
import com.bytedance.pipo.iap.model.AbsResult;
import com.bytedance.pipo.iap.model.IapPaymentMethod;
import com.bytedance.pipo.payment.common.lib.callback.PaymentCallback;
import com.bytedance.pipo.payment.common.lib.support.PaymentContext;
import com.bytedance.pipo.payment.common.lib.support.impl.PipoSecurityServiceImpl;
import com.bytedance.pipo.service.manager.iap.ChannelInAppMessageCallback;
import com.bytedance.pipo.service.manager.iap.GetChannelConfigCallback;
import com.bytedance.pipo.service.manager.iap.GetChannelConfigParams;
import com.bytedance.pipo.service.manager.iap.GoogleIapExternalService;
import com.bytedance.pipo.service.manager.iap.QueryAbsIapProductCallback;
import com.bytedance.pipo.service.manager.iap.QueryPurchaseByProductCallback;
import com.bytedance.pipo.service.manager.iap.QueryPurchaseHistoryCallback;
import com.bytedance.pipo.service.manager.iap.QueryPurchaseHistoryParams;
import com.bytedance.pipo.service.manager.iap.QueryPurchaseReason;
import com.bytedance.pipo.service.manager.iap.QueryPurchasesCallback;
import com.bytedance.pipo.service.manager.iap.QueryPurchasesParams;
import com.bytedance.pipo.service.manager.iap.QuerySubscriptionProductsCallback;
import com.bytedance.pipo.service.manager.iap.google.ConsumeIapProductListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * The Google Play channel over Play Billing: one billing client, connected on demand, that queries
 * products and purchases, runs the purchase flow for a GooglePayState and checks each purchase's
 * signature with the configured IAP key.
 */
public class GoogleIapManager implements GoogleIapExternalService, PurchasesUpdatedListener {
    private static final String TAG = "GoogleIapManager";
    /**
     * Created eagerly. Every client it builds registers this instance as its purchase listener, so
     * all purchase updates in the process reach this one object.
     */
    private static final GoogleIapManager INSTANCE = new GoogleIapManager();

    /**
     * Built and replaced only inside connect, under this object's lock.
     */
    private BillingClient billingClient;
    /**
     * Receives purchase updates that arrive while no flow is pending, and the unacknowledged
     * purchases found after init.
     */
    private volatile OrderListener gpListener;
    /** The flow the next purchase update answers. */
    private volatile PurchaseResultListener pendingPurchase;
    /** Whether the last connection attempt found Google Play billing on the device. */
    private volatile boolean billingAvailable;
    /**
     * Filled by every product query and keyed by product id. Entries are added or overwritten but
     * never evicted, so a cache-first lookup keeps returning the last details fetched for an id.
     */
    private final Map<String, GoogleIapProduct> productCache = new ConcurrentHashMap<>();

    public static GoogleIapManager getInstance() {
        return INSTANCE;
    }

    /**
     * The numeric response code is also used as the string code. For example, ITEM_ALREADY_OWNED
     * (7) gives IapResult(7, "7", debug message).
     */
    private static IapResult toResult(BillingResult result) {
        return new IapResult(result.getResponseCode(), String.valueOf(result.getResponseCode()), result.getDebugMessage());
    }

    private static String productType(boolean isSub) {
        return isSub ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
    }

    /** Runs onReady once the billing client is connected; a client that was ended is replaced. */
    private synchronized void connect(Runnable onReady, Consumer<IapResult> onFail) {
        // A Play Billing client cannot reconnect once it is closed, for example after
        // endConnection. A fresh one is therefore built with this instance as the purchase
        // listener and pending purchases enabled.
        if (billingClient == null || billingClient.getConnectionState() == BillingClient.ConnectionState.CLOSED) {
            billingClient = BillingClient.newBuilder(PaymentContext.getInstance().getConfig().getApplication())
                    .setListener(this).enablePendingPurchases().build();
        }
        // When the client is already connected, onReady runs at once on the caller's thread while
        // this lock is still held.
        if (billingClient.isReady()) {
            onReady.run();
            return;
        }
        // Otherwise setup runs asynchronously, and onReady or onFail runs later from the setup
        // callback, outside the lock.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // Written only when a setup attempt finishes. isSupportGooglePay therefore reads
                // false before the first attempt completes, and afterwards reflects the most
                // recent attempt.
                billingAvailable = result.getResponseCode() == BillingClient.BillingResponseCode.OK;
                if (billingAvailable) {
                    onReady.run();
                } else {
                    onFail.accept(toResult(result));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only logged. The next connect call finds the client not ready
                // and starts a new connection.
                PaymentContext.getInstance().getLogger().warn(TAG, "billing service disconnected");
            }
        });
    }

    public synchronized void endConnection() {
        if (billingClient != null) {
            // Closes the client; the next connect finds it CLOSED and builds a new one.
            billingClient.endConnection();
        }
    }

    // setup

    @Override
    public void init(InitCallback callback) {
        // Success is reported before the restore starts. The restore's own connect then finds the
        // client ready. On a setup failure, the setup result goes straight to onInitFinished and
        // no restore happens.
        connect(() -> {
            callback.onInitFinished(IapResult.success());
            restoreUnAckedOrders();
        }, callback::onInitFinished);
    }

    /** Hands the unacknowledged purchases to the order listener, which restores them. */
    public void restoreUnAckedOrders() {
        // The volatile field is read once so the null check and the call use the same listener.
        // With no listener set, nothing is queried.
        OrderListener listener = gpListener;
        if (listener != null) {
            queryUnAckEdOrderFromChannel(listener::onQueryFinished);
        }
    }

    @Override
    public void setGpListener(OrderListener listener) {
        gpListener = listener;
    }

    @Override
    public GooglePayState getGoogleState(InternalService service, Activity activity) {
        return new GooglePayState(service, activity);
    }

    // purchase flow

    /**
     * Queries the product, then launches the billing flow for it; the flow's listener hears each
     * step. The store's answer comes later through onPurchasesUpdated.
     */
    public void launchPay(Activity activity, String productId, boolean isSub, OrderData order,
            PurchaseResultListener listener) {
        connect(() -> {
            // The listener hears the query outcome through onResult even when it succeeds, and
            // always before any launch.
            IapEventTracker.INSTANCE.reportSkuInfoStart(true, order);
            queryProductDetails(Collections.singletonList(productId), isSub, (result, items) -> {
                GoogleIapProduct product = items.isEmpty() ? null : (GoogleIapProduct) items.get(0);
                // A failed query keeps its own result. A successful query with no items becomes
                // ITEM_UNAVAILABLE. For example, an OK answer with an empty list for "gold_100"
                // gives the message "product not found: gold_100".
                IapResult queried = result.getCode() != 0 ? IapResult.from(result) : product == null
                        ? new IapResult(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
                        String.valueOf(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE), "product not found: " + productId)
                        : IapResult.success();
                IapEventTracker.reportObtainSkuBeforePurchase(queried, productId);
                listener.onResult(productId, queried, product, true);
                if (queried.getCode() == 0) {
                    // The params are stored on the listener because launch reads them back through
                    // nextBillingParams, and a retry puts them back the same way.
                    listener.setBillingParams(buildBillingParams(product, order));
                    launch(listener, productId, order, true);
                }
            });
        }, listener::onFailure);
    }

    private BillingFlowParams buildBillingParams(GoogleIapProduct product, OrderData order) {
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        // ProductDetails is used when the product has it; otherwise the flow falls back to the
        // older SkuDetails.
        if (product.getProductDetails() != null) {
            BillingFlowParams.ProductDetailsParams.Builder details = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(product.getProductDetails());
            // An offer token is set only when the product has subscription offers.
            if (product.subscriptionOffers != null && !product.subscriptionOffers.isEmpty()) {
                details.setOfferToken(product.getGpOfferIdToken());
            }
            builder.setProductDetailsParamsList(Collections.singletonList(details.build()));
        } else {
            builder.setSkuDetails(product.getSkuDetails());
        }
        if (order.getObfuscatedAccountId() != null) {
            builder.setObfuscatedAccountId(order.getObfuscatedAccountId());
        }
        if (order.getObfuscatedProfileId() != null) {
            builder.setObfuscatedProfileId(order.getObfuscatedProfileId());
        }
        PayRequest request = order.getPayRequest();
        // When the pay request carries a non-empty old subscription token, the flow replaces that
        // subscription using the request's proration mode.
        if (request != null && !TextUtils.isEmpty(request.oldSubSubscribeToken)) {
            builder.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                    .setOldPurchaseToken(request.oldSubSubscribeToken)
                    .setReplaceProrationMode(request.replaceSkusProrationMode).build());
        }
        return builder.build();
    }

    /** Launches the flow; a lost connection is re-established and the launch tried once more. */
    private void launch(PurchaseResultListener listener, String productId, OrderData order, boolean mayRetry) {
        Activity activity = listener.getActivity();
        // A missing activity fails at once with DEVELOPER_ERROR, before any lifecycle registration
        // or pending listener is set.
        if (activity == null) {
            listener.onFailure(new IapResult(BillingClient.BillingResponseCode.DEVELOPER_ERROR,
                    String.valueOf(BillingClient.BillingResponseCode.DEVELOPER_ERROR), "activity is gone"));
            return;
        }
        listener.registerLifecycle();
        // Set before launching, so an update that answers this flow finds its listener.
        pendingPurchase = listener;
        listener.onLaunch(productId);
        AbilityHub.getInstance().getEventTracker().reportPurchaseCallStart(order);
        IapEventTracker.INSTANCE.reportChannelPurchaseParams(order);
        BillingFlowParams params = listener.nextBillingParams();
        BillingResult result;
        // Called under the lock so connect cannot swap the client during the call.
        synchronized (this) {
            result = billingClient.launchBillingFlow(activity, params);
        }
        // OK only means the flow was shown; the purchase result comes later through
        // onPurchasesUpdated.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            return;
        }
        // Cleared so a later update does not go to a flow that never started.
        pendingPurchase = null;
        // SERVICE_DISCONNECTED gets exactly one retry. The client is reconnected, the params are
        // put back on the listener, and the launch is repeated with mayRetry false, so a second
        // failure is final. If the listener declines a relaunch, the original result is reported.
        if (mayRetry && result.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            connect(() -> {
                listener.setBillingParams(params);
                if (listener.canRelaunch()) {
                    launch(listener, productId, order, false);
                } else {
                    listener.onFailure(toResult(result));
                }
            }, listener::onFailure);
            return;
        }
        // Any other failed launch unregisters the lifecycle and reports Play's result.
        listener.unregisterLifecycle();
        listener.onFailure(toResult(result));
    }

    /** The store's answer to a flow; updates outside a flow go to the order listener. */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // The pending listener is taken and cleared, so one flow receives one update. A second
        // update goes to the order listener instead.
        PurchaseResultListener listener = pendingPurchase;
        pendingPurchase = null;
        IapResult result = toResult(billingResult);
        if (listener == null) {
            OrderListener orderListener = gpListener;
            if (orderListener != null) {
                // Updates outside a flow are converted with isSub false, whatever the purchase
                // type.
                orderListener.onPurchasesUpdated(result, toOrderData(purchases, false));
            }
            return;
        }
        OrderData order = listener.getOrderData();
        Purchase purchase = null;
        // A null list counts as empty. The last purchase whose products include the order's
        // product id wins, and all others are ignored.
        for (Purchase p : purchases == null ? Collections.<Purchase>emptyList() : purchases) {
            if (p.getProducts().contains(order.getProductId())) {
                purchase = p;
            }
        }
        // When no purchase matches, for example on a cancel with an empty list, data is null and
        // the listener still gets the result.
        GoogleIapOrderData data = purchase == null ? null : new GoogleIapOrderData(purchase, order.isSubscription());
        // The signature is checked over the purchase's original JSON using the configured IAP key.
        // A mismatch goes to onSignatureInvalid and skips onPurchasesUpdated.
        if (purchase != null && !GoogleIapHelper.verifyPurchase(PaymentContext.getInstance().getConfig().getIapConfig().iapKey,
                purchase.getOriginalJson(), purchase.getSignature())) {
            listener.onSignatureInvalid(data);
            return;
        }
        // The product passed along is the one stored on the order, not one looked up again.
        listener.onPurchasesUpdated(result, data, (GoogleIapProduct) order.getAbsIapProduct());
    }

    // products

    @Override
    public void queryProductDetails(List<String> productIds, boolean isSub, PaymentCallback<AbsIapProduct> callback) {
        // Each detail is converted, cached by product id and collected. The callback gets Play's
        // result with the list; on a connection failure it gets the failure and an empty list.
        connect(() -> new GoogleBillingAdapter(billingClient).queryProductDetails(productIds, isSub, (result, details) -> {
            List<AbsIapProduct> products = new ArrayList<>();
            for (GoogleProductDetails detail : details) {
                GoogleIapProduct product = detail.toIapProduct();
                productCache.put(product.getProductId(), product);
                products.add(product);
            }
            callback.onResult(toResult(result), products);
        }), failure -> callback.onResult(failure, new ArrayList<>()));
    }

    @Override
    public void queryProductDetailsCacheFirst(String productId, Boolean isSub, QueryAbsIapProductCallback callback) {
        // A cache hit answers synchronously with success and makes no query. isSub plays no part
        // in a hit.
        GoogleIapProduct cached = productCache.get(productId);
        if (cached != null) {
            callback.onResponse(IapResult.success(), cached, cached.toMap(), null);
            return;
        }
        // A null isSub is treated as false, meaning an in-app product.
        queryProductDetails(Collections.singletonList(productId), Boolean.TRUE.equals(isSub), (result, items) -> {
            if (result.getCode() != 0 || items.isEmpty()) {
                // This uses the same not-found rule as launchPay. Here the failure's message is
                // also passed as the callback's last argument.
                IapResult failure = result.getCode() != 0 ? IapResult.from(result)
                        : new IapResult(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "product not found: " + productId);
                callback.onResponse(failure, null, null, failure.getMessage());
            } else {
                callback.onResponse(IapResult.success(), items.get(0), ((GoogleIapProduct) items.get(0)).toMap(), null);
            }
        });
    }

    // purchases

    private static List<AbsIapChannelOrderData> toOrderData(List<Purchase> purchases, boolean isSub) {
        List<AbsIapChannelOrderData> list = new ArrayList<>();
        // A null list gives an empty result, and every purchase gets the same isSub flag.
        for (Purchase p : purchases == null ? Collections.<Purchase>emptyList() : purchases) {
            list.add(new GoogleIapOrderData(p, isSub));
        }
        return list;
    }

    private void queryOwned(boolean isSub, PurchasesResponseListener listener) {
        // Makes no connect of its own, so every caller invokes it from within a connect onReady.
        billingClient.queryPurchasesAsync(com.android.billingclient.api.QueryPurchasesParams.newBuilder().setProductType(productType(isSub)).build(), listener);
    }

    @Override
    public void queryUnAckEdOrderFromChannel(IapResultListener listener) {
        // In-app purchases are queried first, then subscriptions in the nested callback. Both
        // lists are filtered down to unacknowledged purchases.
        connect(() -> queryOwned(false, (inappResult, inapp) -> queryOwned(true, (subsResult, subs) -> {
            List<AbsIapChannelOrderData> unAcked = new ArrayList<>();
            for (AbsIapChannelOrderData data : toOrderData(inapp, false)) {
                if (!data.isAcknowledged()) {
                    unAcked.add(data);
                }
            }
            for (AbsIapChannelOrderData data : toOrderData(subs, true)) {
                if (!data.isAcknowledged()) {
                    unAcked.add(data);
                }
            }
            // The in-app result is reported if it failed, otherwise the subscription result. For
            // example, in-app OK with subscriptions SERVICE_UNAVAILABLE reports the subscription
            // result; if both fail, only the in-app code is reported.
            BillingResult result = inappResult.getResponseCode() != BillingClient.BillingResponseCode.OK ? inappResult : subsResult;
            listener.onQueryFinished(IapPaymentMethod.GOOGLE, toResult(result), unAcked);
        })), failure -> notifyResult(listener, IapResultCode.NOT_CONNECTED));
    }

    private void notifyResult(IapResultListener listener, IapResultCode code) {
        // The message comes from the enum, and the list is always null on this path.
        listener.onQueryFinished(IapPaymentMethod.GOOGLE, new AbsResult().withErrorCode(code.code).withMessage(code.message), null);
    }

    /** Consumes a purchase so it can be bought again, or only acknowledges it (subscriptions, non-consumables). */
    @Override
    public void consumeProduct(boolean isConsume, String purchaseToken, ConsumeIapProductListener listener) {
        connect(() -> {
            // Consuming and acknowledging both report through onConsumeFinished. The token that
            // consumeAsync returns is ignored.
            if (isConsume) {
                billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(),
                        (result, token) -> listener.onConsumeFinished(toResult(result)));
            } else {
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build(),
                        result -> listener.onConsumeFinished(toResult(result)));
            }
        }, listener::onConsumeFinished);
    }

    @Override
    public void queryPurchaseHistory(QueryPurchaseHistoryParams params, QueryPurchaseHistoryCallback callback) {
        connect(() -> billingClient.queryPurchaseHistoryAsync(com.android.billingclient.api.QueryPurchaseHistoryParams.newBuilder()
                .setProductType(productType(params.isSubscription)).build(), (result, records) -> {
            List<Purchase> purchases = new ArrayList<>();
            for (PurchaseHistoryRecord record : records == null ? Collections.<PurchaseHistoryRecord>emptyList() : records) {
                try {
                    // Each history record is rewrapped as a Purchase from its original JSON and
                    // signature, so toOrderData can convert it. A record the Purchase constructor
                    // rejects is logged and skipped.
                    purchases.add(new Purchase(record.getOriginalJson(), record.getSignature()));
                } catch (Exception e) {
                    PaymentContext.getInstance().getLogger().error(TAG, "bad history record: " + record.getOriginalJson());
                }
            }
            // A null record list gives an empty order list, while a connection failure gives null.
            callback.onResponse(toResult(result), toOrderData(purchases, params.isSubscription));
        }), failure -> callback.onResponse(failure, null));
    }

    @Override
    public void queryPurchases(QueryPurchasesParams params, QueryPurchasesCallback callback) {
        // Owned purchases of one type. On a connection failure the list is null rather than empty.
        connect(() -> queryOwned(params.isSubscription,
                (result, purchases) -> callback.onResponse(toResult(result), toOrderData(purchases, params.isSubscription))),
                failure -> callback.onResponse(failure, null));
    }

    @Override
    public void queryHasSubscriptionProducts(QuerySubscriptionProductsCallback callback) {
        // Reuses queryPurchases for subscriptions only, adapting its callback.
        queryPurchases(new QueryPurchasesParams(true), callback::onResponse);
    }

    /** The player's purchase of one product, reported with the risk info of the query. */
    @Override
    public void queryPurchaseByProductId(String productId, boolean isSub, QueryPurchaseReason reason,
            QueryPurchaseByProductCallback callback) {
        // traceId links the start and end events. riskInfo is a JSON snapshot of the common
        // params, taken before the query and sent with both events.
        String traceId = UUID.randomUUID().toString();
        String riskInfo = new JSONObject(CommonParams.getCommonParams()).toString();
        // The risk report for this scene is triggered before the purchase query starts.
        PaymentContext.getInstance().getSecurityService().reportRiskInfo(PipoSecurityServiceImpl.SCENE_QUERY_BY_PRODUCT_ID);
        IapEventTracker.INSTANCE.reportQueryTransactionStart(productId, riskInfo, traceId);
        // uptimeMillis gives the elapsed time without being affected by wall-clock changes.
        long start = SystemClock.uptimeMillis();
        queryPurchases(new QueryPurchasesParams(isSub), (result, purchases) -> {
            AbsIapChannelOrderData found = null;
            // A null list means nothing is found. When several purchases match, the last one wins.
            for (AbsIapChannelOrderData data : purchases == null ? Collections.<AbsIapChannelOrderData>emptyList() : purchases) {
                if (productId.equals(data.getProductId())) {
                    found = data;
                }
            }
            // With no match, the event carries an empty channel order id and the callback gets
            // null.
            IapEventTracker.INSTANCE.reportQueryTransactionEnd(found == null ? "" : found.getChannelOrderId(), productId,
                    riskInfo, result, SystemClock.uptimeMillis() - start, traceId);
            callback.onResponse(result, found);
        });
    }

    @Override
    public RestoreOrderService getRestoreGoogleOrderService() {
        return RestoreOrderService.getIns();
    }

    // capabilities

    @Override
    public boolean isSupportGooglePay() {
        // Reports the outcome of the most recent setup and never starts a connection.
        return billingAvailable;
    }

    private synchronized boolean isConnected() {
        // Requires an existing, ready client and never connects.
        return billingClient != null && billingClient.isReady();
    }

    /** Asks the connected client; without a connection no feature counts as supported. */
    @Override
    public synchronized boolean isFeatureSupported(String feature) {
        // Only a connected client is asked. Without a connection, every feature reads false and no
        // connection is started.
        return isConnected()
                && billingClient.isFeatureSupported(feature).getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    @Override
    public void getChannelConfigAsync(GetChannelConfigParams params, GetChannelConfigCallback callback) {
        // Connects first, so every feature is checked against a ready client. Each requested
        // feature maps to whether Play answered OK.
        connect(() -> {
            Map<String, Boolean> config = new HashMap<>();
            for (String feature : params.features) {
                config.put(feature, isFeatureSupported(feature));
            }
            callback.onResponse(IapResult.success(), config);
        }, failure -> callback.onResponse(failure, null));
    }

    // store pages and messages

    private void openStorePage(String url) {
        Context context = PaymentContext.getInstance().getConfig().getApplication();
        // The application context is not an activity, so FLAG_ACTIVITY_NEW_TASK is required to
        // start the view activity from it.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void jumpToSubscriptionManagerPage() {
        openStorePage("https://play.google.com/store/account/subscriptions");
    }

    @Override
    public void jumpToNotExpiredSubscriptionManagerPage(String productId, String packageName) {
        // Both values are URL-encoded so reserved characters cannot break the query string.
        openStorePage("https://play.google.com/store/account/subscriptions?sku=" + Uri.encode(productId)
                + "&package=" + Uri.encode(packageName));
    }

    /** Lets the store show its messages about the player's purchases (a declined renewal, say). */
    @Override
    public synchronized IapResult showInAppMessages(Activity activity, ChannelInAppMessageCallback callback) {
        // Makes no connect attempt and returns SERVICE_DISCONNECTED at once.
        if (!isConnected()) {
            return new IapResult(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "billing is not connected");
        }
        long start = SystemClock.uptimeMillis();
        // Only transactional messages are requested. The immediate result is tracked and returned,
        // while the later answer gives the callback a response code and a purchase token.
        IapResult result = toResult(billingClient.showInAppMessages(activity, InAppMessageParams.newBuilder()
                .addInAppMessageCategoryToShow(InAppMessageParams.InAppMessageCategoryId.TRANSACTIONAL).build(), answer -> {
            IapEventTracker.reportGpInAppMessagingEnd(answer.getResponseCode(), SystemClock.uptimeMillis() - start);
            callback.onResponse(answer.getResponseCode(), answer.getPurchaseToken());
        }));
        IapEventTracker.reportGpInAppMessagingStart(result);
        return result;
    }
}

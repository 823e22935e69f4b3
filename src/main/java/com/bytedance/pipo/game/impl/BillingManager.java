/*
 * Wraps one Play Billing client. connect builds and starts it, init queues listeners until setup
 * finishes, and every query, flow, consume and feature call goes through that client. Every
 * purchase list, whether from a query or an update, passes through records(), which drops
 * purchases whose signature fails against licenseKey and tags each record as subscription or not.
 * flowListener links launchBillingFlow to onPurchasesUpdated: a flow sets it, and the next update
 * clears it.
 */
package com.bytedance.pipo.game.impl;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.bytedance.pipo.game.impl.listener.InitListener;
import com.bytedance.pipo.game.impl.listener.ProductDetailsListener;
import com.bytedance.pipo.game.impl.listener.QueryListener;
import com.bytedance.pipo.game.impl.model.BillingResponse;
import com.bytedance.pipo.game.impl.model.PayOrder;
import com.bytedance.pipo.game.impl.model.ProductInfo;
import com.bytedance.pipo.game.impl.model.PurchaseRecord;
import com.bytedance.pipo.game.impl.util.PayLog;
import com.bytedance.pipo.iap.google.helper.GoogleIapHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The game core's Google Play billing client. Purchases are only taken when their signature
 * checks with the app's license key. Purchases a billing flow updates go to that flow's listener;
 * any that come with no flow waiting (bought or approved outside the app) go to the listener the
 * manager was created with.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "{GooglePay}";

    private final Context context;
    /**
     * Never replaced, so every update that arrives with no flow waiting reaches this same listener
     * for the manager's life.
     */
    private final QueryListener updatesListener;
    /**
     * The setup callback copies and clears the list under its lock. A listener added after that
     * copy stays queued for the next setup result.
     */
    private final List<InitListener> initListeners = Collections.synchronizedList(new ArrayList<>());
    private BillingClient client;
    /**
     * Null until connect. records() passes it to verifyPurchase for every purchase.
     */
    private String licenseKey;
    /**
     * Set by launchBillingFlow and cleared by onPurchasesUpdated, so it is non-null only while a
     * flow waits for its update.
     */
    private QueryListener flowListener;
    /**
     * Read only while flowListener is set, so a value left over from an earlier flow is ignored.
     */
    private boolean flowSubscription;

    private BillingManager(Context context, QueryListener updatesListener) {
        this.context = context;
        this.updatesListener = updatesListener;
    }

    /**
     * The only way to build a manager. The client is not created until connect.
     */
    public static BillingManager create(Context context, QueryListener listener) {
        return new BillingManager(context, listener);
    }

    /** Builds the client and connects it; licenseKey is the Base64 public key that signs purchases. */
    public void connect(String licenseKey) {
        this.licenseKey = licenseKey;
        // The manager itself is the purchases listener, so every update comes into
        // onPurchasesUpdated.
        client = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        startConnection();
    }

    private void startConnection() {
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Listeners are notified outside the lock from a copy. A listener that calls init
                // while being notified therefore does not change the list being walked.
                List<InitListener> waiting;
                synchronized (initListeners) {
                    waiting = new ArrayList<>(initListeners);
                    initListeners.clear();
                }
                for (InitListener listener : waiting) {
                    // Every waiting listener gets the same outcome: success only for response code
                    // OK, otherwise the result wrapped by BillingResponse.of.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        listener.onSuccess();
                    } else {
                        listener.onFailure(BillingResponse.of(billingResult));
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logged, with no reconnect here. The next init call starts a new connection
                // once the client is no longer ready.
                PayLog.error(TAG, "billing service disconnected");
            }
        });
    }

    public boolean isReady() {
        // False before connect, while client is still null.
        return client != null && client.isReady();
    }

    /** Tells the listener when the connection is set up, connecting again unless it is on its way. */
    public void init(InitListener listener) {
        if (isReady()) {
            listener.onSuccess();
            return;
        }
        initListeners.add(listener);
        // Avoids a second startConnection while one is in progress. That pending setup then
        // answers the listener just queued.
        if (client.getConnectionState() != BillingClient.ConnectionState.CONNECTING) {
            startConnection();
        }
    }

    /** Queries in-app products and subscriptions, and answers once with both. */
    public void queryPurchases(QueryListener listener) {
        // The subscription query starts only inside the in-app callback, so the two run one after
        // the other and the listener is called once.
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (inappResult, inapp) -> client.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), (subsResult, subs) -> {
                            // An in-app error takes precedence; otherwise the subscription result
                            // is reported. For example, in-app OK with subs ERROR gives ERROR, and
                            // both OK gives OK.
                            BillingResult result = inappResult.getResponseCode() != BillingClient.BillingResponseCode.OK ? inappResult : subsResult;
                            // In-app records come first, then subscriptions. Each is tagged so
                            // that consume later knows whether to consume or acknowledge it.
                            List<PurchaseRecord> records = records(inapp, false);
                            records.addAll(records(subs, true));
                            listener.onQueryFinished(false, BillingResponse.of(result), records);
                        }));
    }

    public void queryProductDetails(String productType, List<String> productIds, ProductDetailsListener listener) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        // Every id gets the same productType, so in-app and subscription ids need separate calls.
        for (String productId : productIds) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(productType).build());
        }
        client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(), (result, details) -> {
            List<ProductInfo> infos = new ArrayList<>();
            // Null details are treated as an empty list, so the listener always receives a
            // non-null list.
            for (int i = 0; details != null && i < details.size(); i++) {
                infos.add(new ProductInfo(details.get(i)));
            }
            listener.onProductDetailsResponse(BillingResponse.of(result), infos);
        });
    }

    /**
     * Opens Google's purchase panel for the order's product. The order's ids go along as the
     * account id and its extra payload as the profile id. The purchases come to the listener.
     */
    public BillingResponse launchBillingFlow(Activity activity, PayOrder order, QueryListener listener) {
        // order.getProductInfo() must be non-null; it is used right away.
        ProductInfo info = order.getProductInfo();
        BillingFlowParams.ProductDetailsParams.Builder product = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(info.getDetails());
        if (info.getOfferToken() != null) {
            product.setOfferToken(info.getOfferToken());
        }
        BillingFlowParams.Builder params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(product.build()))
                .setObfuscatedAccountId(order.getPayload());
        if (order.getExtraPayload() != null) {
            params.setObfuscatedProfileId(order.getExtraPayload());
        }
        // Stored before the panel opens, so the update for this flow finds its listener. A second
        // flow launched before that update replaces it.
        flowListener = listener;
        flowSubscription = info.isSubscription();
        // The returned response only says whether the panel opened. The purchases arrive later
        // through onPurchasesUpdated.
        return BillingResponse.of(client.launchBillingFlow(activity, params.build()));
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // With a flow waiting, that flow's listener and subscription tag are used. With none,
        // updatesListener gets the update and every record is tagged in-app.
        QueryListener listener = flowListener != null ? flowListener : updatesListener;
        boolean subscription = flowListener != null && flowSubscription;
        // Cleared before the listener is called, so each flow gets at most one update and the next
        // one goes to updatesListener.
        flowListener = null;
        listener.onQueryFinished(false, BillingResponse.of(billingResult), records(purchases, subscription));
    }

    /** Consumes an in-app purchase, or acknowledges a subscription, by its token. */
    public void consume(String purchaseToken, boolean subscription, Runnable done) {
        // done runs after either call finishes, whatever its result code.
        if (subscription) {
            client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build(),
                    result -> done.run());
        } else {
            client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(), (result, token) -> done.run());
        }
    }

    /**
     * True only for response code OK.
     */
    public boolean isSupported(String feature) {
        return client.isFeatureSupported(feature).getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    public int getState() {
        return client.getConnectionState();
    }

    private List<PurchaseRecord> records(List<Purchase> purchases, boolean subscription) {
        List<PurchaseRecord> records = new ArrayList<>();
        // A null list yields no records. Each purchase is checked on its own, so one bad signature
        // drops only that purchase.
        for (int i = 0; purchases != null && i < purchases.size(); i++) {
            if (isSigned(purchases.get(i))) {
                records.add(new PurchaseRecord(purchases.get(i), subscription));
            } else {
                // Dropped purchases are only logged with their JSON. They are never consumed or
                // passed on, so no listener sees them.
                PayLog.error(TAG, "purchase signature does not verify, left out: " + purchases.get(i).getOriginalJson());
            }
        }
        return records;
    }

    private boolean isSigned(Purchase purchase) {
        return GoogleIapHelper.verifyPurchase(licenseKey, purchase.getOriginalJson(), purchase.getSignature());
    }
}

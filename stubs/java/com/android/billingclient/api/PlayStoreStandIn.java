/* Stand-in for the Play Store behind Play Billing (com.android.billingclient.api): a catalog, the purchases it issued,
 * signed with its own RSA key, and the billing client that talks to it. It answers unpaid: the catalog is empty and the
 * purchase panel is cancelled unless a test's own call adds products or says what the user does in the next panel.
 * Every answer is posted to the main looper, as the real library delivers it. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class PlayStoreStandIn {
    /** What the user does in the next purchase panel. */
    public static final int USER_CANCELS = 0;
    public static final int USER_PAYS = 1;
    public static final int USER_PAYS_LATER = 2;
    public static final int USER_CLOSES_WITHOUT_ANSWER = 3;

    /**
     * Shared by every client for the whole process, so tests call reset() between cases; reset
     * keeps the key pair and orderCount, so after two purchases and a reset the next order number
     * still ends in -3.
     */
    private static final Map<String, JSONObject> catalog = new LinkedHashMap<>();
    private static final Map<String, Entry> purchases = new LinkedHashMap<>();
    private static int nextUserAction = USER_CANCELS;
    private static int orderCount;
    private static KeyPair keyPair;

    private static final class Entry {
        final String type;
        final JSONObject json;
        boolean consumed;

        Entry(String type, JSONObject json) {
            this.type = type;
            this.json = json;
        }
    }

    private PlayStoreStandIn() {
    }

    /** Test hook: puts a product in the catalog. */
    public static synchronized void addProduct(String productId, String type, long priceAmountMicros, String currency) {
        try {
            // For example, 990000 micros in EUR gives the text EUR 0.99.
            String price = currency + " " + (priceAmountMicros / 1_000_000.0);
            JSONObject offer = new JSONObject().put("priceAmountMicros", priceAmountMicros)
                    .put("priceCurrencyCode", currency).put("formattedPrice", price)
                    .put("offerIdToken", "offer-" + productId);
            JSONObject product = new JSONObject().put("productId", productId).put("type", type)
                    .put("title", productId).put("name", productId).put("description", productId)
                    .put("skuDetailsToken", "sku-" + productId);
            if (BillingClient.ProductType.SUBS.equals(type)) {
                offer.put("billingPeriod", "P1M").put("recurrenceMode", 1);
                product.put("subscriptionOfferDetails", new JSONArray().put(new JSONObject()
                        .put("basePlanId", "monthly").put("offerIdToken", "offer-" + productId)
                        .put("offerTags", new JSONArray()).put("pricingPhases", new JSONArray().put(offer))));
            } else {
                product.put("oneTimePurchaseOfferDetails", offer);
            }
            catalog.put(productId, product);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Test hook: what the user does in the next purchase panel (once; afterwards the user cancels again). */
    public static synchronized void setNextUserAction(int action) {
        nextUserAction = action;
    }

    /** The store's public key (Base64 X.509), the key an app is given to check purchase signatures. */
    public static synchronized String publicKey() {
        return Base64.encodeToString(keys().getPublic().getEncoded(), Base64.NO_WRAP);
    }

    /** The purchase this store issued under the token, or null: lets the trade server stand-in check receipts. */
    public static synchronized Purchase findPurchase(String purchaseToken) {
        Entry entry = purchases.get(purchaseToken);
        return entry == null ? null : toPurchase(entry);
    }

    /** The store's server side, as the trade server settles a validated purchase: a one-off is consumed, a subscription acknowledged. */
    public static synchronized void settle(String purchaseToken) throws JSONException {
        Entry entry = purchases.get(purchaseToken);
        entry.json.put("acknowledged", true);
        // A one-off becomes consumed and leaves owned(); a subscription stays owned and is only
        // marked acknowledged.
        entry.consumed |= !BillingClient.ProductType.SUBS.equals(entry.type);
    }

    /** Test hook: the user buys an in-app product outside the app (a promo code redeemed in the store); it waits to be found. */
    public static synchronized Purchase purchaseOutsideApp(String packageName, String productId) {
        try {
            return toPurchase(record(packageName, productId, BillingClient.ProductType.INAPP, Purchase.PurchaseState.PURCHASED));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Keeps a new purchase of one product under a fresh token and order number. */
    private static Entry record(String packageName, String productId, String type, int purchaseState) throws JSONException {
        String token = UUID.randomUUID().toString();
        Entry entry = new Entry(type, new JSONObject().put("orderId", "GPA.3300-0000-0000-" + (++orderCount))
                .put("packageName", packageName).put("productIds", new JSONArray().put(productId))
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", purchaseState)
                .put("purchaseToken", token).put("quantity", 1).put("acknowledged", false)
                .put("autoRenewing", BillingClient.ProductType.SUBS.equals(type)));
        purchases.put(token, entry);
        return entry;
    }

    /** Test hook: empties the catalog and the purchases. */
    public static synchronized void reset() {
        catalog.clear();
        purchases.clear();
        nextUserAction = USER_CANCELS;
    }

    /**
     * Made once on first use and kept across reset(); every caller already holds the class lock.
     */
    private static KeyPair keys() {
        if (keyPair == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                keyPair = generator.generateKeyPair();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return keyPair;
    }

    private static Purchase toPurchase(Entry entry) {
        try {
            String json = entry.json.toString();
            // The signature covers the exact JSON text handed out, so a later change such as
            // acknowledged yields a new signature on the next call.
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(keys().getPrivate());
            signer.update(json.getBytes("UTF-8"));
            return new Purchase(json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Purchase> owned(String type) {
        List<Purchase> list = new ArrayList<>();
        for (Entry entry : purchases.values()) {
            if (!entry.consumed && entry.type.equals(type)) {
                list.add(toPurchase(entry));
            }
        }
        return list;
    }

    static final class Client extends BillingClient {
        private final Context context;
        private final PurchasesUpdatedListener listener;
        private final Handler main = new Handler(Looper.getMainLooper());
        private int state = ConnectionState.DISCONNECTED;

        Client(Context context, PurchasesUpdatedListener listener) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.listener = listener;
        }

        private BillingResult result(int code, String message) {
            // When not connected every answer becomes SERVICE_DISCONNECTED, whatever code was
            // asked for; an acknowledge after endConnection gives -1.
            return BillingResult.of(isReady() ? code : BillingResponseCode.SERVICE_DISCONNECTED,
                    isReady() ? message : "Service connection is disconnected.");
        }

        @Override
        public boolean isReady() {
            return state == ConnectionState.CONNECTED;
        }

        @Override
        public int getConnectionState() {
            return state;
        }

        @Override
        public void startConnection(BillingClientStateListener stateListener) {
            // Connects at once and always answers OK; the real client passes through CONNECTING
            // and refuses a client already closed by endConnection.
            state = ConnectionState.CONNECTED;
            main.post(() -> stateListener.onBillingSetupFinished(BillingResult.of(BillingResponseCode.OK, "")));
        }

        @Override
        public void endConnection() {
            state = ConnectionState.CLOSED;
        }

        @Override
        public BillingResult isFeatureSupported(String feature) {
            // Every feature is reported supported while connected; the real client answers per
            // feature, with FEATURE_NOT_SUPPORTED where it lacks one.
            return result(BillingResponseCode.OK, "");
        }

        @Override
        public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
            BillingResult result = result(BillingResponseCode.OK, "");
            List<ProductDetails> list = new ArrayList<>();
            synchronized (PlayStoreStandIn.class) {
                for (QueryProductDetailsParams.Product product : params.productList) {
                    JSONObject json = catalog.get(product.productId);
                    // Unknown ids and a type mismatch are dropped silently, so a query for a
                    // missing product still answers OK with an empty list.
                    if (result.getResponseCode() == BillingResponseCode.OK && json != null
                            && json.optString("type").equals(product.productType)) {
                        try {
                            list.add(new ProductDetails(json.toString()));
                        } catch (JSONException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
            }
            main.post(() -> l.onProductDetailsResponse(result, list));
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
            BillingResult result = result(BillingResponseCode.OK, "");
            List<SkuDetails> list = new ArrayList<>();
            synchronized (PlayStoreStandIn.class) {
                for (String sku : params.skus) {
                    JSONObject json = catalog.get(sku);
                    if (result.getResponseCode() == BillingResponseCode.OK && json != null
                            && json.optString("type").equals(params.type)) {
                        JSONObject offer = json.has("oneTimePurchaseOfferDetails")
                                ? json.optJSONObject("oneTimePurchaseOfferDetails")
                                : json.optJSONArray("subscriptionOfferDetails").optJSONObject(0)
                                        .optJSONArray("pricingPhases").optJSONObject(0);
                        try {
                            list.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", params.type)
                                    .put("price", offer.optString("formattedPrice"))
                                    .put("price_amount_micros", offer.optLong("priceAmountMicros"))
                                    .put("price_currency_code", offer.optString("priceCurrencyCode"))
                                    .put("title", json.optString("title")).put("description", json.optString("description"))
                                    .put("subscriptionPeriod", offer.optString("billingPeriod"))
                                    .put("skuDetailsToken", json.optString("skuDetailsToken")).toString()));
                        } catch (JSONException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
            }
            main.post(() -> l.onSkuDetailsResponse(result, result.getResponseCode() == BillingResponseCode.OK ? list : null));
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            if (!isReady()) {
                return BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
            }
            String productId = params.productId();
            String type = params.productType();
            BillingResult answer;
            List<Purchase> bought = null;
            synchronized (PlayStoreStandIn.class) {
                int action = nextUserAction;
                // The action is taken and reset before any early return, so
                // setNextUserAction(USER_PAYS) followed by buying an unknown id leaves the next
                // real purchase cancelled.
                nextUserAction = USER_CANCELS;
                if (!catalog.containsKey(productId)) {
                    return BillingResult.of(BillingResponseCode.ITEM_UNAVAILABLE, "Item is not available for purchase.");
                }
                for (Purchase p : owned(type)) {
                    if (p.getProducts().contains(productId)) {
                        return BillingResult.of(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
                    }
                }
                activity.startActivity(new Intent(activity, ProxyBillingActivity.class));
                // The purchases listener is never called in this case.
                if (action == USER_CLOSES_WITHOUT_ANSWER) {
                    return BillingResult.of(BillingResponseCode.OK, "");
                }
                if (action == USER_CANCELS) {
                    answer = BillingResult.of(BillingResponseCode.USER_CANCELED, "User canceled.");
                } else {
                    answer = BillingResult.of(BillingResponseCode.OK, "");
                    bought = new ArrayList<>();
                    // USER_PAYS_LATER issues a PENDING purchase, which acknowledge and consume
                    // refuse with DEVELOPER_ERROR.
                    bought.add(issue(productId, type, params, action == USER_PAYS
                            ? Purchase.PurchaseState.PURCHASED : Purchase.PurchaseState.PENDING));
                }
            }
            List<Purchase> delivered = bought;
            main.post(() -> listener.onPurchasesUpdated(answer, delivered));
            return BillingResult.of(BillingResponseCode.OK, "");
        }

        private Purchase issue(String productId, String type, BillingFlowParams params, int purchaseState) {
            try {
                Entry entry = record(context.getPackageName(), productId, type, purchaseState);
                if (params.obfuscatedAccountId != null) {
                    entry.json.put("obfuscatedAccountId", params.obfuscatedAccountId);
                }
                if (params.obfuscatedProfileId != null) {
                    entry.json.put("obfuscatedProfileId", params.obfuscatedProfileId);
                }
                // The replaced subscription is marked consumed so it drops out of owned(); no
                // proration is applied.
                if (params.subscriptionUpdateParams != null && purchases.containsKey(params.subscriptionUpdateParams.oldPurchaseToken)) {
                    purchases.get(params.subscriptionUpdateParams.oldPurchaseToken).consumed = true;
                }
                return toPurchase(entry);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
            queryPurchasesAsync(params.productType, l);
        }

        @Override
        public void queryPurchasesAsync(String productType, PurchasesResponseListener l) {
            BillingResult result = result(BillingResponseCode.OK, "");
            List<Purchase> list;
            synchronized (PlayStoreStandIn.class) {
                list = result.getResponseCode() == BillingResponseCode.OK ? owned(productType) : new ArrayList<>();
            }
            main.post(() -> l.onQueryPurchasesResponse(result, list));
        }

        @Override
        public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener l) {
            BillingResult result = result(BillingResponseCode.OK, "");
            List<PurchaseHistoryRecord> list = new ArrayList<>();
            synchronized (PlayStoreStandIn.class) {
                for (Entry entry : purchases.values()) {
                    if (result.getResponseCode() == BillingResponseCode.OK && entry.type.equals(params.productType)) {
                        Purchase p = toPurchase(entry);
                        try {
                            // Inserted at the front, so the newest purchase comes first.
                            list.add(0, new PurchaseHistoryRecord(p.getOriginalJson(), p.getSignature()));
                        } catch (JSONException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
            }
            main.post(() -> l.onPurchaseHistoryResponse(result, result.getResponseCode() == BillingResponseCode.OK ? list : null));
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
            BillingResult result;
            synchronized (PlayStoreStandIn.class) {
                Entry entry = purchases.get(params.purchaseToken);
                if (entry == null || entry.consumed) {
                    result = result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
                } else if (entry.json.optInt("purchaseState") != Purchase.PurchaseState.PURCHASED) {
                    result = result(BillingResponseCode.DEVELOPER_ERROR, "Purchase is not completed yet.");
                } else {
                    result = result(BillingResponseCode.OK, "");
                    // result() turns OK into SERVICE_DISCONNECTED when not connected, and then
                    // nothing is marked; a token already acknowledged is accepted again with OK.
                    if (result.getResponseCode() == BillingResponseCode.OK) {
                        try {
                            entry.json.put("acknowledged", true);
                        } catch (JSONException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
            }
            main.post(() -> l.onAcknowledgePurchaseResponse(result));
        }

        @Override
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
            BillingResult result;
            synchronized (PlayStoreStandIn.class) {
                Entry entry = purchases.get(params.purchaseToken);
                if (entry == null || entry.consumed) {
                    result = result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
                } else if (entry.json.optInt("purchaseState") != Purchase.PurchaseState.PURCHASED) {
                    result = result(BillingResponseCode.DEVELOPER_ERROR, "Purchase is not completed yet.");
                } else {
                    result = result(BillingResponseCode.OK, "");
                    entry.consumed = result.getResponseCode() == BillingResponseCode.OK;
                }
            }
            main.post(() -> l.onConsumeResponse(result, params.purchaseToken));
        }

        @Override
        public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener l) {
            // The categories in params are ignored; while connected the answer is always
            // NO_ACTION_NEEDED with no token.
            BillingResult result = result(BillingResponseCode.OK, "");
            if (result.getResponseCode() == BillingResponseCode.OK) {
                main.post(() -> l.onInAppMessageResponse(
                        new InAppMessageResult(InAppMessageResult.InAppMessageResponseCode.NO_ACTION_NEEDED, null)));
            }
            return result;
        }
    }
}

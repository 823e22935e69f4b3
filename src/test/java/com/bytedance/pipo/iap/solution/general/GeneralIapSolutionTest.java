/*
 * Exercises the general IAP service end to end under Robolectric, using the PlayStoreStandIn
 * billing store and the server that IapTestEnv sets up. setUp calls IapTestEnv.init, which resets
 * the store for every test but starts the server and initializes the shared service only once per
 * JVM. Each test then drives a pay, restore, query or consume call and reads the outcome through
 * an IapTestEnv.Results listener. Because answers arrive on other threads, tests wait with await,
 * which pumps the main looper until a condition holds. The service is one shared instance, so
 * tests that reconfigure it or add observers undo that in finally blocks to keep later tests
 * independent.
 */
package com.bytedance.pipo.iap.solution.general;

import static com.bytedance.pipo.iap.solution.general.IapTestEnv.await;
import static com.bytedance.pipo.iap.solution.general.IapTestEnv.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStoreStandIn;
import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.bytedance.pipo.iap.common.ability.AbilityHub;
import com.bytedance.pipo.iap.common.ability.IapResult;
import com.bytedance.pipo.iap.common.ability.model.api.entity.BaseResponse;
import com.bytedance.pipo.iap.common.ability.model.api.entity.DynamicErrorsData;
import com.bytedance.pipo.iap.common.ability.model.enums.PayType;
import com.bytedance.pipo.iap.google.model.GoogleIapOrderData;
import com.bytedance.pipo.iap.model.AbsIapChannelOrderData;
import com.bytedance.pipo.iap.model.AbsResult;
import com.bytedance.pipo.iap.model.IapPaymentMethod;
import com.bytedance.pipo.iap.solution.general.enums.IapVersion;
import com.bytedance.pipo.iap.solution.general.service.GeneralIapService;
import com.bytedance.pipo.payment.common.lib.callback.ResultCallback;
import com.bytedance.pipo.payment.common.lib.configuration.PaymentConfig;
import com.bytedance.pipo.payment.common.lib.support.PaymentContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GeneralIapSolutionTest {
    /**
     * This is the same accessor IapTestEnv.init configures, so every test drives the already
     * initialized service and inherits any observers or config left on it.
     */
    private final GeneralIapService iap = GeneralIapSolution.iapService();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Must run before the test's purchases, because it clears the store's products, owned
        // purchases and scheduled user action from earlier tests.
        IapTestEnv.init();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Registers the product at 990_000 micros (0.99 USD) and schedules how the purchase panel will
     * answer, then launches the pay. It returns only the first result; the caller keeps results to
     * inspect orders and closed trades.
     */
    private IapResult pay(String productId, String tradeOrderId, int userAction, IapTestEnv.Results results) throws Exception {
        PlayStoreStandIn.addProduct(productId, BillingClient.ProductType.INAPP, 990_000, "USD");
        PlayStoreStandIn.setNextUserAction(userAction);
        iap.launchIapPay(activity, IapPaymentMethod.GOOGLE, params(productId, tradeOrderId), results);
        return results.awaitResult();
    }

    @Test
    public void initConnectsGooglePlayOnceAndRefusesARepeat() throws Exception {
        // When the service was initialized before IapTestEnv's listener existed, init only
        // reconfigured it, so neither the ready channel nor the channel-init event was recorded
        // here.
        if (!IapTestEnv.initializedElsewhere) {
            assertTrue(IapTestEnv.readyChannels.contains(IapPaymentMethod.GOOGLE));
            assertTrue(IapTestEnv.events.contains("pipo_channel_init"));
        }
        assertTrue(iap.hasInitialized());
        assertTrue(iap.isSupportIapChannel(IapPaymentMethod.GOOGLE));
        assertTrue(IapTestEnv.events.contains("pipo_iap_secsdk_init"));
        // The count is taken before the repeat init so that await waits for a new error rather
        // than one reported earlier in the JVM.
        int errors = IapTestEnv.channelErrors.size();
        iap.init(IapTestEnv.config, IapVersion.V3);
        await(() -> IapTestEnv.channelErrors.size() > errors);
        // Index errors is the first error added after the snapshot, which is the one the repeat
        // init produced.
        assertEquals("4011", IapTestEnv.channelErrors.get(errors).getDetailCode());
    }

    @Test
    public void paidPurchaseIsValidatedByTheServer() throws Exception {
        IapTestEnv.Results results = new IapTestEnv.Results();
        IapResult result = pay("gem_paid", "O-paid", PlayStoreStandIn.USER_PAYS, results);
        assertEquals(0, result.getCode());
        // The order carries the trade order id passed through params, and it must already be
        // validated when the first result arrives.
        assertTrue(results.orders.get(0).isValidated());
        assertEquals("O-paid", results.orders.get(0).orderId);
        // The success event may be emitted after the result is delivered, so it is awaited rather
        // than asserted at once.
        await(() -> IapTestEnv.events.contains("pipo_iap_purchase_success"));
    }

    @Test
    public void payThroughAChannelThatIsNotHereFailsTheOrder() throws Exception {
        IapTestEnv.Results results = new IapTestEnv.Results();
        // AMAZON is not among the channels this environment sets up, so the order fails with code
        // 218 and detail 2181.
        iap.launchIapPay(activity, IapPaymentMethod.AMAZON, params("gem_amazon", "O-amazon"), results);
        IapResult result = results.awaitResult();
        assertEquals(218, result.getCode());
        assertEquals("2181", result.getDetailCode());
    }

    @Test
    public void dynamicErrorsQueryThatCannotReachTheServerFails() {
        // The current config is kept so the finally block can restore it; an empty PaymentConfig
        // leaves the network layer without the server address.
        PaymentConfig config = PaymentContext.getInstance().getConfig();
        List<AbsResult> failures = new ArrayList<>();
        PaymentContext.getInstance().setConfig(new PaymentConfig());
        try {
            AbilityHub.getInstance().getNetwork().queryDynamicErrors("", new ResultCallback<BaseResponse<DynamicErrorsData>>() {
                @Override
                public void onSuccess(BaseResponse<DynamicErrorsData> response) {
                }

                @Override
                public void onFailed(AbsResult result) {
                    failures.add(result);
                }
            });
        } finally {
            PaymentContext.getInstance().setConfig(config);
        }
        // This is asserted without await, so onFailed is expected to have run before
        // queryDynamicErrors returned.
        assertEquals(1, failures.size());
    }

    @Test
    public void userCancelClosesTheTrade() throws Exception {
        IapTestEnv.Results results = new IapTestEnv.Results();
        IapResult result = pay("gem_cancel", "O-cancel", PlayStoreStandIn.USER_CANCELS, results);
        // A cancel ends with 206, and the trade is reported closed afterwards on another thread,
        // hence the await before the user guide check.
        assertEquals(206, result.getCode());
        await(() -> !results.closed.isEmpty());
        assertEquals("USER_CANCEL", result.errorGuideForUser().errorCode);
    }

    @Test
    public void storeRefusalsBeforeThePanelCloseTheTrade() throws Exception {
        IapTestEnv.Results unknown = new IapTestEnv.Results();
        // gem_unknown was never added to the store, so the store refuses it before any panel
        // shows: code 216, and the trade is closed.
        iap.launchIapPay(activity, IapPaymentMethod.GOOGLE, params("gem_unknown", "O-unknown"), unknown);
        assertEquals(216, unknown.awaitResult().getCode());
        await(() -> !unknown.closed.isEmpty());

        // The product is already owned from an outside purchase, so paying again gives 217 with
        // the billing code ITEM_ALREADY_OWNED as the detail string.
        PlayStoreStandIn.purchaseOutsideApp(activity.getPackageName(), "gem_owned");
        IapTestEnv.Results owned = new IapTestEnv.Results();
        IapResult result = pay("gem_owned", "O-owned-2", PlayStoreStandIn.USER_PAYS, owned);
        assertEquals(217, result.getCode());
        assertEquals(String.valueOf(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED), result.getDetailCode());
        await(() -> !owned.closed.isEmpty());
    }

    @Test
    public void pendingPurchaseEndsAs2034WithoutClosingTheTrade() throws Exception {
        IapTestEnv.Results results = new IapTestEnv.Results();
        // A purchase left pending ends as 203/2034, and closed stays empty because the trade is
        // kept open; this is checked right after the result, with no wait.
        IapResult result = pay("gem_pending", "O-pending", PlayStoreStandIn.USER_PAYS_LATER, results);
        assertEquals(203, result.getCode());
        assertEquals("2034", result.getDetailCode());
        assertTrue(results.closed.isEmpty());
    }

    @Test
    public void panelClosedWithoutAnswerTimesOut() throws Exception {
        IapTestEnv.Results results = new IapTestEnv.Results();
        PlayStoreStandIn.addProduct("gem_silent", BillingClient.ProductType.INAPP, 990_000, "USD");
        PlayStoreStandIn.setNextUserAction(PlayStoreStandIn.USER_CLOSES_WITHOUT_ANSWER);
        iap.launchIapPay(activity, IapPaymentMethod.GOOGLE, params("gem_silent", "O-silent"), results);
        // A one-element array lets the lambda passed to await store the started intent, since a
        // lambda can only capture effectively final locals.
        Intent[] panel = new Intent[1];
        await(() -> (panel[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(ProxyBillingActivity.class.getName(), panel[0].getComponent().getClassName());
        // The proxy activity is created and destroyed without ever setting a result, so the pay
        // gets no answer from the panel.
        Robolectric.buildActivity(ProxyBillingActivity.class, panel[0]).create().destroy();
        // Advancing the paused main looper by 11 seconds runs every task delayed up to then; the
        // only answer left is that delayed path, which must give 203/2033.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        IapResult result = results.awaitResult();
        assertEquals(203, result.getCode());
        assertEquals("2033", result.getDetailCode());
    }

    @Test
    public void purchaseNotSignedWithTheAppsKeyIsRejected() throws Exception {
        // Reinitializing with a key other than the store's public key makes every store signature
        // fail the check: 203/2032 and a closed trade. The finally block restores the shared
        // config for later tests.
        iap.init(IapTestEnv.config("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA"), IapVersion.V3);
        try {
            IapTestEnv.Results results = new IapTestEnv.Results();
            IapResult result = pay("gem_unsigned", "O-unsigned", PlayStoreStandIn.USER_PAYS, results);
            assertEquals(203, result.getCode());
            assertEquals("2032", result.getDetailCode());
            await(() -> !results.closed.isEmpty());
        } finally {
            iap.init(IapTestEnv.config, IapVersion.V3);
        }
    }

    @Test
    public void receiptOfAPurchaseTheStoreNeverIssuedIsDeclined() throws Exception {
        IapTestEnv.Results observer = new IapTestEnv.Results();
        iap.addIapObserver(observer);
        try {
            // The purchase JSON is built by hand with an empty signature and passed straight to
            // continueUnAckOrder, so the server sees a receipt the store never issued.
            Purchase forged = new Purchase("{\"orderId\":\"GPA.forged\",\"productIds\":[\"gem_forged\"],"
                    + "\"purchaseToken\":\"forged\",\"purchaseState\":1}", "");
            iap.continueUnAckOrder(IapPaymentMethod.GOOGLE, new GoogleIapOrderData(forged, false), "gid");
            IapResult result = observer.awaitResult();
            assertEquals(214, result.getCode());
            assertEquals("4001", result.getDetailCode());
            // Besides 214/4001, the verify status must be NONE_RETRY for this receipt.
            assertEquals("NONE_RETRY", result.getVerifyStatus());
        } finally {
            iap.removeIapObserver(observer);
        }
    }

    @Test
    public void receiptTheServerCannotYetAcceptIsRetriedEightTimes() throws Exception {
        // A pay left pending makes the store report gem_retry as an owned purchase, which
        // queryPurchases then returns for continueUnAckOrder.
        pay("gem_retry", "O-retry", PlayStoreStandIn.USER_PAYS_LATER, new IapTestEnv.Results());
        List<AbsIapChannelOrderData> owned = new ArrayList<>();
        iap.queryPurchases(IapPaymentMethod.GOOGLE, new com.bytedance.pipo.service.manager.iap.QueryPurchasesParams(false),
                (result, purchases) -> owned.addAll(purchases));
        await(() -> !owned.isEmpty());
        IapTestEnv.Results observer = new IapTestEnv.Results();
        iap.addIapObserver(observer);
        // events is shared by every test in the JVM, so network requests are counted from this
        // baseline, not from zero.
        long requests = IapTestEnv.events.stream().filter("pipo_iap_network"::equals).count();
        try {
            iap.continueUnAckOrder(IapPaymentMethod.GOOGLE, owned.get(0), "gid");
            // Each pass sleeps 100 ms of real time and advances the looper clock by one second, so
            // delayed retries can run and their network answers can arrive.
            while (observer.results.isEmpty()) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            assertEquals("4003", observer.results.get(0).getDetailCode());
            assertEquals("DIRECT_RETRY", observer.results.get(0).getVerifyStatus());
            // Exactly eight pipo_iap_network events must occur between the baseline and the final
            // 4003 DIRECT_RETRY result.
            assertEquals(8, IapTestEnv.events.stream().filter("pipo_iap_network"::equals).count() - requests);
        } finally {
            iap.removeIapObserver(observer);
        }
    }

    @Test
    public void unacknowledgedPurchaseIsRestoredForATradeOrder() throws Exception {
        // A purchase made outside the app is not acknowledged, so queryUnAckOrder lists it.
        PlayStoreStandIn.purchaseOutsideApp(activity.getPackageName(), "gem_restore");
        List<AbsIapChannelOrderData> unAcked = new ArrayList<>();
        iap.queryUnAckOrder(IapPaymentMethod.GOOGLE, (method, result, items) -> unAcked.addAll(items));
        await(() -> !unAcked.isEmpty());
        IapTestEnv.Results observer = new IapTestEnv.Results();
        iap.addIapObserver(observer);
        try {
            iap.continueUnAckOrder(IapPaymentMethod.GOOGLE, unAcked.get(0), "gid");
            // The restored order succeeds as PayType.EXTRA, gets an order id, and carries the id
            // passed to continueUnAckOrder ("gid") as extraPayload.
            assertEquals(0, observer.awaitResult().getCode());
            assertEquals(PayType.EXTRA, observer.orders.get(0).getPayType());
            assertNotNull(observer.orders.get(0).orderId);
            assertEquals("gid", observer.orders.get(0).extraPayload);
        } finally {
            iap.removeIapObserver(observer);
        }
    }

    @Test
    public void productsAreQueriedFromTheStoreAndCached() throws Exception {
        PlayStoreStandIn.addProduct("gem_query", BillingClient.ProductType.INAPP, 1_990_000, "USD");
        PlayStoreStandIn.addProduct("vip_month", BillingClient.ProductType.SUBS, 4_990_000, "USD");
        List<Object> answers = new ArrayList<>();
        // The casts below assume the list answer of this query arrives before the context map of
        // the cache-first query.
        iap.queryProductDetails(IapPaymentMethod.GOOGLE, List.of("gem_query"), false, (result, products) -> answers.add(products));
        iap.queryProductDetailsCacheFirst(IapPaymentMethod.GOOGLE, "vip_month", true,
                (result, product, pipoContext, error) -> answers.add(pipoContext));
        await(() -> answers.size() == 2);
        // 1_990_000 micros is 1.99 USD, as registered with the store.
        assertEquals(1_990_000, ((List<com.bytedance.pipo.iap.model.AbsIapProduct>) answers.get(0)).get(0).getPriceAmountMicros());
        // The subscription's offer details in the context map must include P1M, the ISO 8601
        // one-month period.
        assertTrue(((java.util.Map<String, String>) answers.get(1)).get("GP_subscriptionOfferDetails").contains("P1M"));
    }

    @Test
    public void consumedPurchaseLeavesOwnedPurchasesButStaysInHistory() throws Exception {
        PlayStoreStandIn.purchaseOutsideApp(activity.getPackageName(), "gem_consume");
        List<Object> answers = new ArrayList<>();
        // answers.get(0) is the purchase; later entries are consume codes, a purchase count and a
        // history token, in call order.
        iap.queryPurchaseByProductId("gem_consume", false, com.bytedance.pipo.service.manager.iap.QueryPurchaseReason.USER_ACTION,
                (result, purchase) -> answers.add(purchase));
        await(() -> answers.size() == 1);
        String token = ((AbsIapChannelOrderData) answers.get(0)).getChannelToken();
        iap.consumeProduct(IapPaymentMethod.GOOGLE, false, token, result -> answers.add(result.getCode()));
        await(() -> answers.size() == 2);
        // Consuming the same token a second time must answer ITEM_NOT_OWNED. The two queries below
        // are sent without waiting, so the asserted order relies on the callbacks arriving in the
        // order of the calls.
        iap.consumeProduct(IapPaymentMethod.GOOGLE, false, token, result -> answers.add(result.getCode()));
        iap.queryPurchases(IapPaymentMethod.GOOGLE, new com.bytedance.pipo.service.manager.iap.QueryPurchasesParams(false),
                (result, purchases) -> answers.add(purchases.size()));
        iap.queryPurchaseHistory(IapPaymentMethod.GOOGLE, new com.bytedance.pipo.service.manager.iap.QueryPurchaseHistoryParams(false),
                (result, purchases) -> answers.add(purchases.get(0).getChannelToken()));
        await(() -> answers.size() == 5);
        // After consumption no purchase is owned (size 0), but the history still lists the
        // consumed token first.
        assertEquals(List.of(0, BillingClient.BillingResponseCode.ITEM_NOT_OWNED, 0, token), answers.subList(1, 5));
    }

    @Test
    public void channelCapabilitiesAndRiskInfoPassThrough() throws Exception {
        List<Object> answers = new ArrayList<>();
        iap.getChannelConfigAsync(IapPaymentMethod.GOOGLE, new com.bytedance.pipo.service.manager.iap.GetChannelConfigParams(
                List.of(BillingClient.FeatureType.SUBSCRIPTIONS)), (result, config) -> answers.add(config));
        await(() -> answers.size() == 1);
        assertTrue(iap.isFeatureSupported(IapPaymentMethod.GOOGLE, BillingClient.FeatureType.SUBSCRIPTIONS));
        // showInAppMessages returns its result directly and also calls back with a code, so
        // answers reaches two entries.
        IapResult shown = iap.showInAppMessages(IapPaymentMethod.GOOGLE, activity, (code, token) -> answers.add(code));
        await(() -> answers.size() == 2);
        assertEquals(0, shown.getCode());
        assertTrue(answers.contains(java.util.Map.of(BillingClient.FeatureType.SUBSCRIPTIONS, true)));
        // did comes from setDiToken("did1") in IapTestEnv.config.
        assertEquals("did1", iap.getRiskInfo().get("did"));
        assertFalse(iap.getRiskInfo().get("trace_id").isEmpty());
    }
}

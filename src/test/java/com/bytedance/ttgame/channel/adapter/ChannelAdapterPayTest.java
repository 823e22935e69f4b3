/*
 * Tests ChannelAdapterPay on its v3 path and its v4 path; the v4_pay value in SdkSettings chooses
 * the path before each init. The first setUp in the JVM starts a server with the game pay, IAP and
 * pay endpoints, starts GameSdk and fetches the IChannelPay service. It then clears the adapter's
 * and the game core's started flags through reflection so a test's first init begins afresh. Every
 * callback appends to one results list that awaitResult reads in order, so each test consumes
 * answers in the order they arrive. tearDown switches back to v3 and clears the server property
 * between tests.
 */
package com.bytedance.ttgame.channel.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStoreStandIn;
import com.bytedance.pipo.game.GameCore;
import com.bytedance.pipo.game.impl.GooglePayManager;
import com.bytedance.pipo.game.impl.net.NetEndpoints;
import com.bytedance.pipo.iap.model.IapPaymentMethod;
import com.bytedance.pipo.iap.solution.general.GeneralIapSolution;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.channel.adapter.v4.PayCreateOrderCallback;
import com.bytedance.ttgame.channel.adapter.v4.SetMinorLimitRnCallback;
import com.bytedance.ttgame.channel.adapter.v4.V4Pay;
import com.bytedance.ttgame.channel.adapter.v4.V4Response;
import com.bytedance.ttgame.channelapi.IChannelPay;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.GameSdk;
import com.bytedance.ttgame.main.internal.SdkSettings;
import com.bytedance.ttgame.module.pay.api.IPayService;
import com.bytedance.ttgame.rocketapi.minors.IMinorsCallback;
import com.bytedance.ttgame.rocketapi.pay.IPayCallback;
import com.bytedance.ttgame.rocketapi.pay.QueryGoodsParams;
import com.bytedance.ttgame.rocketapi.pay.RocketGoods;
import com.bytedance.ttgame.rocketapi.pay.RocketPayInfo;
import com.bytedance.ttgame.rocketapi.pay.RocketPayResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import standin.server.GamePayEndpoints;
import standin.server.IapEndpoints;
import standin.server.PayEndpoints;
import standin.server.StandInServer;

/** The channel pay adapter's jobs on the v3 path (game pay stack) and the v4 path (payment core and the SDK's pay API). */
@RunWith(RobolectricTestRunner.class)
public class ChannelAdapterPayTest {
    /**
     * Static so the server and the adapter outlive each test instance; JUnit builds a new instance
     * for every test.
     */
    private static StandInServer server;
    private static IChannelPay pay;
    /**
     * Per test, so answers left over from one test never reach the next.
     */
    private final List<Object> results = new CopyOnWriteArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        PlayStoreStandIn.reset();
        if (server == null) {
            server = StandInServer.start(0);
            GamePayEndpoints.install(server);
            IapEndpoints.install(server);
            // The pay endpoints are set up with gsdk_iap_key.
            PayEndpoints.install(server, "gsdk_iap_key");
            System.setProperty("gsdk.server", server.url());
            GameSdk.start(RuntimeEnvironment.getApplication());
            pay = ModuleManager.INSTANCE.getService(IChannelPay.class);
            // the start set the game core going with the settings' key; the v3 init below starts it afresh with the store's
            Field started = ChannelAdapterPay.class.getDeclaredField("mIsInit");
            started.setAccessible(true);
            started.set(pay, false);
            // Both fields are private, so reflection clears them; the game core's flag is an
            // AtomicBoolean read from the GameCore instance.
            Field initialized = GooglePayManager.class.getDeclaredField("initialized");
            initialized.setAccessible(true);
            ((AtomicBoolean) initialized.get(GameCore.getInstance())).set(false);
        }
        // Set again on every test because tearDown clears it.
        System.setProperty("gsdk.server", server.url());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Back to v3, so a test that never calls init(true) runs on the v3 path.
        v4Setting(false);
        System.clearProperty("gsdk.server");
    }

    private static void v4Setting(boolean v4) {
        // Writes into the in-memory settings JSON at settings.gsdk_pay.v4_pay; the adapter reads
        // this on its next init.
        SdkSettings.get(RuntimeEnvironment.getApplication()).getAsJsonObject("settings").getAsJsonObject("gsdk_pay").addProperty("v4_pay", v4);
    }

    /** The remote setting picks the path; the pay config carries the store's key, as the host's channel config does. */
    private void init(boolean v4) throws Exception {
        v4Setting(v4);
        // The config gives the store's public key as iapKey, so store signatures check out on both
        // paths.
        pay.init(RuntimeEnvironment.getApplication(), "{\"pay\":{\"iapKey\":\"" + PlayStoreStandIn.publicKey()
                + "\",\"merchantId\":\"gsdk_merchant\"}}", (code, result) -> results.add(code));
        // Removing the 0 right away means init is expected to answer before it returns; it also
        // keeps the list clean for the next awaitResult.
        assertEquals(0, results.remove(0));
        if (v4) {
            // On v4 the Google channel comes up asynchronously, so pay calls must wait for it.
            await(() -> GeneralIapSolution.iapService().isSupportIapChannel(IapPaymentMethod.GOOGLE));
        } else {
            // the game core may have been started by an earlier test in this JVM; it talks to this server
            NetEndpoints.baseUrl = server.url();
        }
    }

    /**
     * Unlike IapTestEnv.await, each pass advances the looper clock by 50 ms, so delayed tasks also
     * run.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /**
     * Removes the answer it returns, so the next call sees the next answer in arrival order.
     */
    private Object awaitResult() throws InterruptedException {
        await(() -> !results.isEmpty());
        return results.remove(0);
    }

    /**
     * Success and failure both land in results; tests tell them apart by the error code.
     */
    private <T> IPayCallback<T> payCallback() {
        return new IPayCallback<T>() {
            @Override
            public void onSuccess(T result) {
                results.add(result);
            }

            @Override
            public void onFailed(T result) {
                results.add(result);
            }
        };
    }

    private final IMinorsCallback minorsCallback = new IMinorsCallback() {
        @Override
        public void onSuccess(String result) {
            results.add(result);
        }

        @Override
        public void onFailed(GSDKError error) {
            results.add(error);
        }
    };

    private static RocketPayInfo payInfo(String productId) {
        RocketPayInfo info = new RocketPayInfo();
        info.productId = productId;
        info.sdkOpenId = "open-1";
        info.roleId = "role-1";
        info.serverId = "server-1";
        info.currency = "USD";
        info.amount = 99;
        return info;
    }

    private static QueryGoodsParams goodsParams(String openId) {
        QueryGoodsParams params = new QueryGoodsParams();
        params.serverId = "server-1";
        params.roleId = "role-1";
        params.sdkOpenId = openId;
        return params;
    }

    /**
     * The purchase id is "purchase-" plus the product id, and the first answer is cast to
     * RocketPayResult.
     */
    private RocketPayResult pay(String productId, int userAction) throws Exception {
        PlayStoreStandIn.addProduct(productId, BillingClient.ProductType.INAPP, 990_000, "USD");
        PlayStoreStandIn.setNextUserAction(userAction);
        pay.pay(activity, payInfo(productId), "purchase-" + productId, payCallback());
        return (RocketPayResult) awaitResult();
    }

    @Test
    public void initRefusesAnEmptyIapKeyOnBothPaths() {
        for (boolean v4 : new boolean[]{false, true}) {
            v4Setting(v4);
            assertThrows(IllegalArgumentException.class, () -> new ChannelAdapterPay().init(RuntimeEnvironment.getApplication(),
                    "{\"pay\":{\"iapKey\":\"\"}}", (code, result) -> results.add(code)));
        }
        assertTrue(results.isEmpty());
    }

    @Test
    public void queryProductsV3ListsTheGoodsButType5() throws Exception {
        init(false);
        GamePayEndpoints.addGoods("gem_1", 1, 99, "USD");
        // Goods of type 5 must not appear in the v3 list.
        GamePayEndpoints.addGoods("gem_v3_hidden", 5, 199, "USD");
        pay.queryProducts(activity, goodsParams("open-1"), payCallback());
        RocketGoods goods = (RocketGoods) awaitResult();
        assertTrue(goods.rocketGoods.goods.stream().anyMatch(item -> item.productId.equals("gem_1")));
        assertTrue(goods.rocketGoods.goods.stream().noneMatch(item -> item.goodsType == 5));
    }

    @Test
    public void queryProductsV4DecryptsTheGoodsAndAppliesGooglePrices() throws Exception {
        init(true);
        // The server prices gem_v4 at 100 USD, but the store registers it at 4_990_000 micros EUR.
        // The asserts expect the store's currency, with 499 in price and 4990 in discountPrice.
        PayEndpoints.addGoods("gem_v4", 1, 100, "USD");
        PlayStoreStandIn.addProduct("gem_v4", BillingClient.ProductType.INAPP, 4_990_000, "EUR");
        pay.queryProducts(activity, goodsParams("open-1"), payCallback());
        RocketGoods goods = (RocketGoods) awaitResult();
        assertEquals(0, goods.gsdkError.getCode());
        com.bytedance.ttgame.rocketapi.pay.Data.Item item = goods.rocketGoods.goods.stream()
                .filter(g -> g.productId.equals("gem_v4")).findFirst().get();
        assertEquals("EUR", item.currencyType);
        assertEquals(499, item.price);
        assertEquals(4990, item.discountPrice);
        // a context that is neither an activity nor the application gets its answer too
        pay.queryProducts(new ContextWrapper(activity), goodsParams("open-1"), payCallback());
        assertEquals(0, ((RocketGoods) awaitResult()).gsdkError.getCode());
    }

    @Test
    public void queryProductsV4RefusedByTheServer() throws Exception {
        init(true);
        // With a null open id the server refuses the query: code -397000, extra code 1001.
        pay.queryProducts(activity, goodsParams(null), payCallback());
        GSDKError error = ((RocketGoods) awaitResult()).gsdkError;
        assertEquals(-397000, error.getCode());
        assertEquals(1001, error.getExtraErrorCode());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void queryProductDetailsOnBothPaths() throws Exception {
        // init runs again on each pass, switching the shared adapter from v3 to v4 within one
        // test.
        for (boolean v4 : new boolean[]{false, true}) {
            init(v4);
            PlayStoreStandIn.addProduct("gem_details", BillingClient.ProductType.INAPP, 990_000, "USD");
            pay.queryProductDetails(Arrays.asList("gem_details"), (code, result) -> results.add(result));
            Map<String, Object> answer = (Map<String, Object>) awaitResult();
            assertEquals(0, answer.get("code"));
            Map<String, Object> product = ((List<Map<String, Object>>) answer.get("data")).get(0);
            assertEquals("gem_details", product.get("productId"));
            // priceAmountMicros must be a Long, so the int literal would not be equal here.
            assertEquals(990_000L, product.get("priceAmountMicros"));
        }
    }

    @Test
    public void payOnBothPathsGivesTheOrder() throws Exception {
        // Registered once before the loop, so both paths find the goods on the pay server.
        PayEndpoints.addGoods("gem_pay", 1, 99, "USD");
        for (boolean v4 : new boolean[]{false, true}) {
            init(v4);
            RocketPayResult result = pay("gem_pay", PlayStoreStandIn.USER_PAYS);
            assertEquals(0, result.gsdkError.getCode());
            assertEquals("gem_pay", result.gameProductId);
            // Fails the test if the game order id is not a decimal integer.
            Integer.parseInt(result.gameOrderId);
            // the paid purchase is settled: the same product can be bought again
            assertEquals(0, pay("gem_pay", PlayStoreStandIn.USER_PAYS).gsdkError.getCode());
            RocketPayResult canceled = pay("gem_pay", PlayStoreStandIn.USER_CANCELS);
            assertEquals(-390001, canceled.gsdkError.getCode());
        }
    }

    @Test
    public void secondPayWhileOneRunsIsRefusedUntilTheFirstEnds() throws Exception {
        init(true);
        PayEndpoints.addGoods("gem_busy", 1, 99, "USD");
        PlayStoreStandIn.addProduct("gem_busy", BillingClient.ProductType.INAPP, 990_000, "USD");
        // No user action is scheduled, so this first pay stays open while the second call arrives.
        pay.pay(activity, payInfo("gem_busy"), "purchase-1", payCallback());
        pay.pay(activity, payInfo("gem_busy"), "purchase-2", payCallback());
        // The refusal, -390003, is already in results without waiting. The first pay then ends
        // with -390001, and a third pay succeeds, which shows the lock was released.
        assertEquals(-390003, ((RocketPayResult) results.remove(0)).gsdkError.getCode());
        assertEquals(-390001, ((RocketPayResult) awaitResult()).gsdkError.getCode());
        assertEquals(0, pay("gem_busy", PlayStoreStandIn.USER_PAYS).gsdkError.getCode());
    }

    /** The pay server answers code 0 with data that is not an order: the payment core cannot launch it (219). */
    @Test
    public void v4LaunchFailureEndsThePayAndReleasesTheLock() throws Exception {
        init(true);
        PayEndpoints.addGoods("gem_lock", 1, 99, "USD");
        // Marks a pay as running, then drives PayCreateOrderCallback directly with encrypted data
        // whose text is "[]", which is not an order.
        V4Pay.INSTANCE.setPaying(true);
        V4Response answer = new V4Response();
        answer.setCode(0);
        answer.setData(ModuleManager.INSTANCE.getService(IPayService.class).encodeAndEncryptParameters(new JSONObject() {
            @Override
            public String toString() {
                return "[]";
            }
        }));
        // onResponse gets a null call and an HTTP 200 response whose body carries code 0.
        new PayCreateOrderCallback(payInfo("gem_lock"), "purchase-lock", payCallback(), activity).onResponse(null, new SsResponse<>(200, null, answer));
        assertEquals(219, ((RocketPayResult) awaitResult()).gsdkError.getExtraErrorCode());
        // The next pay reaches -390001 (cancel) rather than -390003 (busy), so the failed launch
        // released the lock.
        assertEquals(-390001, pay("gem_lock", PlayStoreStandIn.USER_CANCELS).gsdkError.getCode());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void compensateV3ReportsTheReplayedOrderToTheExtraPayCallback() throws Exception {
        init(false);
        PlayStoreStandIn.addProduct("gem_comp", BillingClient.ProductType.INAPP, 990_000, "USD");
        PlayStoreStandIn.setNextUserAction(PlayStoreStandIn.USER_PAYS);
        pay.pay(activity, payInfo("gem_comp"), "purchase-comp", payCallback());
        // the pay server goes away between the order and the token upload
        while (shadowOf(activity).peekNextStartedActivity() == null) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // The /gone path makes the upload requests fail, so the pay ends with a failure that still
        // carries gameOrderId.
        NetEndpoints.baseUrl = server.url() + "/gone";
        RocketPayResult failed = (RocketPayResult) awaitResult();
        NetEndpoints.baseUrl = server.url();
        pay.registerExtraPayCallback((code, result) -> results.add(result));
        // After the URL is restored, compensate replays the stored purchase for the same open,
        // role and server ids and reports it to the extra pay callback.
        pay.compensate("open-1", "role-1", "server-1");
        Map<String, Object> answer = (Map<String, Object>) awaitResult();
        assertEquals(0, answer.get("code"));
        assertEquals(failed.gameOrderId, ((RocketPayResult) answer.get("data")).gameOrderId);
    }

    @Test
    public void queryPurchaseByProductIdOnBothPaths() throws Exception {
        init(false);
        // On v3 this answers -9999 at once, before the call returns.
        pay.queryPurchaseByProductId("gift_query", 0, (result, order) -> results.add(result.mCode));
        assertEquals(-9999, results.remove(0));

        init(true);
        // On v4 the purchase made outside the app is found and reported as a map with productId.
        PlayStoreStandIn.purchaseOutsideApp(activity.getPackageName(), "gift_query");
        pay.queryPurchaseByProductId("gift_query", 1, (result, order) -> results.add(order));
        assertEquals("gift_query", ((Map<?, ?>) awaitResult()).get("productId"));
    }

    @Test
    public void minorLimitsOnBothPaths() throws Exception {
        init(false);
        // v3 checks by birth date and black box; the answer is JSON with minor true and a token,
        // and querying with that token must return the same JSON.
        pay.setMinorLimit("2015-06-01", "black-box", minorsCallback);
        JSONObject check = new JSONObject((String) awaitResult());
        assertTrue(check.getBoolean("minor"));
        pay.getV2MinorLimit(check.getString("token"), minorsCallback);
        assertEquals(check.toString(), new JSONObject((String) awaitResult()).toString());

        init(true);
        // v4 works by region and limit: setting under_16 succeeds, a second set is refused with
        // -390008, and the query returns under_16 as content.
        pay.setMinorLimit("JP", "under_16", minorsCallback);
        assertEquals("success", awaitResult());
        pay.setMinorLimit("JP", "under_20", minorsCallback);
        assertEquals(-390008, ((GSDKError) awaitResult()).getCode());
        pay.getV2MinorLimit("JP", minorsCallback);
        assertEquals("under_16", new JSONObject((String) awaitResult()).getString("content"));
    }

    /** The host's dynamic service (none in this SDK) answers through these callbacks; its numbers arrive as Double. */
    @Test
    public void minorLimitRnAnswersAreMappedAndAnRnFailureFallsBackToTheServer() throws Exception {
        init(true);
        Map<String, Object> data = new HashMap<>();
        // The code arrives as a Double, as the class comment says; 44008.0 must map to -390008.
        data.put("code", 44008.0);
        data.put("message", "the minor's limit is already set");
        Map<String, Object> response = new HashMap<>();
        response.put("success", true);
        response.put("data", data);
        new SetMinorLimitRnCallback(minorsCallback, "under_18").onSuccess(response);
        // Asserted without waiting, so the mapped answer is delivered during onSuccess.
        assertEquals(-390008, ((GSDKError) results.remove(0)).getCode());
        // A failure with an empty limit goes on to the server, so its answer (extra code 1001) is
        // awaited.
        new SetMinorLimitRnCallback(minorsCallback, "").onFailed(1);
        assertEquals(1001, ((GSDKError) awaitResult()).getExtraErrorCode());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void rewardsBoughtOutsideTheAppReachTheGame() throws Exception {
        init(false);
        // Each callback appends the list of product ids it reports.
        pay.registerRewardsOutside((code, productIds) -> results.add(productIds));
        PlayStoreStandIn.purchaseOutsideApp(activity.getPackageName(), "promo_code_reward");
        // onResume makes the game core look at owned purchases, and the outside purchase must
        // arrive through the rewards callback as a one-element list.
        GameCore.getInstance().onResume();
        await(() -> results.contains(Arrays.asList("promo_code_reward")));
    }
}

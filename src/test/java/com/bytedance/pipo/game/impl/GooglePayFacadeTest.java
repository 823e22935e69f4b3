/*
 * Runs the game pay facade's jobs over its real code paths: init, purchase, compensation, product
 * and goods queries, promo rewards and minors checks. The core can start only once per process, so
 * setUp resets its started flag by reflection once, starts it with recording adapters, and keeps
 * the server and lists static for the whole class. Every job answers on callbacks, so each test
 * collects them into results and turns the main looper with await until an answer arrives.
 */
package com.bytedance.pipo.game.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStoreStandIn;
import com.android.billingclient.api.Purchase;
import com.bytedance.pipo.game.CompensateCallback;
import com.bytedance.pipo.game.GameCallback;
import com.bytedance.pipo.game.GameCore;
import com.bytedance.pipo.game.InitConfig;
import com.bytedance.pipo.game.ProductCallback;
import com.bytedance.pipo.game.api.ApiAdapter;
import com.bytedance.pipo.game.api.GameAdapter;
import com.bytedance.pipo.game.api.GoodsQueryListener;
import com.bytedance.pipo.game.api.GoodsResult;
import com.bytedance.pipo.game.api.PayError;
import com.bytedance.pipo.game.api.PayInfo;
import com.bytedance.pipo.game.api.Product;
import com.bytedance.pipo.game.impl.model.PayResult;
import com.bytedance.pipo.game.impl.net.NetEndpoints;
import com.bytedance.pipo.game.minors.MinorsResultListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import standin.server.GamePayEndpoints;
import standin.server.StandInServer;

/** The game pay stack's jobs, as the channel adapter drives them, against the billing and pay server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayFacadeTest {
    /**
     * Static because the single init in setUp captures these lists and the server URL for the rest
     * of the class.
     */
    private static StandInServer server;
    private static final List<Integer> initStates = new CopyOnWriteArrayList<>();
    private static final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Cleared before each pay or compensate, so results.get(0) is always the answer to the latest
     * call.
     */
    private final List<Object> results = new CopyOnWriteArrayList<>();
    private Activity activity;

    private static InitConfig config(GameAdapter adapter) {
        // Events are stored as the event name, a space and the JSON parameters, which is the form
        // the event assertions search for.
        return new InitConfig.Builder(RuntimeEnvironment.getApplication()).setBaseUrl(server.url())
                .setIapKey(PlayStoreStandIn.publicKey()).setGameAdapter(adapter).setApiAdapter(new ApiAdapter() {
                    @Override
                    public java.util.Map<String, String> getCommonParams() {
                        return Collections.singletonMap("aid", "1");
                    }

                    @Override
                    public void sendEvent(String event, JSONObject params) {
                        events.add(event + " " + params);
                    }
                }).build();
    }

    private static GameAdapter adapter(List<Integer> states) {
        return new GameAdapter() {
            @Override
            public void onInit(int state) {
                states.add(state);
            }

            @Override
            public int getState() {
                // Reports the last state the pay core sent, or -1 before any.
                return states.isEmpty() ? -1 : states.get(states.size() - 1);
            }
        };
    }

    /**
     * The game core is one per process and starts once: this class starts it afresh (whoever
     * started it before in this run) and keeps it; each test gets a fresh store and the live pay server.
     */
    @Before
    public void setUp() throws Exception {
        PlayStoreStandIn.reset();
        if (server == null) {
            server = StandInServer.start(0);
            GamePayEndpoints.install(server);
            // The field is declared on GooglePayManager but read from GameCore's instance, so that
            // instance must be a GooglePayManager.
            Field initialized = GooglePayManager.class.getDeclaredField("initialized");
            initialized.setAccessible(true);
            ((AtomicBoolean) initialized.get(GameCore.getInstance())).set(false);
            GooglePayFacade.getInstance().init(config(adapter(initStates)));
            // Init answers through the adapter's onInit, so the first entry in initStates marks
            // the end of startup.
            await(() -> !initStates.isEmpty());
        }
        // Put back on every test because the upload-failure test points it at a path the server
        // does not serve.
        NetEndpoints.baseUrl = server.url();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 600 passes, each moving the main looper 100 ms of emulated time and sleeping 5 ms;
        // the final assertion fails the test if the condition never became true.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    private GameCallback gameCallback() {
        return new GameCallback() {
            @Override
            public void onPaySuccess(PayResult result) {
                results.add(result);
            }

            @Override
            public void onPayFailed(PayResult result) {
                results.add(result);
            }
        };
    }

    private static PayInfo payInfo(String productId, String openId) {
        PayInfo info = new PayInfo();
        info.setProductId(productId);
        info.setSdkOpenId(openId);
        info.setRoleId("role-1");
        info.setServerId("server-1");
        info.setExtraInfo("game-extra");
        return info;
    }

    /**
     * Returns the first callback result: a success or a failure, since both callbacks add to the
     * same list.
     */
    private PayResult pay(String productId, String openId) throws InterruptedException {
        results.clear();
        GooglePayFacade.getInstance().launchPay(activity, payInfo(productId, openId), gameCallback());
        await(() -> !results.isEmpty());
        return (PayResult) results.get(0);
    }

    @Test
    public void initConnectsBillingAndReportsToTheGame() {
        assertEquals(Integer.valueOf(0), initStates.get(0));
        assertTrue(GameCore.getInstance().isBillingReady());
        assertTrue(events.toString().contains("pipo_game_pay_init {\"code\":0"));
        assertTrue(events.toString().contains("pipo_game_pay_state {\"state\":0}"));
    }

    @Test
    public void repeatedInitIsRefusedWith401() throws Exception {
        // The second init uses a fresh adapter list, but the 401 state is expected on the first
        // adapter's list, and the base URL must remain the one set by the first init.
        GooglePayFacade.getInstance().init(config(adapter(new ArrayList<>())));
        await(() -> initStates.contains(401));
        assertEquals(server.url(), GameCore.getInstance().getInitConfig().netConfig.baseUrl);
    }

    @Test
    public void payCreatesOrderBuysUploadsAndConsumes() throws Exception {
        // The price is in micros: 990000 is 0.99 in USD.
        PlayStoreStandIn.addProduct("gem_1", BillingClient.ProductType.INAPP, 990_000, "USD");
        PlayStoreStandIn.setNextUserAction(PlayStoreStandIn.USER_PAYS);
        // the game's user id leaves the pay server's address as it is
        GameCore.getInstance().setUserId("player-1");
        PayResult success = pay("gem_1", "open-1");
        assertEquals(null, success.getError());
        assertEquals("gem_1", success.getProductId());
        // parseInt throws if the order id is not a decimal integer, which fails the test.
        Integer.parseInt(success.getOrderId());
        Purchase purchase = PlayStoreStandIn.findPurchase(success.getOutsideOrderId());
        // The purchase's account identifier carries the order payload as JSON, so it must contain
        // the order id created for this payment.
        assertTrue(purchase.getAccountIdentifiers().getObfuscatedAccountId().contains("\"orderId\":\"" + success.getOrderId()));
        // consumed: the same product can be bought again
        PlayStoreStandIn.setNextUserAction(PlayStoreStandIn.USER_PAYS);
        assertEquals(null, pay("gem_1", "open-1").getError());
    }

    @Test
    public void payFailuresAreMapped() throws Exception {
        PlayStoreStandIn.addProduct("gem_1", BillingClient.ProductType.INAPP, 990_000, "USD");
        // No user action is set after the reset here; the test expects code -390001 with detail
        // 206 for that case.
        PayResult canceled = pay("gem_1", "open-1");
        assertEquals(-390001, canceled.getError().getCode());
        assertEquals(Integer.valueOf(206), canceled.getError().getDetailCode());

        // A null open id must fail with its own detail code before any purchase starts.
        PayResult noOrder = pay("gem_1", null);
        assertEquals(Integer.valueOf(212), noOrder.getError().getDetailCode());

        PayResult unknown = pay("gem_none", "open-1");
        assertEquals(Integer.valueOf(216), unknown.getError().getDetailCode());
    }

    @Test
    public void failedUploadIsRetriedThenCompensated() throws Exception {
        PlayStoreStandIn.addProduct("gem_2", BillingClient.ProductType.INAPP, 1_990_000, "USD");
        PlayStoreStandIn.setNextUserAction(PlayStoreStandIn.USER_PAYS);
        GooglePayFacade.getInstance().launchPay(activity, payInfo("gem_2", "open-2"), gameCallback());
        // the pay server goes away between the order and the token upload
        while (shadowOf(activity).peekNextStartedActivity() == null) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        NetEndpoints.baseUrl = server.url() + "/gone";
        await(() -> !results.isEmpty());
        PayResult failed = (PayResult) results.get(0);
        assertEquals(Integer.valueOf(214), failed.getError().getDetailCode());

        // The compensation runs against the working server, and it must return the same order and
        // token as the failed payment.
        NetEndpoints.baseUrl = server.url();
        PayResult compensated = compensate("open-2");
        assertEquals(failed.getOrderId(), compensated.getOrderId());
        assertEquals(failed.getOutsideOrderId(), compensated.getOutsideOrderId());
    }

    private PayResult compensate(String openId) throws InterruptedException {
        // Compensation answers on a listener set separately, not on a per-call callback; a failure
        // adds its integer code, so the cast in the return fails the test in that case.
        GooglePayFacade.getInstance().setCompensateCallback(new CompensateCallback() {
            @Override
            public void onSuccess(PayResult result) {
                results.add(result);
            }

            @Override
            public void onFailed(int code, String message) {
                results.add(code);
            }
        });
        results.clear();
        GooglePayFacade.getInstance().compensate(openId, "role-1", "server-1");
        await(() -> !results.isEmpty());
        return (PayResult) results.get(0);
    }

    /** A purchase with no order payload (made outside the app) is replayed; the server grants it an order. */
    @Test
    public void replayedPurchaseWithoutOrderGetsTheServersOrderId() throws Exception {
        PlayStoreStandIn.addProduct("gem_4", BillingClient.ProductType.INAPP, 990_000, "USD");
        // The purchase is made for this package without an order payload; compensation must still
        // return its token and a numeric order id from the server.
        Purchase purchase = PlayStoreStandIn.purchaseOutsideApp(activity.getPackageName(), "gem_4");
        PayResult compensated = compensate("open-4");
        assertEquals(purchase.getPurchaseToken(), compensated.getOutsideOrderId());
        Integer.parseInt(compensated.getOrderId());
    }

    @Test
    public void queryProductDetailsGivesGooglePrices() throws Exception {
        PlayStoreStandIn.addProduct("gem_1", BillingClient.ProductType.INAPP, 990_000, "USD");
        GooglePayFacade.getInstance().queryProductDetails(java.util.Arrays.asList("gem_1", "gem_none"), new ProductCallback() {
            @Override
            public void onSuccess(List<Product> products) {
                results.addAll(products);
            }

            @Override
            public void onFailed(PayError error) {
                results.add(error);
            }
        });
        await(() -> !results.isEmpty());
        Product product = (Product) results.get(0);
        // gem_none is not in the store, so only one product comes back.
        assertEquals(1, results.size());
        assertEquals("gem_1", product.getProductId());
        assertEquals(990_000, product.getPriceAmountMicros());
        assertEquals("USD", product.getCurrency());
    }

    @Test
    public void promoPurchaseOutsideTheAppIsReportedAndConsumed() throws Exception {
        List<Purchase> rewards = new CopyOnWriteArrayList<>();
        // Promo rewards go to this listener, not to the pay callbacks.
        GooglePayFacade.getInstance().setRewardsListener(rewards::addAll);
        Purchase promo = PlayStoreStandIn.purchaseOutsideApp(activity.getPackageName(), "promo_code_gift");
        // onResume starts the query for purchases made outside the app.
        GameCore.getInstance().onResume();
        await(() -> !rewards.isEmpty());
        assertEquals(promo.getPurchaseToken(), rewards.get(0).getPurchaseToken());
        assertTrue(events.toString().contains("\"channel_product_ids\":[\"promo_code_gift\"]"));

        // Paying for a product that is already owned returns the existing purchase's token, so no
        // second purchase is made.
        PayResult consumed = pay("promo_code_gift", "open-3");
        assertEquals(null, consumed.getError());
        assertEquals(promo.getPurchaseToken(), consumed.getOutsideOrderId());
        rewards.clear();
        GameCore.getInstance().onResume();
        // After the consume, the next query must log a result of 0 and report no new rewards.
        await(() -> events.toString().contains("ooap_purchase_query {\"result\":\"0\""));
        assertTrue(rewards.isEmpty());
    }

    @Test
    public void paymentSourceInitListsTheServersGoods() throws Exception {
        // The goods are added to the pay server, and initPayment must list them with the price
        // given here.
        GamePayEndpoints.addGoods("gem_1", 1, 99, "USD");
        GooglePayFacade.getInstance().initPayment(activity, "server-1", "role-1", false, new GoodsQueryListener() {
            @Override
            public void onSuccess(GoodsResult goodsResult) {
                results.add(goodsResult);
            }

            @Override
            public void onFailed(PayError error) {
                results.add(error);
            }
        });
        await(() -> !results.isEmpty());
        GoodsResult.Goods goods = ((GoodsResult) results.get(0)).rocketGoods.goods.get(0);
        assertEquals("gem_1", goods.productId);
        assertEquals(99, goods.price);
    }

    @Test
    public void minorsAreCheckedByBirthdayThenByToken() throws Exception {
        MinorsResultListener listener = new MinorsResultListener() {
            @Override
            public void onSuccess(String result) {
                results.add(result);
            }

            @Override
            public void onFailed(PayError error) {
                results.add(error);
            }
        };
        // A birthday in 2015 is expected to be judged a minor; the JSON answer carries a token for
        // the later check.
        GooglePayFacade.getInstance().verifyMinors("2015-06-01", "black-box", listener);
        await(() -> !results.isEmpty());
        JSONObject check = new JSONObject((String) results.get(0));
        assertTrue(check.getBoolean("minor"));

        GooglePayFacade.getInstance().verifyMinorsToken(check.getString("token"), listener);
        GooglePayFacade.getInstance().verifyMinorsToken("unknown", listener);
        // Three answers in total: the birthday check, the known token and the unknown one.
        await(() -> results.size() == 3);
        assertEquals(check.toString(), results.get(1));
        // The known token must answer with the exact JSON of the first check; the unknown one must
        // fail with detail 1005.
        assertEquals(Integer.valueOf(1005), ((PayError) results.get(2)).getDetailCode());
    }
}

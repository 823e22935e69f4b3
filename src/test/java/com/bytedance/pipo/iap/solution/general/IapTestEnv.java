/*
 * Holds the shared IAP environment for the tests. The first init starts a StandInServer on a free
 * port with the IAP endpoints, builds a config holding the store's public key, and registers a
 * listener that records ready channels and channel errors. It then initializes the service once
 * and waits until a channel answer and the dynamic errors are in. Callbacks land on network
 * threads while the test thread reads, so the shared lists are CopyOnWriteArrayList. It also
 * supplies await, the pay params builder and the Results listener that the tests read outcomes
 * from.
 */
package com.bytedance.pipo.iap.solution.general;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.PlayStoreStandIn;
import com.bytedance.pipo.iap.common.ability.AbilityHub;
import com.bytedance.pipo.iap.common.ability.IapResult;
import com.bytedance.pipo.iap.common.ability.interfaze.IapEventListener;
import com.bytedance.pipo.iap.common.ability.model.OrderData;
import com.bytedance.pipo.iap.model.IapPaymentMethod;
import com.bytedance.pipo.iap.solution.general.enums.IapVersion;
import com.bytedance.pipo.payment.common.lib.configuration.IapConfiguration;
import com.bytedance.pipo.payment.common.lib.configuration.PipoConfiguration;
import com.bytedance.pipo.payment.common.lib.configuration.ServerConfiguration;
import com.bytedance.pipo.payment.common.lib.enums.Region;
import com.bytedance.pipo.payment.common.lib.model.AppConfig;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.server.IapEndpoints;
import standin.server.StandInServer;

/** The IAP service initialized once per test JVM, as a host does, against the stand-in server and store. */
final class IapTestEnv {
    /**
     * Every event name from both the payment and the IAP event callbacks is appended here and
     * never cleared, so tests use contains or compare counts.
     */
    static final List<String> events = new CopyOnWriteArrayList<>();
    static final List<IapPaymentMethod> readyChannels = new CopyOnWriteArrayList<>();
    static final List<IapResult> channelErrors = new CopyOnWriteArrayList<>();
    /** Whether another test (or the example) initialized the service first; init then only reconfigures it. */
    static boolean initializedElsewhere;
    /**
     * Holds the store key; tests that reinitialize with another key restore this one afterwards.
     */
    static PipoConfiguration config;
    private static StandInServer server;

    private IapTestEnv() {
    }

    static synchronized void init() throws Exception {
        // The reset comes before the early return, so each test starts with an empty store even
        // though the server and service persist.
        PlayStoreStandIn.reset();
        if (server != null) {
            return;
        }
        // Port 0 lets the OS choose a free port; server.url() carries it into the config.
        server = StandInServer.start(0);
        IapEndpoints.install(server);
        // Must follow the server start, because config reads server.url().
        config = config(PlayStoreStandIn.publicKey());
        // Registered before init so the first channel readiness or error is not missed.
        GeneralIapSolution.iapService().addIapObserver(new IapEventListener() {
            @Override
            public void onPaymentMethod(IapPaymentMethod paymentMethod) {
                readyChannels.add(paymentMethod);
            }

            @Override
            public void onPaymentMethodError(IapPaymentMethod paymentMethod, IapResult result) {
                channelErrors.add(result);
            }
        });
        // Read before init: a service that is already initialized reports an error on init instead
        // of readiness, so the wait below watches channelErrors in that case.
        initializedElsewhere = GeneralIapSolution.iapService().hasInitialized();
        GeneralIapSolution.iapService().init(config, IapVersion.V3);
        // The dynamic errors must also be loaded before tests run.
        await(() -> !(initializedElsewhere ? channelErrors : readyChannels).isEmpty()
                && AbilityHub.getInstance().getDynamicErrors() != null);
    }

    /** The host's configuration, with the given key for checking purchase signatures. */
    static PipoConfiguration config(String iapKey) {
        AppConfig app = new AppConfig();
        app.appId = 1128;
        app.appName = "demo";
        app.versionName = "1.0";
        app.channel = "googleplay";
        // The same events list receives both event callbacks, so tests see IAP and payment event
        // names together.
        IapConfiguration iap = new IapConfiguration.Builder().setIapKey(iapKey)
                .setMerchantId("M1").setEventCallback((name, params) -> events.add(name)).build();
        // setAppUserCallback answers user1, matching MerchantUserId in params; did1 is what
        // getRiskInfo later reports.
        return new PipoConfiguration.Builder(RuntimeEnvironment.getApplication(), app)
                .setServerConfiguration(new ServerConfiguration(false, server.url(), Region.SG))
                .setAppUserCallback(() -> "user1").setDiToken("did1").setInstallationId("iid1")
                .setEventCallback((name, params) -> events.add(name)).setlibLunaConfiguration(iap).build();
    }

    /** Runs the main looper until done holds (network answers arrive on other threads). */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Uses a 20 s wall-clock deadline and fails with "timed out". idle runs only the
        // main-looper tasks that are already due; the 5 ms sleep gives background threads time to
        // post answers.
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** The host's pay params: the trade's pipo context, encrypted (the security stand-in's crypt is the identity). */
    static String params(String productId, String tradeOrderId) {
        // MerchantId M1 and user user1 match the config, and the trade order id becomes the
        // order's orderId once the pay succeeds.
        String context = "{\"MerchantId\":\"M1\",\"MerchantUserId\":\"user1\",\"ChannelSkuId\":\"" + productId
                + "\",\"TradeProduct\":\"ONE_OFF\",\"PipoTradeOrderId\":\"" + tradeOrderId + "\"}";
        // The context is Base64 encoded from its UTF-8 bytes and wrapped as pipo_context.
        return "{\"pipo_context\":\"" + Base64.getEncoder().encodeToString(context.getBytes(StandardCharsets.UTF_8)) + "\"}";
    }

    /** Keeps the final result of each order it hears about. */
    static final class Results implements IapEventListener {
        /**
         * Every result-bearing callback goes through onOrderError, so orders and results grow
         * together and orders.get(i) belongs to results.get(i).
         */
        final List<OrderData> orders = new CopyOnWriteArrayList<>();
        final List<IapResult> results = new CopyOnWriteArrayList<>();
        /**
         * Filled only by onOrderClosed, which can come after the result, so tests await it.
         */
        final List<OrderData> closed = new CopyOnWriteArrayList<>();

        @Override
        public void onOrderError(OrderData order, IapResult result) {
            orders.add(order);
            results.add(result);
        }

        @Override
        public void reportPurchaseResult(OrderData order, IapResult result) {
            onOrderError(order, result);
        }

        @Override
        public void onEvent(OrderData order, IapResult result) {
            onOrderError(order, result);
        }

        @Override
        public void onOrderClosed(OrderData order) {
            closed.add(order);
        }

        /**
         * Returns the first result only; later results keep accumulating in the list.
         */
        IapResult awaitResult() throws InterruptedException {
            await(() -> !results.isEmpty());
            return results.get(0);
        }
    }
}

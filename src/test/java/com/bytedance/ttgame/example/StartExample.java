/*
 * Runs the host app through each module in one Robolectric test and prints every answer with a
 * "[example]" prefix. It starts StandInServer, points the SDK at it through the gsdk.server
 * property, starts GameSdk, then fetches each service from ModuleManager and makes one call on it.
 * Server routes are installed just before the step that first needs them. Answers that arrive
 * through the main looper are pumped with shadowOf(...).idle() inside bounded polling loops, so a
 * missing answer ends the wait after a fixed number of rounds instead of hanging. The finally
 * block clears the property and stops the server whatever step throws.
 */
package com.bytedance.ttgame.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStoreStandIn;
import com.bytedance.common.jato.JatoConfig;
import com.bytedance.common.jato.JatoXL;
import com.bytedance.common.jato.util.DeviceEnvironment;
import com.bytedance.hades.tgrp.api.ResInfo;
import com.bytedance.hades.tgrp.api.TGRPBatchDownloadListener;
import com.bytedance.hades.tgrp.api.TGRPDepend;
import com.bytedance.hades.tgrp.api.TGRPDownloader;
import com.bytedance.hades.tgrp.api.TGRPInitListener;
import com.bytedance.hades.tgrp.api.TGRPService;
import com.bytedance.pipo.game.GameCallback;
import com.bytedance.pipo.game.InitConfig;
import com.bytedance.pipo.game.api.GameAdapter;
import com.bytedance.pipo.game.api.PayInfo;
import com.bytedance.pipo.game.impl.GooglePayFacade;
import com.bytedance.pipo.game.impl.model.PayResult;
import com.bytedance.pipo.iap.model.IapPaymentMethod;
import com.bytedance.pipo.iap.solution.general.GeneralIapSolution;
import com.bytedance.pipo.iap.solution.general.enums.IapVersion;
import com.bytedance.pipo.payment.common.lib.configuration.IapConfiguration;
import com.bytedance.pipo.payment.common.lib.configuration.PipoConfiguration;
import com.bytedance.pipo.payment.common.lib.configuration.ServerConfiguration;
import com.bytedance.pipo.payment.common.lib.enums.Region;
import com.bytedance.pipo.payment.common.lib.model.AppConfig;
import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.channelapi.IChannelPay;
import com.bytedance.ttgame.framework.gbridge.GBridgeManager;
import com.bytedance.ttgame.framework.gumiho.bridge.BridgeManager;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.GameSdk;
import com.bytedance.ttgame.main.event.IEventService;
import com.bytedance.ttgame.main.internal.ICoreInternalService;
import com.bytedance.ttgame.main.internal.IGameSdkConfigService;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.main.internal.cache.ICacheService;
import com.bytedance.ttgame.main.internal.log.IGLogService;
import com.bytedance.ttgame.main.internal.net.IRetrofitService;
import com.bytedance.ttgame.module.compress.api.CompressConfig;
import com.bytedance.ttgame.module.compress.api.ICompressService;
import com.bytedance.ttgame.module.loccom.api.ILocationCommonService;
import com.bytedance.ttgame.module.push.api.ILocalPushCallback;
import com.bytedance.ttgame.module.push.api.IPushService;
import com.bytedance.ttgame.module.push.api.PushInfo;
import com.bytedance.ttgame.rocketapi.account.IAccountCallback;
import com.bytedance.ttgame.rocketapi.pay.IPayCallback;
import com.bytedance.ttgame.rocketapi.pay.QueryGoodsParams;
import com.bytedance.ttgame.rocketapi.pay.RocketGoods;
import com.bytedance.ttgame.rocketapi.seamless.ISeamlessLoginService;
import com.bytedance.ttgame.rocketapi.seamless.pojo.SeamlessLoginResult;
import com.bytedance.ttgame.module.download.FileServer;
import com.bytedance.ttgame.module.download.api.DownloadConfig;
import com.bytedance.ttgame.module.download.api.DownloadData;
import com.bytedance.ttgame.module.download.api.IDownloadService;
import com.bytedance.ttgame.module.download.bridge.DownloadModule;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;

import standin.server.AccountEndpoints;
import standin.server.GamePayEndpoints;
import standin.server.IapEndpoints;
import standin.server.PayEndpoints;
import standin.server.StandInServer;

/**
 * The example that the README's start command runs: the host app's part only. It starts the
 * stand-in server and the SDK, then asks ModuleManager for each module service in the build and
 * calls its entry once, printing what comes back. Each area adds its one call below.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() throws Exception {
        // The server's address is always read back through server.url() afterwards, never assumed,
        // so every route and setting below follows wherever it actually listens.
        StandInServer server = StandInServer.start(0);
        AccountEndpoints.install(server);
        System.setProperty("gsdk.server", server.url());
        try {
            GameSdk.start(RuntimeEnvironment.getApplication());
            // Fetched once and reused below for the app id, device id, host URLs and channel
            // config.
            IMainInternalService main = ModuleManager.INSTANCE.getService(IMainInternalService.class);
            // Prints the implementation class behind each core service interface, showing which
            // class ModuleManager binds to it in this build.
            for (Class<?> service : new Class<?>[]{IMainInternalService.class, ICoreInternalService.class,
                    IGameSdkConfigService.class, ICacheService.class, IGLogService.class, IRetrofitService.class,
                    IEventService.class, ILocationCommonService.class}) {
                print(service.getSimpleName(), ModuleManager.INSTANCE.getService(service).getClass().getName());
            }
            print("SDK started", "app " + main.getSdkConfig().appId + ", device " + main.getDeviceId()
                    + ", pay_host " + main.getUrl("pay_host"));
            ICompressService compress = ModuleManager.INSTANCE.getService(ICompressService.class);
            // All three config values are null; doSoLoad then runs, and the print shows whether
            // decoding happened and lists the decompress directory (Arrays.toString prints "null"
            // if list() returns null).
            compress.init(RuntimeEnvironment.getApplication(), new CompressConfig(null, null, null));
            compress.doSoLoad();
            print("compress", "decoded " + compress.isSoDecoded() + " in " + compress.getSoDecompressDir() + ": "
                    + Arrays.toString(compress.getSoDecompressDir().list()));
            // Schedules a local notification 60_000 ms, one minute, after now; only the key or the
            // error is printed, through the callback.
            ModuleManager.INSTANCE.getService(IPushService.class).addLocalNotification("Daily reward", "Your reward is ready",
                    System.currentTimeMillis() + 60_000, null, new PushInfo("", null), new ILocalPushCallback() {
                        @Override
                        public void onSuccess(String key) {
                            print("push local notification key", key);
                        }

                        @Override
                        public void onFailed(GSDKError error) {
                            print("push local notification failed", error);
                        }
                    });
            ISeamlessLoginService seamless = ModuleManager.INSTANCE.getService(ISeamlessLoginService.class);
            print("seamless login enabled", seamless.isSeamlessLoginEnabled());
            // Seamless login needs a live Activity, so Robolectric builds one and drives it
            // through setup() first.
            seamless.getSeamlessLoginAccounts(Robolectric.buildActivity(Activity.class).setup().get(),
                    new IAccountCallback<SeamlessLoginResult>() {
                        @Override
                        public void onSuccess(SeamlessLoginResult result) {
                            print("seamless login accounts", result.accounts.size());
                        }

                        @Override
                        public void onFailed(SeamlessLoginResult result) {
                            print("seamless login accounts", result.gsdkError);
                        }
                    });
            // Runs anything posted to the main looper so far, so the push and seamless-login
            // callbacks print before the payment steps begin.
            shadowOf(Looper.getMainLooper()).idle();
            // IAP routes go in only now, right before the payment library is configured against
            // the same server URL.
            IapEndpoints.install(server);
            // Payment config: server URL with Region.SG, the SDK device id as diToken, and an IAP
            // configuration holding PlayStoreStandIn's public key and merchant id "M1".
            PipoConfiguration payment = new PipoConfiguration.Builder(RuntimeEnvironment.getApplication(), new AppConfig())
                    .setServerConfiguration(new ServerConfiguration(false, server.url(), Region.SG)).setDiToken(main.getDeviceId())
                    .setlibLunaConfiguration(new IapConfiguration.Builder().setIapKey(PlayStoreStandIn.publicKey())
                            .setMerchantId("M1").build()).build();
            GeneralIapSolution.iapService().init(payment, IapVersion.V3);
            List<String> products = new ArrayList<>();
            // The callback only appends one summary line, so the non-empty list is the signal the
            // polling loop below waits for.
            GeneralIapSolution.iapService().queryProductDetails(IapPaymentMethod.GOOGLE, List.of("gem_60"), false,
                    (result, found) -> products.add("code " + result.getCode() + ", products " + found.size()));
            // At most 2000 rounds of idling the main looper plus a 5 ms sleep, about ten seconds
            // of sleeping, before the print goes ahead with whatever arrived.
            for (int i = 0; products.isEmpty() && i < 2000; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            print("iap", "google play " + GeneralIapSolution.iapService().isSupportIapChannel(IapPaymentMethod.GOOGLE)
                    + ", query " + products);
            GamePayEndpoints.install(server);
            // Pay routes are installed with the key string "gsdk_iap_key".
            PayEndpoints.install(server, "gsdk_iap_key");
            IChannelPay pay = ModuleManager.INSTANCE.getService(IChannelPay.class);
            // The channel config is passed as Gson JSON; GameSdkTest checks that this JSON holds a
            // "pay" object that starts with "iapKey". The init callback only prints its code.
            pay.init(RuntimeEnvironment.getApplication(), new Gson().toJson(main.getChannelConfig()), (code, result) -> print("pay init", code));
            QueryGoodsParams params = new QueryGoodsParams();
            params.serverId = "server-1";
            params.sdkOpenId = main.getDeviceId();
            List<RocketGoods> goods = new ArrayList<>();
            // Success and failure both add to the same list, so the wait below ends on either
            // outcome, and the print reads gsdkError and rocketGoods from the first entry.
            pay.queryProducts(RuntimeEnvironment.getApplication(), params, new IPayCallback<RocketGoods>() {
                @Override
                public void onSuccess(RocketGoods result) {
                    goods.add(result);
                }

                @Override
                public void onFailed(RocketGoods result) {
                    goods.add(result);
                }
            });
            // Same bound as the IAP wait: 2000 rounds of 5 ms; an empty list afterwards prints "no
            // answer".
            for (int i = 0; goods.isEmpty() && i < 2000; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            print("pay queryProducts", goods.isEmpty() ? "no answer" : goods.get(0).gsdkError + " " + new Gson().toJson(goods.get(0).rocketGoods));
            downloadResourcePack(server);

            // game payment stack: init, then a pay that the store's user cancels (billing answers unpaid)
            GamePayEndpoints.install(server);
            // Registers the product "gem_60" as an in-app product so the payment below has
            // something to buy.
            PlayStoreStandIn.addProduct("gem_60", BillingClient.ProductType.INAPP, 990_000, "USD");
            // A CopyOnWriteArrayList lets the polling loop stream the list while callbacks add to
            // it without a ConcurrentModificationException.
            List<Object> answers = new CopyOnWriteArrayList<>();
            GooglePayFacade.getInstance().init(new InitConfig.Builder(RuntimeEnvironment.getApplication())
                    .setBaseUrl(main.getUrl("pay_host")).setIapKey(PlayStoreStandIn.publicKey()).setGameAdapter(new GameAdapter() {
                        @Override
                        public void onInit(int state) {
                            answers.add("init " + state);
                        }

                        // Always reports state 0 to the payment stack.
                        @Override
                        public int getState() {
                            return 0;
                        }
                    }).build());
            PayInfo payInfo = new PayInfo();
            payInfo.setProductId("gem_60");
            payInfo.setSdkOpenId("open-1");
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // Both outcomes add the PayResult, so the wait ends whichever way the payment goes.
            GooglePayFacade.getInstance().launchPay(activity, payInfo, new GameCallback() {
                @Override
                public void onPaySuccess(PayResult result) {
                    answers.add(result);
                }

                @Override
                public void onPayFailed(PayResult result) {
                    answers.add(result);
                }
            });
            // Waits for a PayResult in particular, not the "init" string onInit adds first. Each
            // round advances the main looper's clock by 100 ms and sleeps 10 ms, for at most 300
            // rounds: 30 seconds of looper time.
            for (int i = 0; i < 300 && answers.stream().noneMatch(answer -> answer instanceof PayResult); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            }
            print("game pay", answers);
            IDownloadService download = ModuleManager.INSTANCE.getService(IDownloadService.class);
            // The try-with-resources keeps the file server up for both the direct download and the
            // bridge download, and closes it after both.
            try (FileServer files = new FileServer(64 * 1024)) {
                FileServer.Recorder recorder = new FileServer.Recorder();
                download.startDownload(new DownloadConfig.Builder(RuntimeEnvironment.getApplication(), files.url("pack.bin")).build(), recorder);
                // Blocks until the recorder has seen either "success" or "failed", so the info
                // queried next reflects a finished download.
                FileServer.await(() -> recorder.events.contains("success") || recorder.events.contains("failed"));
                // Looked up by the same URL the download started with; the print shows the events,
                // the downloaded size and the file path.
                DownloadData data = download.queryDownloadInfo(files.url("pack.bin"));
                print("download", recorder.events + ", " + data.getDownloadedSize() + " bytes in " + data.getFilePath());
                // the game engine's part of the bridge: register the module, drive one task, get its events
                List<String> events = new CopyOnWriteArrayList<>();
                // The receiver is registered under "game", the name the DownloadModule below is
                // built with, before any task starts, so no event arrives unheard.
                GBridgeManager.setEventReceiver("game", (event, json) -> events.add(event + " " + json));
                BridgeManager bridge = BridgeManager.getInstance();
                bridge.register(new DownloadModule("game", () -> activity));
                // The sync call returns the new task's id; that id, not the "1" passed here, is
                // what subscribe and start are given.
                String taskId = (String) bridge.invoke("downloader_obtainDownloadTask",
                        "{\"configInfo\":{\"URL\":\"" + files.url("bridge.bin") + "\"}}", "1", null);
                bridge.invokeAsync("downloader_subscribe", "{}", taskId, null);
                bridge.invokeAsync("downloader_start", "{}", taskId, null);
                // Only an event whose text contains "onSuccess" ends the wait, and the last event
                // received is then printed.
                FileServer.await(() -> events.stream().anyMatch(event -> event.contains("\"onSuccess\"")));
                print("bridge event", events.get(events.size() - 1));
            }
            JatoXL.init(RuntimeEnvironment.getApplication(), new JatoConfig(false));
            print("jato", "inited " + JatoXL.isInited() + ", runtime sdk " + DeviceEnvironment.getSdkVersion());
        } finally {
            // Runs even when a step throws, so the property does not leak into later tests in the
            // same JVM and the server is stopped.
            System.clearProperty("gsdk.server");
            server.stop();
        }
    }

    /** The game publishes one resource pack on its CDN (here a route of the stand-in server). */
    private static void downloadResourcePack(StandInServer server) throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        // The body "welcome to the game" is 19 characters, matching the "size":19 declared in the
        // resource list passed to packs.init.
        server.route("/packs/welcome.txt", request -> new StandInServer.Response(200, "welcome to the game"));
        // Every value the resource engine asks for is fixed; the app context is the only real one.
        TGRPService.init(new TGRPDepend() {
            public Context getContext() { return app; }
            public String getAppId() { return "1"; }
            public String getAppChannel() { return "example"; }
            public String getDeviceId() { return "example-device"; }
            public int getServerRegion() { return 1; }
            public String getDownloadSetting() { return "{}"; }
            public boolean canLoadSo() { return true; }
            public String getHadesSoPath() { return ""; }
        });
        final CountDownLatch ready = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(1);
        // A one-slot array because the anonymous listener can only capture effectively final
        // locals; it stores the succeeded list for the print.
        final ResInfo[][] result = new ResInfo[1][];
        TGRPDownloader packs = TGRPService.getInstance().obtain(app, "example");
        packs.registerInitListener(new TGRPInitListener() {
            public void onInitSuccess() { ready.countDown(); }
            // Failure only prints and never counts the latch down, so in that case the wait below
            // returns after its 20-second limit.
            public void onInitFailed(int errCode, String errMsg) { print("resource pack init failed", errMsg); }
        });
        packs.init(new TGRPDownloader.DownloadConfig2.Builder("example").setResList(new String[]{
                "[{\"name\":\"welcome.txt\",\"url\":\"" + server.url() + "/packs/welcome.txt\",\"size\":19}]"}).build());
        // Downloading starts only once init has reported success, or the 20 seconds are up.
        ready.await(20, TimeUnit.SECONDS);
        packs.downloadAllRes(new TGRPBatchDownloadListener() {
            public void onBatchStart(int batchId) { }
            public void onBatchProgress(int batchId, int doneCount, int totalCount, long doneSize, long totalSize) { }
            public void onBatchResult(int batchId, ResInfo[] succeeded, ResInfo[] failed) {
                result[0] = succeeded;
                done.countDown();
            }
        });
        // Waits for the batch result before the print reads result[0] and the stored path of
        // "welcome.txt".
        done.await(20, TimeUnit.SECONDS);
        print("resource pack", "downloaded " + Arrays.toString(result[0]) + " to "
                + packs.getResInfo("welcome.txt").path + ", engine " + TGRPService.getInstance().getSdkVersion());
    }

    private static void print(String what, Object result) {
        // Every line carries the "[example]" prefix so the output can be picked out of the test
        // log.
        System.out.println("[example] " + what + ": " + result);
    }
}

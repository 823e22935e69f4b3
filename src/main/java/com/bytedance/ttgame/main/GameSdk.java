/*
 * Wires the SDK at app start in a fixed order. The registry gets the context first, because the
 * main service reads it while being built. The server URL and the channel's pay init then use that
 * main service's settings. The cache refresh runs on its own thread so that start does not wait
 * for it, and the account module, when present, is set up last.
 */
package com.bytedance.ttgame.main;

import android.app.Application;
import android.util.Log;

import com.bytedance.ttgame.channelapi.IChannelPay;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.main.internal.cache.CacheService;
import com.bytedance.ttgame.main.internal.cache.ICacheService;
import com.bytedance.ttgame.module.account.toutiao.account.api.ITTAccountInternalApi;
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants;
import com.google.gson.Gson;

/**
 * The SDK's start: the host app calls {@link #start} once with its Application, from
 * Application.onCreate. The module services are then created on their first lookup.
 */
public final class GameSdk {
    private GameSdk() {
    }

    public static void start(Application app) {
        ModuleManager.INSTANCE.init(app);
        IMainInternalService main = ModuleManager.INSTANCE.getService(IMainInternalService.class);
        ChannelConstants.GSDK_SERVER_URL = main.getUrl("gsdk_server");
        // The channel config object tree is turned back into JSON text with Gson to serve as
        // init's extra.
        ModuleManager.INSTANCE.getService(IChannelPay.class).init(app, new Gson().toJson(main.getChannelConfig()),
                (code, result) -> Log.i("GameSdk", "channel pay init " + code));
        new Thread(((CacheService) ModuleManager.INSTANCE.getService(ICacheService.class))::refresh).start();
        ITTAccountInternalApi account = ModuleManager.INSTANCE.getService(ITTAccountInternalApi.class);
        if (account != null) {
            account.initSpManager(app);
            account.initAuthService(app);
        }
    }
}

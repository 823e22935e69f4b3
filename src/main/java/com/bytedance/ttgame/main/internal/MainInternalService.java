/*
 * Reads the settings once at construction, in field order: the context from ModuleManager first,
 * then the settings through SdkSettings, then the SdkConfig parsed from them, so
 * ModuleManager.init must already have run. Ids come from one private preferences file through
 * storedId, which GameSdkConfigService shares. Executors are made lazily and cached per type.
 */
package com.bytedance.ttgame.main.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.gumiho.concurrent.GumihoExecutorFactory;
import com.bytedance.ttgame.core.SdkConfig;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

public class MainInternalService implements IMainInternalService {
    private final Context context = ModuleManager.INSTANCE.getAppContext();
    private final JsonObject settings = SdkSettings.get(context);
    private final SdkConfig sdkConfig = new Gson().fromJson(settings.get("sdk_config"), SdkConfig.class);
    private final Map<Integer, ExecutorService> executors = new ConcurrentHashMap<>();

    @Override
    public Context getAppContext() {
        return context;
    }

    @Override
    public SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    @Override
    public Object getChannelConfig() {
        return settings.get("channel_config");
    }

    @Override
    public String getUrl(String key) {
        JsonElement path = settings.getAsJsonObject("urls").get(key);
        // Joins the server prefix from SdkSettings.server with the configured path, so a path
        // "/pay" becomes that prefix followed by "/pay"; an unknown key gives null.
        return path == null ? null : SdkSettings.server(settings) + path.getAsString();
    }

    /** Made once per install and kept in the SDK's preferences, like the install id. */
    @Override
    public String getDeviceId() {
        return storedId("device_id");
    }

    @Override
    public String getInstallId() {
        return storedId("install_id");
    }

    @Override
    public boolean isDebug() {
        return settings.get("debug").getAsBoolean();
    }

    @Override
    public void sendLog(String event, JSONObject params) {
        ICoreInternalService core = ModuleManager.INSTANCE.getService(ICoreInternalService.class);
        if (core != null) {
            core.sendLog(event, params);
        }
    }

    @Override
    public ExecutorService getExecutor(int type) {
        if (type != 3 && type != 4) {
            return null;
        }
        // computeIfAbsent makes one executor per type on the first request, so later calls for 3
        // or 4 share it.
        return executors.computeIfAbsent(type, GumihoExecutorFactory::create);
    }

    /**
     * Static and synchronized so that two first calls cannot each store a different id. apply
     * writes to disk later but updates the in-memory preferences at once, so the next read already
     * sees the id.
     */
    static synchronized String storedId(String key) {
        SharedPreferences prefs = ModuleManager.INSTANCE.getAppContext().getSharedPreferences("gsdk_ids", Context.MODE_PRIVATE);
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }
}

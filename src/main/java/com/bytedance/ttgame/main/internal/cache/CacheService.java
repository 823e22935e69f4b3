package com.bytedance.ttgame.main.internal.cache;

import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.SdkSettings;
import com.google.gson.JsonElement;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The remote settings by id, starting from the settings file's "settings" section. The listeners
 * of an id are kept for its updates.
 */
public class CacheService implements ICacheService {
    private final Map<String, List<IRemoteConfigListener>> listeners = new ConcurrentHashMap<>();

    @Override
    public JSONObject optJsonObject(String key) {
        JsonElement value = SdkSettings.get(ModuleManager.INSTANCE.getAppContext()).getAsJsonObject("settings").get(key);
        try {
            return value == null ? null : new JSONObject(value.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public void addRemoteUpdateListener(String key, IRemoteConfigListener listener) {
        listeners.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(listener);
    }
}

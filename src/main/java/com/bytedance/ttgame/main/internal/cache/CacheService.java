/*
 * Looks an id up first in what the last server fetch stored, and otherwise in the bundled file's
 * settings section, turning the Gson value into an org.json object. refresh stores every id in the
 * server's answer before calling that id's listeners. Both maps are concurrent, so registrations
 * and lookups from other threads need no extra locking while refresh runs.
 */
package com.bytedance.ttgame.main.internal.cache;

import android.util.Log;

import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.IMainInternalService;
import com.bytedance.ttgame.main.internal.SdkSettings;
import com.google.gson.JsonElement;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The remote settings by id, starting from the settings file's "settings" section. The listeners
 * of an id are told when {@link #refresh} brings it from the server, or at once when they are added
 * after it came.
 */
public class CacheService implements ICacheService {
    /**
     * Copy-on-write lists let refresh walk a list while another thread adds a listener to it.
     */
    private final Map<String, List<IRemoteConfigListener>> listeners = new ConcurrentHashMap<>();
    /**
     * Holds only what refresh stored. Bundled values are never copied in here, so every miss
     * converts the bundled value again and returns a new JSONObject.
     */
    private final Map<String, JSONObject> fetched = new ConcurrentHashMap<>();

    @Override
    public JSONObject optJsonObject(String key) {
        if (fetched.containsKey(key)) {
            return fetched.get(key);
        }
        JsonElement value = SdkSettings.get(ModuleManager.INSTANCE.getAppContext()).getAsJsonObject("settings").get(key);
        try {
            // An absent id gives null. So does a value that is not a JSON object: a number such as
            // 5 makes the JSONObject constructor throw, and the catch turns that into null.
            return value == null ? null : new JSONObject(value.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public void addRemoteUpdateListener(String key, IRemoteConfigListener listener) {
        listeners.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(listener);
        if (fetched.containsKey(key)) {
            listener.onUpdate();
        }
    }

    /** Fetches the remote settings from the server (url "remote_settings") and tells the listeners of each id. */
    public void refresh() {
        String url = ModuleManager.INSTANCE.getService(IMainInternalService.class).getUrl("remote_settings");
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            JSONObject settings = new JSONObject(response.body().string());
            for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // getJSONObject throws when an id's value is not an object. The catch then ends
                // the loop, so ids stored earlier stay and later ones are skipped.
                fetched.put(key, settings.getJSONObject(key));
                for (IRemoteConfigListener listener : listeners.getOrDefault(key, List.of())) {
                    listener.onUpdate();
                }
            }
        } catch (IOException | JSONException e) {
            Log.w("CacheService", "remote settings not fetched: " + e);
        }
    }
}

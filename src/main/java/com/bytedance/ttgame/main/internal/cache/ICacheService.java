/*
 * The lookup and registration contract that CacheService fulfils, keyed by settings id.
 */
package com.bytedance.ttgame.main.internal.cache;

import org.json.JSONObject;

/**
 * Remote settings by id (for example "gsdk_pay"), with listeners told when an id is updated.
 */
public interface ICacheService {
    JSONObject optJsonObject(String key);

    void addRemoteUpdateListener(String key, IRemoteConfigListener listener);
}

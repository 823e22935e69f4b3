/*
 * Puts without a checked exception. A value that org.json refuses is dropped silently, and a null
 * value removes the key, as org.json does.
 */
package com.bytedance.ttgame.framework.gumiho.bridge.utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonWriter {
    private JsonWriter() {
    }

    public static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException ignored) {
        }
    }
}

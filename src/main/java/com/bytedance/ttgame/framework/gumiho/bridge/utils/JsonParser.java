/*
 * Lets callers read bridge arguments without a null check or try block; an empty text, or an array
 * such as "[1]", also yields an empty object.
 */
package com.bytedance.ttgame.framework.gumiho.bridge.utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonParser {
    private JsonParser() {
    }

    /**
     * Never returns null: a null or malformed text gives an empty object.
     */
    public static JSONObject toJsonObject(String json) {
        if (json != null) {
            try {
                return new JSONObject(json);
            } catch (JSONException ignored) {
            }
        }
        return new JSONObject();
    }
}

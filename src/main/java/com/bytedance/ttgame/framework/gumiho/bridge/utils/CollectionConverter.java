/*
 * toList and toMap call convert on each element, and convert recurses into nested arrays and
 * objects. A whole tree therefore comes back as plain Java collections, with JSONObject.NULL
 * turned into null.
 */
package com.bytedance.ttgame.framework.gumiho.bridge.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Turns JSON arrays and objects, nested ones included, into Lists and Maps.
 */
public final class CollectionConverter {
    private CollectionConverter() {
    }

    public static List<Object> toList(Object jsonArray) {
        // Anything but a JSONArray fails here with ClassCastException; toMap likewise needs a
        // JSONObject.
        JSONArray array = (JSONArray) jsonArray;
        List<Object> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(convert(array.opt(i)));
        }
        return list;
    }

    public static Map<String, Object> toMap(Object jsonObject) {
        JSONObject object = (JSONObject) jsonObject;
        // A HashMap, so the object's key order is not kept.
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, convert(object.opt(key)));
        }
        return map;
    }

    private static Object convert(Object value) {
        if (value instanceof JSONArray) {
            return toList(value);
        }
        if (value instanceof JSONObject) {
            return toMap(value);
        }
        // Example: {"a":[1,{"b":null}]} gives a map whose "a" is the list [1, {b=null}].
        return value == JSONObject.NULL ? null : value;
    }
}

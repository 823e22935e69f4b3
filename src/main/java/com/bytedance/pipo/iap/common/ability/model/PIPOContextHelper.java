/*
 * Converts between the typed PIPOContext fields and the two forms that carry the trade's context:
 * JSON text and a flat string map. toJson writes each field under its own name, and toMap reads
 * any context back as a map from key to string value.
 */
package com.bytedance.pipo.iap.common.ability.model;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The pipo context: the trade's JSON (merchant, user, product, trade order) that travels with an
 * order to the store and the trade server.
 */
public class PIPOContextHelper {

    public static class PIPOContext {
        public String MerchantUserId;
        public String MerchantId;
        public String ChannelSkuId;
        public String TradeProduct;
        public String GP_obfuscatedAccountId;
        public String GP_obfuscatedProfileId;
        public String traceId;
    }

    public static String toJson(PIPOContext context) {
        JSONObject json = new JSONObject();
        try {
            // org.json removes a key whose value is put as null, so unset fields are left out of
            // the text rather than written as null.
            json.put("MerchantUserId", context.MerchantUserId).put("MerchantId", context.MerchantId)
                    .put("ChannelSkuId", context.ChannelSkuId).put("TradeProduct", context.TradeProduct)
                    .put("GP_obfuscatedAccountId", context.GP_obfuscatedAccountId)
                    .put("GP_obfuscatedProfileId", context.GP_obfuscatedProfileId).put("traceId", context.traceId);
        } catch (Exception ignore) {
        }
        return json.toString();
    }

    /** The context's keys and values as strings; an empty map when it is not JSON. */
    public static Map<String, String> toMap(String pipoContext) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject json = new JSONObject(pipoContext);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // optString turns numbers, booleans and nested objects into their string form, so
                // the map stays flat; for example, {"a":{"b":1}} gives a -> "{\"b\":1}".
                map.put(key, json.optString(key));
            }
        } catch (Exception ignore) {
        }
        return map;
    }
}

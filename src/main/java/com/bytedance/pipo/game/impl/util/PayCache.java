/*
 * Keeps pay data as JSON text in a private SharedPreferences file. Open info and each payload are
 * single JSON objects under their own keys. The tokens are one JSON array that is read, changed
 * and written back whole. Token methods synchronize on the class, so their read-modify-write
 * sequences do not interleave within the process. Without an app context every read comes back
 * null or empty and every write is dropped.
 */
package com.bytedance.pipo.game.impl.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.pipo.game.PayResultReporter;
import com.bytedance.pipo.game.impl.GooglePayManager;
import com.bytedance.pipo.game.impl.model.PayOrder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the pay stack keeps across runs: the player last given for compensation (open info), the
 * extra payload of each created order, and the tokens whose upload did not go through. An
 * uploaded token is marked finished; clear() drops the finished ones.
 */
public class PayCache {
    private static final String NAME = "pipo_game_pay_cache";
    private static final String OPEN_INFO = "open_info";
    private static final String TOKENS = "unfinished_tokens";

    /**
     * A null context gives null prefs, which read, write and tokens all treat as empty.
     */
    private static SharedPreferences prefs(Context context) {
        return context == null ? null : context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Null when the key is missing or its text is not a JSON object.
     */
    private static JSONObject read(SharedPreferences prefs, String key) {
        try {
            String value = prefs == null ? null : prefs.getString(key, null);
            return value == null ? null : new JSONObject(value);
        } catch (JSONException e) {
            return null;
        }
    }

    private static void write(Context context, String key, String value) {
        SharedPreferences prefs = prefs(context);
        if (prefs != null) {
            // apply updates the in-memory values at once and writes to disk later, so a read right
            // after it sees the new value.
            prefs.edit().putString(key, value).apply();
        }
    }

    public static void save(String openId, String roleId, String serverId) {
        write(GooglePayManager.getAppContext(), OPEN_INFO,
                PayResultReporter.params("open_id", openId, "role_id", roleId, "server_id", serverId).toString());
    }

    public static JSONObject getOpenInfo() {
        return read(prefs(GooglePayManager.getAppContext()), OPEN_INFO);
    }

    public static void savePayload(Context context, String orderId, String extraPayload) {
        // One key per order id, e.g. "payload_123".
        write(context, "payload_" + orderId, PayResultReporter.params("extra_payload", extraPayload).toString());
    }

    public static JSONObject getPayload(Context context, String orderId) {
        return read(prefs(context), "payload_" + orderId);
    }

    /**
     * A missing or unparsable array reads as empty, so the next write replaces a broken list.
     */
    private static JSONArray tokens() {
        SharedPreferences prefs = prefs(GooglePayManager.getAppContext());
        try {
            return new JSONArray(prefs == null ? "[]" : prefs.getString(TOKENS, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /** Keeps the order's token for a later upload, in place of an entry with the same token. */
    public static synchronized void saveToken(PayOrder order) {
        // Removing the same token first keeps at most one entry per token.
        JSONArray kept = without(order.getPurchaseToken(), false);
        kept.put(PayResultReporter.params("app_id", order.getRequest().getAppId(), "sdk_open_id", order.getSdkOpenId(),
                "role_id", order.getRequest().getRoleId(), "server_id", order.getRequest().getServerId(),
                "product_id", order.getProductId(), "order_id", order.getOrderId(), "receipt", order.getReceipt(),
                "purchase_token", order.getPurchaseToken(), "actual_amount", order.getActualAmount(),
                "actual_currency", order.getActualCurrency()));
        write(GooglePayManager.getAppContext(), TOKENS, kept.toString());
    }

    /** Marks the token's entry finished once its upload went through. */
    public static synchronized void finishToken(String purchaseToken) {
        JSONArray array = tokens();
        // Every entry with this token is marked and the others are left as they were. The array is
        // written back even when nothing matched.
        for (int i = 0; i < array.length(); i++) {
            JSONObject entry = array.optJSONObject(i);
            if (entry != null && entry.optString("purchase_token").equals(purchaseToken)) {
                try {
                    entry.put("finished", true);
                } catch (JSONException e) {
                    PayLog.error("{GooglePay}", e.toString());
                }
            }
        }
        write(GooglePayManager.getAppContext(), TOKENS, array.toString());
    }

    public static synchronized JSONArray getUnfinishedTokens() {
        // Returns a fresh copy; the stored list is not changed.
        return without(null, true);
    }

    /** Drops the entries whose upload has finished. */
    public static synchronized void clear() {
        write(GooglePayManager.getAppContext(), TOKENS, without(null, true).toString());
    }

    /**
     * Copies the list, leaving out entries with the given token and, when dropFinished is set,
     * finished ones. Entries that are not objects are always kept. A null token matches nothing,
     * because optString gives "" for a missing token. Example: [{A, finished}, {B}, {C}] with
     * ("C", true) gives [{B}].
     */
    private static JSONArray without(String purchaseToken, boolean dropFinished) {
        JSONArray array = tokens();
        JSONArray kept = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            Object entry = array.opt(i);
            boolean drop = entry instanceof JSONObject && ((dropFinished && ((JSONObject) entry).optBoolean("finished"))
                    || ((JSONObject) entry).optString("purchase_token").equals(purchaseToken));
            if (!drop) {
                kept.put(entry);
            }
        }
        return kept;
    }
}

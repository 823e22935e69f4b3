/*
 * Sends form-encoded POSTs to the pay server and hands each answer back on the main thread. post
 * merges the adapter's common params with the caller's and builds the URL from baseUrl. It then
 * queues the work on one daemon thread, so requests run one at a time in the order posted. The
 * worker encodes the form, reads the JSON body and splits it into code, message and data, and any
 * failure on the way becomes NETWORK_ERROR. The callback always runs on the main looper, whatever
 * happened.
 */
package com.bytedance.pipo.game.impl.net;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.pipo.game.api.ApiAdapter;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The pay server's endpoints. Each request is a form POST sent off the main thread; the answer
 * {"code", "message", "data"} comes back on the main thread. A request that gets no such answer
 * reports NETWORK_ERROR.
 */
public class NetEndpoints {
    /**
     * Read when post is called, not when the queued request runs, so a later change affects only
     * requests posted after it.
     */
    public static String baseUrl;

    public static final String CREATE_ORDER = "/game/pay/create_order";
    public static final String UPLOAD_TOKEN = "/game/pay/upload_token";
    public static final String COMPENSATE = "/game/pay/compensate";
    public static final String SOURCE_INIT = "/game/pay/source_init";
    public static final String MINORS_VERIFY = "/game/minors/verify";
    public static final String MINORS_VERIFY_TOKEN = "/game/minors/verify_token";

    public static final int NETWORK_ERROR = -1;

    /**
     * A single worker keeps requests in posting order. Daemon threads do not keep the process
     * alive on their own.
     */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "pipo-game-net");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Every callback is delivered through this handler, so game code receives answers on the main
     * thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onResponse(int code, String message, JSONObject data);
    }

    public static void post(String path, Map<String, String> params, Callback callback) {
        Map<String, String> all = new HashMap<>();
        ApiAdapter adapter = NetConfig.getApiAdapter();
        if (adapter != null && adapter.getCommonParams() != null) {
            all.putAll(adapter.getCommonParams());
        }
        // Caller params are put after the common ones, so on a shared key the caller's value wins.
        all.putAll(params);
        // Paths must start with "/". When baseUrl ends in "/", that first character is dropped,
        // e.g. "x/" + "/game/pay/compensate" gives "x/game/pay/compensate"; otherwise the two are
        // simply joined.
        String url = baseUrl != null && baseUrl.endsWith("/") ? baseUrl + path.substring(1) : baseUrl + path;
        IO.execute(() -> {
            int code;
            String message;
            JSONObject data = null;
            try {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> entry : all.entrySet()) {
                    // Null values are left out together with their key, e.g. {a=1, b=null, c="x
                    // y"} gives "a=1&c=x+y". Pairs come in HashMap iteration order, not in the
                    // order they were put.
                    if (entry.getValue() != null) {
                        form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                                .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    }
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
                // A non-200 status is thrown so it ends in the catch as NETWORK_ERROR instead of
                // being parsed as a body.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IllegalStateException("http " + connection.getResponseCode());
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    in.transferTo(body);
                }
                JSONObject json = new JSONObject(body.toString("UTF-8"));
                // getInt throws when "code" is missing or not a number, which turns the answer
                // into a network error. message and data are optional and fall back to "" and
                // null.
                code = json.getInt("code");
                message = json.optString("message");
                data = json.optJSONObject("data");
            } catch (Exception e) {
                code = NETWORK_ERROR;
                message = path + " failed: " + e;
            }
            GameLogger.log("{GooglePay}", "POST " + path + " -> " + code + " " + message);
            // Copied into final locals because code and message are assigned on two paths, and the
            // lambda can only capture effectively final variables.
            int resultCode = code;
            String resultMessage = message;
            JSONObject resultData = data;
            MAIN.post(() -> callback.onResponse(resultCode, resultMessage, resultData));
        });
    }
}

/*
 * Runs HTTP GET requests on the shared client from DownloadNetworkManager, either as a connection
 * that stays open or as a one-shot JSON fetch. connect builds the request with buildRequest,
 * stores the Call and then the Response in volatile fields, and the accessors read from that
 * Response until close() releases it. getJson uses the same request builder but holds its own
 * response and closes it before returning.
 */
package hades.downloader;

import com.bytedance.hades.downloader.impl.DownloadNetworkManager;

import java.io.InputStream;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * HttpConnection over the OkHttp client of DownloadNetworkManager. params may hold "headers", a
 * JSON object of request headers.
 */
public class OkHttpConnection implements HttpConnection {
    /**
     * Assigned before execute() blocks, so cancel() from another thread can reach the call while
     * it is in flight; volatile makes the write visible there.
     */
    private volatile Call call;
    private volatile Response response;

    @Override
    public void connect(String url, JSONObject params, String userAgent) throws Exception {
        call = DownloadNetworkManager.getHttpClient().newCall(buildRequest(url, params, userAgent));
        response = call.execute();
    }

    /**
     * header() replaces earlier values of the same name, so a "User-Agent" key in the params
     * headers, applied last, wins over the userAgent argument. Values go through optString, so a
     * number 5 is sent as "5".
     */
    static Request buildRequest(String url, JSONObject params, String userAgent) {
        Request.Builder builder = new Request.Builder().url(url);
        if (userAgent != null && !userAgent.isEmpty()) {
            builder.header("User-Agent", userAgent);
        }
        JSONObject headers = params == null ? null : params.optJSONObject("headers");
        if (headers != null) {
            for (Iterator<String> it = headers.keys(); it.hasNext(); ) {
                String name = it.next();
                builder.header(name, headers.optString(name));
            }
        }
        return builder.build();
    }

    /**
     * Requires a completed connect(); the stream reads from the live response and cannot be used
     * once close() has run.
     */
    @Override
    public InputStream getStream() {
        return response.body().byteStream();
    }

    @Override
    public int getResponseCode() {
        // 0 stands for no response, as before connect() has produced one.
        return response == null ? 0 : response.code();
    }

    @Override
    public String getHeader(String name) {
        return response == null ? null : response.header(name);
    }

    @Override
    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    public void close() {
        if (response != null) {
            response.close();
        }
    }

    /**
     * One GET; returns {code, response[, headers]}.
     */
    public static JSONObject getJson(String url, JSONObject params) throws Exception {
        // try-with-resources closes the response only after the body has been read fully into a
        // string. When a header repeats, header(name) keeps just its last value.
        try (Response response = DownloadNetworkManager.getHttpClient()
                .newCall(buildRequest(url, params, null)).execute()) {
            JSONObject json = new JSONObject();
            json.put("code", response.code());
            json.put("response", response.body().string());
            JSONObject headers = new JSONObject();
            for (String name : response.headers().names()) {
                headers.put(name, response.header(name));
            }
            // Always present, and empty when the server sends no headers.
            json.put("headers", headers);
            return json;
        }
    }
}

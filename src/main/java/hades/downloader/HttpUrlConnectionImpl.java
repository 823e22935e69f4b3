/*
 * Opens an HttpURLConnection with the shared timeouts and any headers from params. Calling connect
 * sends the request by reading the response code, and the body is streamed afterwards. getJson
 * uses the same setup for a one-shot GET that reads the whole body and the headers into JSON.
 */
package hades.downloader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * HttpConnection over HttpURLConnection, used on API 19 and below. params may hold "headers", a
 * JSON object of request headers.
 */
public class HttpUrlConnectionImpl implements HttpConnection {
    /**
     * These are static and mutable, so a change applies to every connection opened afterwards;
     * 15000 ms is 15 seconds.
     */
    public static int connectTimeoutMs = 15000;
    public static int readTimeoutMs = 15000;

    /**
     * Volatile, so a thread other than the one in connect sees the connection that connect set.
     */
    private volatile HttpURLConnection connection;
    private int responseCode;

    @Override
    public void connect(String url, JSONObject params, String userAgent) throws Exception {
        connection = open(url, params);
        // This is set after open has applied the params headers, so it replaces any User-Agent
        // given there.
        if (userAgent != null && !userAgent.isEmpty()) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        // getResponseCode sends the request and waits for the headers. An error status comes back
        // as a code, not an exception.
        responseCode = connection.getResponseCode();
    }

    private static HttpURLConnection open(String url, JSONObject params) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeoutMs);
        connection.setReadTimeout(readTimeoutMs);
        JSONObject headers = params == null ? null : params.optJSONObject("headers");
        if (headers != null) {
            for (Iterator<String> it = headers.keys(); it.hasNext(); ) {
                String name = it.next();
                // optString turns non-string values into their text; for example, 3 becomes "3".
                connection.setRequestProperty(name, headers.optString(name));
            }
        }
        return connection;
    }

    @Override
    public InputStream getStream() throws Exception {
        // For statuses of 400 and above, HttpURLConnection throws here; getJson reads
        // getErrorStream for those instead.
        return connection.getInputStream();
    }

    @Override
    public int getResponseCode() {
        return responseCode;
    }

    @Override
    public String getHeader(String name) {
        // Returns null before connect has run.
        return connection == null ? null : connection.getHeaderField(name);
    }

    @Override
    public void cancel() {
        close();
    }

    @Override
    public void close() {
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * One GET; returns {code, response, headers}.
     */
    public static JSONObject getJson(String url, JSONObject params) throws Exception {
        HttpURLConnection connection = open(url, params);
        try {
            JSONObject json = new JSONObject();
            int code = connection.getResponseCode();
            json.put("code", code);
            // Codes of 400 and above carry their body on the error stream. A missing stream
            // becomes an empty response.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            json.put("response", in == null ? "" : new String(IoUtils.readAll(in), "UTF-8"));
            JSONObject headers = new JSONObject();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // The status line is listed under a null key, so it is skipped. For repeated
                // headers, only the first value is kept.
                if (header.getKey() != null) {
                    headers.put(header.getKey(), header.getValue().get(0));
                }
            }
            json.put("headers", headers);
            return json;
        } finally {
            // Runs whether reading succeeds or throws.
            connection.disconnect();
        }
    }
}

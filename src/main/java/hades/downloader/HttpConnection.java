/*
 * Callers call connect, then read getResponseCode, getHeader and getStream, and finish with close;
 * cancel stops a request early.
 */
package hades.downloader;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * One HTTP request of the download engine. connect sends it and waits for the response headers;
 * the body is then read through getStream.
 */
public interface HttpConnection {
    void connect(String url, JSONObject params, String userAgent) throws Exception;

    InputStream getStream() throws Exception;

    int getResponseCode();

    String getHeader(String name);

    void cancel();

    void close();
}

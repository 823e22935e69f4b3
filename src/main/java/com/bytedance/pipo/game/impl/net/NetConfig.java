/*
 * setConfig publishes one config to process-wide statics: the base URL into NetEndpoints and the
 * adapter here. Until it runs, getApiAdapter returns null; a later call replaces both.
 */
package com.bytedance.pipo.game.impl.net;

import com.bytedance.pipo.game.api.ApiAdapter;

/** The pay server: its base URL and the host's API adapter. */
public class NetConfig {
    /**
     * Volatile, so an adapter set on one thread is seen by readers on others.
     */
    private static volatile ApiAdapter current;
    public final String baseUrl;
    public final ApiAdapter apiAdapter;

    public NetConfig(String baseUrl, ApiAdapter apiAdapter) {
        this.baseUrl = baseUrl;
        this.apiAdapter = apiAdapter;
    }

    public static void setConfig(NetConfig config) {
        NetEndpoints.baseUrl = config.baseUrl;
        current = config.apiAdapter;
    }

    public static ApiAdapter getApiAdapter() {
        return current;
    }
}

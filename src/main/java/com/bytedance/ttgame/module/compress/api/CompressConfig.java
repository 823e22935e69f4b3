/*
 * An immutable bundle of three collaborators, passed through the constructor and read back by
 * getters. Nothing is checked, so nulls pass through unchanged.
 */
package com.bytedance.ttgame.module.compress.api;

import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.concurrent.Executor;

/**
 * What the host hands to ICompressService.init: where the library keeps its state, where it
 * works, and where its events go.
 */
public class CompressConfig {

    public interface Monitor {
        /**
         * Each event carries three separate JSON objects under a service name: category, metric
         * and extra.
         */
        void monitorEvent(String serviceName, JSONObject category, JSONObject metric, JSONObject extra);
    }

    private final SharedPreferences preferences;
    private final Executor executor;
    private final Monitor monitor;

    public CompressConfig(SharedPreferences preferences, Executor executor, Monitor monitor) {
        this.preferences = preferences;
        this.executor = executor;
        this.monitor = monitor;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public Executor getExecutor() {
        return executor;
    }

    public Monitor getMonitor() {
        return monitor;
    }
}

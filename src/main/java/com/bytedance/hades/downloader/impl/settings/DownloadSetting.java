/*
 * Process-wide settings holder. update swaps in a freshly parsed JSONObject as a whole, and the
 * opt readers look keys up in whichever object is current, falling back to the caller's default.
 */
package com.bytedance.hades.downloader.impl.settings;

import org.json.JSONObject;

/**
 * Engine settings from the depend's download-setting JSON. Readable before init, when every key
 * gives its default.
 */
public class DownloadSetting {
    private static final DownloadSetting INSTANCE = new DownloadSetting();

    /**
     * Volatile so that a swap by update is seen by readers on other threads; the object is
     * replaced, never changed in place.
     */
    private volatile JSONObject settings = new JSONObject();

    public static DownloadSetting getInstance() {
        return INSTANCE;
    }

    /**
     * Bad or empty JSON leaves every key at its default.
     */
    public void update(String json) {
        try {
            settings = new JSONObject(json);
        } catch (Throwable e) {
            settings = new JSONObject();
        }
    }

    public int optInt(String key, int defaultValue) {
        return settings.optInt(key, defaultValue);
    }

    public long optLong(String key, long defaultValue) {
        return settings.optLong(key, defaultValue);
    }
}

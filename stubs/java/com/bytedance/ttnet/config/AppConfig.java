/*
 * Stand-in for the TTNet network stack (com.bytedance.ttnet): per-process network switches.
 */
package com.bytedance.ttnet.config;

import android.content.Context;

public class AppConfig {
    private static volatile AppConfig instance;

    private boolean useHttpUrlConnection;
    private boolean useCronet;

    public static AppConfig a(Context context) {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig();
                }
            }
        }
        return instance;
    }

    /** Switch used below Lollipop. */
    public void c(boolean enable) {
        useHttpUrlConnection = enable;
    }

    /** Switch used from Lollipop on. */
    public void d(boolean enable) {
        useCronet = enable;
    }
}

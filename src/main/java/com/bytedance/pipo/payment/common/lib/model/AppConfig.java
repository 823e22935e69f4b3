/*
 * Plain holder that the host app fills through public fields, where only the common callback is
 * private. Language and region are not stored here but are asked of that callback on every call.
 */
package com.bytedance.pipo.payment.common.lib.model;

import com.bytedance.pipo.payment.common.lib.callback.CommonCallback;
import com.bytedance.pipo.payment.common.lib.callback.DeviceCallback;

/**
 * The host app as the payment services see it.
 */
public class AppConfig {
    public int appId;
    public String appName;
    public String versionName;
    public int versionCode;
    public int updateVersionCode;
    public String channel;
    public boolean isMainland;
    public String packageName;
    public DeviceCallback deviceCallback;
    private CommonCallback callback;

    public void setCallback(CommonCallback callback) {
        this.callback = callback;
    }

    public int getAppId() {
        return appId;
    }

    /**
     * Returns the same value as getAppId, under another name.
     */
    public int getAid() {
        return appId;
    }

    public String getAppVersion() {
        return versionName;
    }

    /**
     * Null until setCallback has been given a callback. Each call builds a new Info from the
     * callback's current answer, so nothing is cached.
     */
    public Info getLanguageInfo() {
        return callback == null ? null : new Info(callback.getAppLanguage());
    }

    public Info getRegionInfo() {
        return callback == null ? null : new Info(callback.getAppRegion());
    }

    /** A language or region code of the app. */
    public static final class Info {
        private final String code;

        Info(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        /**
         * Returns the same code as getCode, so a language Info answers it too.
         */
        public String getAppRegion() {
            return code;
        }
    }
}

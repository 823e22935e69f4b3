/* Stand-in for the pipo security library's UserConfig (com.bytedance.pipo.sec). */
package com.bytedance.pipo.sec;

import android.content.Context;

public final class UserConfig {
    final Context context;
    final String appId;
    int region;
    boolean enableDynamicKey;

    private UserConfig(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public static final class Builder {
        private final UserConfig config;

        public Builder(Context context, String appId) {
            config = new UserConfig(context, appId);
        }

        public Builder setRegion(int region) {
            config.region = region;
            return this;
        }

        public Builder setEnableDynamicKey(boolean enable) {
            config.enableDynamicKey = enable;
            return this;
        }

        public UserConfig build() {
            return config;
        }
    }
}

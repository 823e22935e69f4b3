/*
 * Builds a PaymentConfig in steps. The constructor fixes the application and app info, each setter
 * writes straight into one config instance, and build hands that same instance back. The user
 * callback is the exception: it waits on the builder until build stores it in the IAP
 * configuration as its user id provider.
 */
package com.bytedance.pipo.payment.common.lib.configuration;

import android.app.Application;

import com.bytedance.pipo.payment.common.lib.callback.AppUserCallback;
import com.bytedance.pipo.payment.common.lib.callback.ConfigurationCallback;
import com.bytedance.pipo.payment.common.lib.callback.EventCallback;
import com.bytedance.pipo.payment.common.lib.model.AppConfig;

public class PipoConfiguration extends PaymentConfig {

    public static class Builder {
        private final PipoConfiguration config = new PipoConfiguration();
        /**
         * Kept on the builder rather than written at once, so it may be set before or after the
         * IAP configuration.
         */
        private AppUserCallback userCallback;

        public Builder(Application application, AppConfig appConfig) {
            config.application = application;
            config.appConfig = appConfig;
        }

        public Builder setServerConfiguration(ServerConfiguration serverConfiguration) {
            config.serverConfig = serverConfiguration;
            return this;
        }

        public Builder setAppUserCallback(AppUserCallback callback) {
            userCallback = callback;
            return this;
        }

        public Builder setDebugMode(boolean debugMode) {
            config.debugMode = debugMode;
            return this;
        }

        public Builder setDiToken(String diToken) {
            config.diToken = diToken;
            return this;
        }

        public Builder setInstallationId(String installationId) {
            config.installationId = installationId;
            return this;
        }

        public Builder setConfigurationCallback(ConfigurationCallback callback) {
            config.configurationCallback = callback;
            return this;
        }

        public Builder setEventCallback(EventCallback callback) {
            config.eventCallback = callback;
            return this;
        }

        public Builder setlibLunaConfiguration(IapConfiguration iapConfiguration) {
            config.iapConfig = iapConfiguration;
            return this;
        }

        /**
         * Needs setlibLunaConfiguration to have been called, because the user callback is stored
         * into the IAP configuration. It returns the builder's single instance, so setting fields
         * after build, or building again, changes the config already handed out.
         */
        public PipoConfiguration build() {
            config.iapConfig.userIdProvider = userCallback;
            return config;
        }
    }
}

/*
 * Plain holder of IAP settings, with public mutable fields and a Builder that fills one instance.
 * build returns that same instance, not a copy, so setters called on the Builder after build still
 * change the returned configuration.
 */
package com.bytedance.pipo.payment.common.lib.configuration;

import com.bytedance.pipo.payment.common.lib.callback.AppUserCallback;
import com.bytedance.pipo.payment.common.lib.callback.EventCallback;

/**
 * In-app purchase settings: the store's public key that signs purchases, the merchant, the IAP
 * event sink, and whether restores reuse a stored order.
 */
public class IapConfiguration {
    public String iapKey;
    public String merchantId;
    public EventCallback eventCallback;
    /**
     * supportRestore and needPostReceipt default to false when the Builder leaves them unset.
     */
    public boolean supportRestore;
    public boolean needPostReceipt;
    /**
     * googlePayEnabled defaults to true and, like userIdProvider, has no Builder setter, so both
     * change only by assigning the public field.
     */
    public boolean googlePayEnabled = true;
    public AppUserCallback userIdProvider;

    public static class Builder {
        private final IapConfiguration config = new IapConfiguration();

        public Builder setIapKey(String iapKey) {
            config.iapKey = iapKey;
            return this;
        }

        public Builder setMerchantId(String merchantId) {
            config.merchantId = merchantId;
            return this;
        }

        public Builder setEventCallback(EventCallback callback) {
            config.eventCallback = callback;
            return this;
        }

        public Builder setSupportRestore(boolean supportRestore) {
            config.supportRestore = supportRestore;
            return this;
        }

        public Builder setNeedPostReceipt(boolean needPostReceipt) {
            config.needPostReceipt = needPostReceipt;
            return this;
        }

        public IapConfiguration build() {
            return config;
        }
    }
}

/*
 * Aggregates the host's settings for the payment services: the application, app config, IAP and
 * server configuration, device ids and callbacks. Several getters are aliases for the same object:
 * getAppConfig, getAppInfo and getSdkConfig all return appConfig, and getIapConfig and
 * getAccountConfig both return iapConfig.
 */
package com.bytedance.pipo.payment.common.lib.configuration;

import android.app.Application;

import com.bytedance.pipo.iap.common.ability.interfaze.IapEventListener;
import com.bytedance.pipo.payment.common.lib.callback.ConfigurationCallback;
import com.bytedance.pipo.payment.common.lib.callback.DeviceCallback;
import com.bytedance.pipo.payment.common.lib.callback.EventCallback;
import com.bytedance.pipo.payment.common.lib.model.AppConfig;

/**
 * Everything the payment services are configured with. Each part may be missing before init.
 */
public class PaymentConfig {
    /** Waits this long for the store's answer after its panel closes. */
    private static final long PAY_TIMEOUT_MILLIS = 10_000L;

    public IapEventListener paymentMethodListener;
    protected Application application;
    protected AppConfig appConfig;
    /**
     * iapConfig starts as an empty IapConfiguration, so getIapConfig returns null only if the
     * field is reassigned.
     */
    protected IapConfiguration iapConfig = new IapConfiguration();
    protected ServerConfiguration serverConfig;
    protected boolean debugMode;
    protected String diToken;
    protected String installationId;
    protected EventCallback eventCallback;
    protected ConfigurationCallback configurationCallback;

    public Application getApplication() {
        return application;
    }

    public IapConfiguration getIapConfig() {
        return iapConfig;
    }

    /** The signed-in account: the merchant user id comes from the same provider as the IAP one. */
    public IapConfiguration getAccountConfig() {
        return iapConfig;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public AppConfig getAppInfo() {
        return appConfig;
    }

    public AppConfig getSdkConfig() {
        return appConfig;
    }

    public ServerConfiguration getHostInfo() {
        // Without a server configuration, a fresh default ServerConfiguration(false, null, null)
        // is built on every call. Callers never get null, but they get a new object each time.
        return serverConfig != null ? serverConfig : new ServerConfiguration(false, null, null);
    }

    public EventCallback getEventCallback() {
        return eventCallback;
    }

    public long getPayTimeout() {
        return PAY_TIMEOUT_MILLIS;
    }

    /** The ids the host's device callback gives, or null without one. */
    public DeviceCallback getDeviceIds() {
        return appConfig == null ? null : appConfig.deviceCallback;
    }

    public String getFallbackDid() {
        return diToken;
    }

    public String getFallbackIid() {
        return installationId;
    }

    /** The device ids, falling back to the configured ones. */
    public DeviceCallback getDeviceConfig() {
        return new DeviceCallback() {
            @Override
            public String getDeviceId() {
                // Each call reads the host callback again, so a change to appConfig after
                // getDeviceConfig returned is still seen. For example, if the host's callback
                // returns null for the device id, diToken is returned instead.
                return getDeviceIds() != null && getDeviceIds().getDeviceId() != null ? getDeviceIds().getDeviceId() : diToken;
            }

            @Override
            public String getInstallId() {
                // The install id follows the same rule: a null from the host, or no host callback
                // at all, yields installationId.
                return getDeviceIds() != null && getDeviceIds().getInstallId() != null ? getDeviceIds().getInstallId() : installationId;
            }
        };
    }

    /** Extra common request params from the host; none is configured. */
    public ParamsProvider getExtraParamsProvider() {
        return null;
    }

    /** Products whose receipts are not sent to the server; none is configured. */
    public SkuFilter getSkuFilter() {
        return null;
    }

    public interface ParamsProvider {
        java.util.Map<String, String> getParams();
    }

    public interface SkuFilter {
        boolean accepts(String productId);
    }
}

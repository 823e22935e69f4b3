/*
 * Process-wide singleton, reached through instance, get or getInstance. The configuration comes in
 * through setConfig and must be in place before init, which swaps in an initialised security
 * service and then marks the context ready. Every getter reads the configuration afresh through
 * getConfig, so a later setConfig is seen everywhere at once.
 */
package com.bytedance.pipo.payment.common.lib.support;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bytedance.pipo.iap.common.ability.AbilityHub;
import com.bytedance.pipo.payment.common.lib.callback.EventCallback;
import com.bytedance.pipo.payment.common.lib.configuration.PaymentConfig;
import com.bytedance.pipo.payment.common.lib.enums.Region;
import com.bytedance.pipo.payment.common.lib.enums.RegionType;
import com.bytedance.pipo.payment.common.lib.support.impl.PipoSecurityServiceImpl;
import com.bytedance.pipo.payment.common.lib.support.service.SecurityService;

import org.json.JSONObject;

import java.util.concurrent.Executor;

/**
 * The payment services' shared state: the configuration set at init and what is derived from it
 * (ids, app info, the trade host, event sinks, security). The configuration holder and manager,
 * the services and config service views, the environment, timings, executors and the risk reporter
 * are this same object.
 */
public final class PaymentContext {
    public static final PaymentContext instance = new PaymentContext();
    /** Bounds all receipt validation retries of one order. */
    private static final long VALIDATE_TIMEOUT_MILLIS = 60_000L;

    /**
     * Volatile, so a config set on one thread is seen by readers on other threads; it stays null
     * until setConfig is called.
     */
    private volatile PaymentConfig config;
    private volatile boolean ready;
    /**
     * Replaced in init. Until then, getEnvCode, report and the encryptor all use this first
     * instance.
     */
    private volatile SecurityService securityService = new PipoSecurityServiceImpl(false, false);
    private final Logger logger = new Logger();
    /**
     * Bound to the main looper when the singleton is created, so tasks posted through it run on
     * the main thread whichever thread first touches the class.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PaymentContext() {
    }

    public static PaymentContext get() {
        return instance;
    }

    public static PaymentContext getInstance() {
        return instance;
    }

    /**
     * Starts the security service with the app and device of the configuration and fetches the
     * server's error guides. The configuration must be set first.
     */
    public void init() {
        PaymentConfig paymentConfig = getConfig();
        SecurityService security = new PipoSecurityServiceImpl(true, false);
        // Requires host info. Its region picks the security region: VA maps to RegionType.VA, and
        // anything else, including a null region, maps to SG.
        Region region = paymentConfig.getHostInfo().region;
        // Missing app info sends appId "0", and null device or install ids are sent as empty
        // strings; the kmsHost argument is always null.
        security.init(paymentConfig.getApplication(), String.valueOf(paymentConfig.getAppConfig() == null ? 0 : paymentConfig.getAppConfig().getAppId()),
                region == Region.VA ? RegionType.VA : RegionType.SG,
                nonNull(paymentConfig.getDeviceConfig().getDeviceId()), nonNull(paymentConfig.getDeviceConfig().getInstallId()), null);
        // The service is stored before ready is set. Both fields are volatile, so a thread that
        // sees ready as true also sees the new service.
        securityService = security;
        ready = true;
        AbilityHub.getInstance().loadDynamicErrors();
    }

    private static String nonNull(String id) {
        return id == null ? "" : id;
    }

    // configuration holder and manager

    public PaymentContext getConfigManager() {
        return this;
    }

    public PaymentContext getConfigHolder() {
        return this;
    }

    public PaymentConfig getConfig() {
        // Read once into a local, so the null check and the return see the same value. With no
        // config set, each call returns a new empty PaymentConfig, so changes made to that object
        // are not kept.
        PaymentConfig current = config;
        return current != null ? current : new PaymentConfig();
    }

    public void setConfig(PaymentConfig config) {
        this.config = config;
    }

    // services and config service views

    public PaymentContext getServices() {
        return this;
    }

    public PaymentContext getConfigService() {
        return this;
    }

    public boolean isReady() {
        return ready;
    }

    public com.bytedance.pipo.payment.common.lib.model.AppConfig getAppInfo() {
        return getConfig().getAppConfig();
    }

    public com.bytedance.pipo.payment.common.lib.callback.DeviceCallback getDeviceInfo() {
        return getConfig().getDeviceConfig();
    }

    public com.bytedance.pipo.payment.common.lib.configuration.IapConfiguration getMerchantConfig() {
        return getConfig().getIapConfig();
    }

    public PaymentConfig getNetworkConfig() {
        return getConfig();
    }

    public PaymentContext getFeatures() {
        return this;
    }

    public boolean isUnAckRestoreEnabled() {
        return getConfig().getIapConfig().supportRestore;
    }

    // environment and timings

    public PaymentContext getEnv() {
        return this;
    }

    public String getEnvCode() {
        // Asks the current security service on each call, so the answer can change once init has
        // run.
        return securityService.getPayEnv();
    }

    public PaymentContext getTiming() {
        return this;
    }

    public long getValidateTimeout() {
        return VALIDATE_TIMEOUT_MILLIS;
    }

    // security

    public SecurityService getSecurityService() {
        return securityService;
    }

    public SecurityService getEncryptor() {
        return securityService;
    }

    public PaymentContext getReporter() {
        return this;
    }

    /** Reports the risk info of a scene (such as "preorder") through the security service. */
    public void report(String scene) {
        securityService.reportRiskInfo(scene);
    }

    // events and threads

    /** The configuration's event sink; events are dropped without one. */
    public EventCallback getEventReporter() {
        EventCallback callback = getConfig().getEventCallback();
        // The fallback is a new lambda that ignores every event, so callers never need a null
        // check.
        return callback != null ? callback : (name, params) -> { };
    }

    public PaymentContext getEventLogger() {
        return this;
    }

    /** Sends an IAP event to the IAP configuration's event sink, if there is one. */
    public void logEvent(String name, JSONObject params) {
        // Uses the IAP configuration's sink, not the one getEventReporter returns, so the two
        // kinds of events can go to different places.
        EventCallback callback = getConfig().getIapConfig().eventCallback;
        if (callback != null) {
            callback.onEvent(name, params);
        }
    }

    public PaymentContext getExecutors() {
        return this;
    }

    public Executor getMainExecutor() {
        // Each execute posts the task to the main looper's queue. Tasks therefore run on the main
        // thread in the order they were posted and never run inline, even when called from the
        // main thread. The boolean that post returns is dropped.
        return mainHandler::post;
    }

    public Logger getLogger() {
        return logger;
    }

    public static final class Logger {
        /**
         * Every tag gets this prefix, so the tag "pay" logs as "pipo.pay".
         */
        private static final String PREFIX = "pipo.";

        public void debug(String tag, String msg) {
            // String.valueOf turns a null message into the text "null".
            Log.d(PREFIX + tag, String.valueOf(msg));
        }

        public void info(String tag, String msg) {
            Log.i(PREFIX + tag, String.valueOf(msg));
        }

        public void warn(String tag, String msg) {
            Log.w(PREFIX + tag, String.valueOf(msg));
        }

        public void error(String tag, String msg) {
            Log.e(PREFIX + tag, String.valueOf(msg));
        }
    }
}

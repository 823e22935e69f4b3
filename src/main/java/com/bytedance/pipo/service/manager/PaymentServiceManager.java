/*
 * Process-wide singleton that gives out the payment services. The IAP service is a single
 * IapServiceProvider, created along with the manager and shared by every caller. The Google Play
 * channel is looked up from GoogleIapManager afresh on each call.
 */
package com.bytedance.pipo.service.manager;

import com.bytedance.pipo.iap.google.GoogleIapManager;
import com.bytedance.pipo.iap.service.provider.IapServiceProvider;
import com.bytedance.pipo.service.manager.iap.GoogleIapExternalService;
import com.bytedance.pipo.service.manager.iap.IapExternalService;

/**
 * Hands out the payment services: the IAP service and its Google Play channel.
 */
public final class PaymentServiceManager {
    private static final PaymentServiceManager INSTANCE = new PaymentServiceManager();
    private final IapExternalService iapExternalService = new IapServiceProvider();

    private PaymentServiceManager() {
    }

    public static PaymentServiceManager get() {
        return INSTANCE;
    }

    public IapExternalService getIapExternalService() {
        return iapExternalService;
    }

    public GoogleIapExternalService getGoogleIapExternalService() {
        return GoogleIapManager.getInstance();
    }
}

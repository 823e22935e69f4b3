/*
 * Holds one IapServiceV3, created when the class loads, and returns that same instance on every
 * call, so all host calls share its state.
 */
package com.bytedance.pipo.iap.solution.general;

import com.bytedance.pipo.iap.solution.general.service.GeneralIapService;
import com.bytedance.pipo.iap.solution.general.service.impl.IapServiceV3;

/**
 * The host's entry to in-app purchases.
 */
public final class GeneralIapSolution {
    private static final GeneralIapService SERVICE = new IapServiceV3();

    private GeneralIapSolution() {
    }

    public static GeneralIapService iapService() {
        return SERVICE;
    }
}

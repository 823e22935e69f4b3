/*
 * Finds the main internal service, reads its SDK config and compares the region with "VA",
 * ignoring case. A missing service or config gives false rather than an error.
 */
package com.bytedance.ttgame.sdk.module.utils;

import com.bytedance.ttgame.core.SdkConfig;
import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.main.internal.IMainInternalService;

public final class I18nUtils {
    private I18nUtils() {
    }

    /** Whether the game is served from the America data center (region "VA" in the SDK config). */
    public static boolean isAmerica() {
        IMainInternalService main = ModuleManager.INSTANCE.getService(IMainInternalService.class);
        SdkConfig config = main == null ? null : main.getSdkConfig();
        return config != null && "VA".equalsIgnoreCase(config.region);
    }
}

/*
 * Delivered by getChannelConfigAsync on both the IAP service and the Google channel, along with
 * the call's IapResult.
 */
package com.bytedance.pipo.service.manager.iap;

import com.bytedance.pipo.iap.common.ability.IapResult;

import java.util.Map;

/** Whether the channel supports each asked feature. */
public interface GetChannelConfigCallback {
    void onResponse(IapResult result, Map<String, Boolean> config);
}

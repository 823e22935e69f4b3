/*
 * Receives consumeProduct's AbsResult on both the IAP service and the Google channel.
 */
package com.bytedance.pipo.service.manager.iap.google;

import com.bytedance.pipo.iap.model.AbsResult;

public interface ConsumeIapProductListener {
    void onConsumeFinished(AbsResult result);
}

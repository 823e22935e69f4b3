/*
 * Answers a network request with either the raw response string or a failed AbsResult.
 */
package com.bytedance.pipo.payment.common.lib.callback;

import com.bytedance.pipo.iap.model.AbsResult;

public interface NetworkCallback {
    void onResponse(String response);

    void onFailure(AbsResult result);
}

/*
 * Generic callback that delivers a result together with a typed list of items.
 */
package com.bytedance.pipo.payment.common.lib.callback;

import com.bytedance.pipo.iap.model.AbsResult;

import java.util.List;

public interface PaymentCallback<T> {
    void onResult(AbsResult result, List<T> items);
}

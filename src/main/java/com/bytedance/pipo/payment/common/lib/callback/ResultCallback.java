/*
 * Split callback: a typed value on success, an AbsResult on failure.
 */
package com.bytedance.pipo.payment.common.lib.callback;

import com.bytedance.pipo.iap.model.AbsResult;

public abstract class ResultCallback<T> {
    public abstract void onSuccess(T result);

    public abstract void onFailed(AbsResult result);
}

/*
 * Reports either the replayed PayResult or a failure code with its message.
 */
package com.bytedance.pipo.game;

import com.bytedance.pipo.game.impl.model.PayResult;

/** Result of replaying an unfinished order's token. */
public interface CompensateCallback {
    void onSuccess(PayResult result);

    void onFailed(int code, String message);
}

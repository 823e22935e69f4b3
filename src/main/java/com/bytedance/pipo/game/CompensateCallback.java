package com.bytedance.pipo.game;

import com.bytedance.pipo.game.impl.model.PayFailure;

/** Result of replaying an unfinished order's token. */
public interface CompensateCallback {
    void onSuccess(PayFailure result);

    void onFailed(int code, String message);
}

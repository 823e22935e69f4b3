package com.bytedance.pipo.game;

import com.bytedance.pipo.game.impl.model.PayFailure;

/** The game's callback for one pay: the order on success, the mapped error on failure. */
public interface GameCallback {
    void onPaySuccess(PayFailure result);

    void onPayFailed(PayFailure result);
}

/*
 * Game-side listener for one pay, where success and failure each receive a PayResult.
 */
package com.bytedance.pipo.game;

import com.bytedance.pipo.game.impl.model.PayResult;

/** The game's callback for one pay: the order on success, the mapped error on failure. */
public interface GameCallback {
    void onPaySuccess(PayResult result);

    void onPayFailed(PayResult result);
}

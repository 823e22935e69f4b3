/*
 * GooglePayFacade installs one on the pay service. It turns the pay and compensate results into
 * PayResult objects for the game's callbacks and reports init and pay results.
 */
package com.bytedance.pipo.game.api;

/**
 * Receives the pay service's results: init, pay (normal and promo orders) and compensation
 * (replayed tokens). extraInfo may be null.
 */
public interface PayResultCallback {
    void onInitCallback(PipoResult result);

    void onPayCallback(PipoResult result, ExtraInfo extraInfo);

    void onCompensateCallback(PipoResult result, ExtraInfo extraInfo);
}

/*
 * Two-outcome contract. GooglePayFacade.initPayment hands one to PaySourceManager.init, and
 * GoodsQueryListener extends it.
 */
package com.bytedance.pipo.game.api;

/** Result of the payment source init: the goods the pay server offers, or the mapped error. */
public interface InitFinishCallback {
    void onSuccess(GoodsResult goodsResult);

    void onFailed(PayError error);
}

/*
 * Uploads a token with the same request, retry and caching rules as UploadTokenState, but posts to
 * the COMPENSATE endpoint. Its step is ExtraUploadToken, so a retry through next comes back to an
 * upload of this kind.
 */
package com.bytedance.pipo.game.impl.state.extra;

import com.bytedance.pipo.game.impl.BillingManager;
import com.bytedance.pipo.game.impl.GooglePayManager;
import com.bytedance.pipo.game.impl.PayCallback;
import com.bytedance.pipo.game.impl.PayContext;
import com.bytedance.pipo.game.impl.model.PayStep;
import com.bytedance.pipo.game.impl.net.NetEndpoints;
import com.bytedance.pipo.game.impl.state.nomal.UploadTokenState;

/** The token upload of an order that did not start here: a recovered purchase, a cached token or a promo purchase. */
public class ExtraUploadTokenState extends UploadTokenState {

    public ExtraUploadTokenState(GooglePayManager manager, BillingManager billingManager, PayContext payContext, PayCallback callback) {
        super(manager, billingManager, payContext, callback);
    }

    @Override
    public PayStep getStep() {
        return PayStep.ExtraUploadToken;
    }

    /**
     * The endpoint is the only difference from the parent's request.
     */
    @Override
    protected String path() {
        return NetEndpoints.COMPENSATE;
    }
}

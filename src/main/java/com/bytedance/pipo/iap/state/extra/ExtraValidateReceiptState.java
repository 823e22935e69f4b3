/*
 * A validate-receipt pay state that reuses ValidateReceiptState's behavior and changes only its
 * tag and reported PayState. This lets restored orders be told apart from new ones in logs and
 * state checks.
 */
package com.bytedance.pipo.iap.state.extra;

import com.bytedance.pipo.iap.common.ability.enums.PayState;
import com.bytedance.pipo.iap.common.ability.model.OrderData;
import com.bytedance.pipo.iap.common.ability.support.service.InternalService;
import com.bytedance.pipo.iap.state.nomal.ValidateReceiptState;

/**
 * Validates the receipt of a restored purchase (an EXTRA order), the same way as a new one.
 */
public class ExtraValidateReceiptState extends ValidateReceiptState {
    private static final String TAG = ExtraValidateReceiptState.class.getSimpleName();

    public ExtraValidateReceiptState(InternalService service) {
        super(service);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public PayState getPayState() {
        return PayState.ExtraValidateReceipt;
    }

    /**
     * start only stores the order through setOrderData; nothing in this method begins the
     * validation itself.
     */
    public void start(OrderData orderData) {
        setOrderData(orderData);
    }
}

package com.bytedance.pipo.game.impl.model;

import com.bytedance.pipo.game.api.ErrorResult;
import com.bytedance.pipo.game.api.PayError;

/**
 * A pay's outcome for the game: the order, the product and Google's purchase token (the order id
 * outside the pay server), plus the mapped error when it failed.
 */
public class PayFailure {
    private String orderId;
    private String productId;
    private String outsideOrderId;
    private PayError error;

    public static PayFailure createSuccess() {
        return new PayFailure();
    }

    public static PayFailure createFailure(int code, String message, ErrorResult detail, String category) {
        PayFailure failure = new PayFailure();
        failure.error = new PayError(code, message, detail, category);
        return failure;
    }

    public static PayFailure of(int code, String message) {
        PayFailure failure = new PayFailure();
        failure.error = new PayError(code, message);
        return failure;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.outsideOrderId = purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getOutsideOrderId() {
        return outsideOrderId;
    }

    public PayError getError() {
        return error;
    }

    @Override
    public String toString() {
        return "PayFailure{orderId=" + orderId + ", productId=" + productId + ", error=" + error + "}";
    }
}

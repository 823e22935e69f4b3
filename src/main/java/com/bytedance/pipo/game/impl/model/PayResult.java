/*
 * Value handed back for a pay. A success carries a null error, and the two failure factories
 * differ only in how much of the error they fill in.
 */
package com.bytedance.pipo.game.impl.model;

import com.bytedance.pipo.game.api.ErrorResult;
import com.bytedance.pipo.game.api.PayError;

/**
 * A pay's outcome for the game: the order, the product and Google's purchase token (the order id
 * outside the pay server), plus the mapped error when it failed.
 */
public class PayResult {
    private String orderId;
    private String productId;
    private String outsideOrderId;
    private PayError error;

    /**
     * All ids start null; callers set them afterwards.
     */
    public static PayResult createSuccess() {
        return new PayResult();
    }

    public static PayResult createFailure(int code, String message, ErrorResult detail, String category) {
        PayResult failure = new PayResult();
        failure.error = new PayError(code, message, detail, category);
        return failure;
    }

    public static PayResult of(int code, String message) {
        PayResult failure = new PayResult();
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
        // Google's purchase token is stored as the outside order id, so getOutsideOrderId returns
        // whatever was set here.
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
        // The outside order id is left out of this text.
        return "PayResult{orderId=" + orderId + ", productId=" + productId + ", error=" + error + "}";
    }
}

/*
 * Mutable holder that the pay service fills for each result. GooglePayFacade copies its order id,
 * product id and token into the game's PayResult, and PayResultReporter sends the order and
 * product ids.
 */
package com.bytedance.pipo.game.api;

/**
 * The order a result belongs to: the pay server's order id, the product and Google's purchase token.
 */
public class ExtraInfo {
    private String orderId;
    private String productId;
    private String purchaseToken;
    private String userId;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // purchaseToken is left out of the string, so logging an ExtraInfo, as GooglePayFacade
        // does, never prints the token.
        return "ExtraInfo{orderId=" + orderId + ", productId=" + productId + ", userId=" + userId + "}";
    }
}

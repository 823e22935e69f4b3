/*
 * Holds whether a close-trade call succeeded, the server's code as text (null when the answer had
 * no code), and its message.
 */
package com.bytedance.pipo.iap.common.ability.model.api.entity;

public class CloseTradeData {
    private final boolean success;
    private final String errorCode;
    private final String errorMessage;

    public CloseTradeData(boolean success, String errorCode, String errorMessage) {
        this.success = success;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}

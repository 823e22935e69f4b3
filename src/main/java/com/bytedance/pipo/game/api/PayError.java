/*
 * Adds the accessors the game reads: its own code and message, and the lower layer's code and
 * message through detail, falling back to its own values when there is no detail.
 */
package com.bytedance.pipo.game.api;

/**
 * A mapped pay error: the game's code and message, and the code and message of the error below it.
 */
public class PayError extends ErrorResult {

    public PayError(int code, String message) {
        super(code, message);
    }

    /** Builds the error with the detail it was mapped from and its category. */
    public PayError(int code, String message, ErrorResult detail, String category) {
        super(code, message);
        this.detail = detail;
        this.category = category;
    }

    /**
     * Boxed, so a missing detail shows as null rather than as 0.
     */
    public Integer getDetailCode() {
        return detail == null ? null : detail.getCode();
    }

    public String getDetailMessage() {
        return detail == null ? null : detail.getMessage();
    }

    /**
     * Despite the name, this returns the category string and not an ExtraInfo.
     */
    public String getExtraInfo() {
        return category;
    }

    public int errorCode() {
        return code;
    }

    public String errorMessage() {
        return message;
    }

    /**
     * Falls back to the outer code, so without a detail this equals errorCode. For example, new
     * PayError(-1, "x") gives -1 from both methods.
     */
    public int extraErrorCode() {
        return detail == null ? code : detail.getCode();
    }

    public String extraErrorMessage() {
        return detail == null ? message : detail.getMessage();
    }

    @Override
    public String toString() {
        return "PayError{code=" + code + ", message='" + message + "', detailCode=" + getDetailCode()
                + ", detailMessage='" + getDetailMessage() + "'}";
    }
}

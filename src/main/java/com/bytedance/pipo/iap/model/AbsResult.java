/*
 * Mutable result value whose fluent setters return the same object, so calls can be chained.
 */
package com.bytedance.pipo.iap.model;

/**
 * A result: code 0 is success; the detail code and message tell failures apart.
 */
public class AbsResult {
    protected int code;
    protected String message = "";
    /**
     * detailCode has no setter here and stays "0" unless a subclass changes it; message starts
     * empty, not null.
     */
    protected String detailCode = "0";

    public AbsResult withErrorCode(int code) {
        this.code = code;
        return this;
    }

    public AbsResult withMessage(String message) {
        this.message = message;
        return this;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDetailCode() {
        return detailCode;
    }

    @Override
    public String toString() {
        return "{code=" + code + ", detailCode=" + detailCode + ", message=" + message + "}";
    }
}

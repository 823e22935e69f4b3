package com.bytedance.pipo.game.impl.model;

import com.android.billingclient.api.BillingResult;

/** Google's response code and debug message. */
public class BillingResult2 {
    public final int code;
    public final String message;

    public BillingResult2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static BillingResult2 of(BillingResult result) {
        return new BillingResult2(result.getResponseCode(), result.getDebugMessage());
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "BillingResult2{code=" + code + ", message='" + message + "'}";
    }
}

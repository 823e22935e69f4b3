/*
 * Holds a billing result's code and debug message in final fields, so the rest of the stack need
 * not keep the library's type.
 */
package com.bytedance.pipo.game.impl.model;

import com.android.billingclient.api.BillingResult;

/** Google's response code and debug message. */
public class BillingResponse {
    public final int code;
    public final String message;

    public BillingResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static BillingResponse of(BillingResult result) {
        return new BillingResponse(result.getResponseCode(), result.getDebugMessage());
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // This text is what appears where a response is logged, such as a failed billing init.
        return "BillingResponse{code=" + code + ", message='" + message + "'}";
    }
}

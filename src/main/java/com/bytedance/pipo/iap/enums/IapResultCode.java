/*
 * Pairs each outcome with a numeric code and a message. GoogleIapManager copies NOT_CONNECTED into
 * an AbsResult when the billing connection fails.
 */
package com.bytedance.pipo.iap.enums;

/**
 * Channel-level outcomes handed to result listeners.
 */
public enum IapResultCode {
    SUCCESS(0, "success"),
    NOT_CONNECTED(1, "billing service is not connected");

    public final int code;
    public final String message;

    IapResultCode(int code, String message) {
        this.code = code;
        this.message = message;
    }
}

/*
 * Stand-in for the account platform base library (account_platform): the error of a
 * third-party authorization.
 */
package com.bytedance.sdk.account.platform.base;

public class d {
    public String platformErrorCode;
    public String platformErrorMsg;
    public boolean isCancel;

    public d() {
    }

    public d(int code, String msg) {
        platformErrorCode = String.valueOf(code);
        platformErrorMsg = msg;
    }
}

/*
 * A static helper at logcat's debug level that prefixes every tag, so the tag "pay" becomes
 * "gsdk_login_pay".
 */
package com.bytedance.ttgame.module.account.api;

import android.util.Log;

/**
 * Log of the login flows, under one tag prefix so a whole login can be followed in logcat.
 */
public final class LoginLogger {
    private LoginLogger() {
    }

    public static void d(String tag, String message) {
        Log.d("gsdk_login_" + tag, message);
    }
}

/*
 * Thin wrapper over Android's Log: info goes to Log.i and error to Log.e, with the same tag and
 * message.
 */
package com.bytedance.pipo.game.impl.util;

import android.util.Log;

/** Log of the game pay stack's orders. */
public class PayLog {
    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}

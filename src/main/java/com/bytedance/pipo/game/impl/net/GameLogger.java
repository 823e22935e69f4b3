/*
 * Writes each message at info level to Android's log under the caller's tag.
 */
package com.bytedance.pipo.game.impl.net;

import android.util.Log;

/** Log of the game pay stack's flow. */
public class GameLogger {
    public static void log(String tag, String message) {
        Log.i(tag, message);
    }
}

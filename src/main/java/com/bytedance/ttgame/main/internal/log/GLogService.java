/*
 * Forwards each call straight to android.util.Log. header passes the caller's priority through,
 * and e prints the path data through String.valueOf, so a null prints as "null".
 */
package com.bytedance.ttgame.main.internal.log;

import android.util.Log;

/** The SDK's log, written to logcat. */
public class GLogService implements IGLogService {
    @Override
    public void header(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }

    @Override
    public void d(String tag, String message) {
        Log.d(tag, message);
    }

    @Override
    public void e(String tag, GLogPathData pathData) {
        Log.e(tag, String.valueOf(pathData));
    }
}

/*
 * Forwards a named event with its JSON parameters to AppLogNewUtils.onEventV3. Any Throwable is
 * printed and swallowed, so a reporting failure never reaches the caller.
 */
package com.bytedance.hades.downloader.impl.util;

import com.ss.android.common.lib.AppLogNewUtils;

import org.json.JSONObject;

public class AppLogEventReporter {
    private static final String TAG = "EventUtil";

    public static void reportEvent(String eventName, JSONObject params) {
        try {
            AppLogNewUtils.onEventV3(eventName, params);
        } catch ( Throwable e) {
            e.printStackTrace();
        }
    }
}

/*
 * Stand-in for the AppLog event SDK (com.ss.android.common.lib): writes each event to the log.
 */
package com.ss.android.common.lib;

import android.util.Log;

import org.json.JSONObject;

public class AppLogNewUtils {
    public static void onEventV3(String event, JSONObject params) {
        // Only logs here; the AppLog SDK queues the event for upload.
        Log.i("AppLog", event + " " + params);
    }
}

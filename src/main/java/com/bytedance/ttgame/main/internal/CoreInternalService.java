/*
 * Writes at info level, and a null params prints as "null". Example: login_call with empty params
 * logs "login_call {}".
 */
package com.bytedance.ttgame.main.internal;

import android.util.Log;

import org.json.JSONObject;

/**
 * The SDK's event log: each event goes to logcat under the tag "gsdk_event", as one line of its
 * name and parameters.
 */
public class CoreInternalService implements ICoreInternalService {
    @Override
    public void sendLog(String event, JSONObject params) {
        Log.i("gsdk_event", event + " " + params);
    }
}

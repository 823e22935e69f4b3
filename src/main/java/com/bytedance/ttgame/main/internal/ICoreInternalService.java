/*
 * MainInternalService.sendLog and AppLogEventUtils both forward to it.
 */
package com.bytedance.ttgame.main.internal;

import org.json.JSONObject;

public interface ICoreInternalService {
    void sendLog(String event, JSONObject params);
}
